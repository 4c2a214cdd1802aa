/*
 * Keeps the app's settings and last reading in static fields shared by the whole process, and
 * copies them to and from preferences through AppUtils with one resource-named key per field. The
 * static block sets defaults when the class loads, load overwrites every field from preferences,
 * and save writes every field back. Callers therefore change a field and then call save, or call
 * countRequest or TemperatureConverter.switchUnit, which save for them. The measure time starts
 * ten hours in the past, so isMeasureStale reports a stale reading until a real time is set or
 * loaded.
 */
package com.quaveVik.thermometer.data;

import android.app.Activity;

import com.quaveVik.thermometer.R;
import com.quaveVik.thermometer.types.RatingStatus;
import com.quaveVik.thermometer.types.TemperatureUnit;
import com.quaveVik.thermometer.AppUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class Settings {
    public static TemperatureUnit unit;
    /**
     * isMeasureStale compares this with the current clock, so it must not be null.
     */
    public static Date lastMeasureTime;
    /**
     * Held in the unit stored in unit; switchUnit converts it whenever unit changes.
     */
    public static float lastTemperature;
    public static int humidity;
    public static String lastWeatherIcon;
    /**
     * Once counted, countRequest keeps this between 1 and 1,000,000.
     */
    public static int requestNumber;
    public static RatingStatus ratingStatus;

    static {
        initialize();
    }

    /**
     * Fields not set here keep Java defaults (0, 0f, null) until load runs.
     */
    public static void initialize() {
        unit = TemperatureUnit.DEGREE;
        ratingStatus = RatingStatus.NOT_YET;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Ten hours back is far past the ten-minute limit, so isMeasureStale returns true until a
        // newer time is stored.
        calendar.add(Calendar.HOUR, -10);
        lastMeasureTime = calendar.getTime();
    }

    public static void load(Activity activity) {
        loadTemperatureUnit(activity);
        loadLastMeasureTime(activity);
        loadLastTemperature(activity);
        loadLastHumidity(activity);
        loadLastWeatherIcon(activity);
        loadRequestNumber(activity);
        loadRatingStatus(activity);
    }

    public static void save(Activity activity) {
        saveTemperatureUnit(activity);
        saveLastMeasureTime(activity);
        saveLastTemperature(activity);
        saveLastHumidity(activity);
        saveLastWeatherIcon(activity);
        saveRequestNumber(activity);
        saveRatingStatus(activity);
    }

    // true when the last measure is more than 10 minutes old
    public static boolean isMeasureStale() {
        // Integer division drops partial minutes: 10 min 59 s gives 659 s, and 659/60 = 10, which
        // is not stale; the reading turns stale only at 11 whole minutes.
        long diffInSec = (Calendar.getInstance().getTime().getTime() - lastMeasureTime.getTime())/1000;

        return diffInSec/60 > 10;
    }

    /**
     * Each call saves every setting, not just the counter; 1,000,000 + 1 = 1,000,001 passes the
     * check below and wraps to 1, not 0.
     */
    public static void countRequest(Activity activity) {
        requestNumber += 1;
        if (requestNumber > 1000000) requestNumber = 1;
        save(activity);
    }

    private static void loadTemperatureUnit(Activity activity) {
        // A missing key or a stored code that fromCode does not know both end up as DEGREE.
        unit = TemperatureUnit.fromCode(AppUtils.getIntPref(activity, R.string.param_default_temperature_type, TemperatureUnit.DEGREE.getCode()));
    }

    private static void saveTemperatureUnit(Activity activity) {
        AppUtils.putIntPref(activity, R.string.param_default_temperature_type, unit.getCode());
    }

    private static void loadLastMeasureTime(Activity activity) {
        // The fallback is ten hours before now, used both when nothing is stored and when the
        // stored text fails to parse, keeping the same stale start as initialize.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, -10);
        try {
            lastMeasureTime = AppUtils.parseDate(AppUtils.getStringPref(activity, R.string.param_last_measure_time, AppUtils.formatDate(calendar.getTime())));
        } catch (ParseException pe) {
            lastMeasureTime = calendar.getTime();
        }
    }

    private static void saveLastMeasureTime(Activity activity) {
        AppUtils.putStringPref(activity, R.string.param_last_measure_time, AppUtils.formatDate(lastMeasureTime));
    }

    private static void loadLastTemperature(Activity activity) {
        lastTemperature = AppUtils.getFloatPref(activity, R.string.param_last_temperature, 0f);
    }

    private static void saveLastTemperature(Activity activity) {
        AppUtils.putFloatPref(activity, R.string.param_last_temperature, lastTemperature);
    }

    private static void loadLastHumidity(Activity activity) {
        humidity = AppUtils.getIntPref(activity, R.string.param_last_humidity, 0);
    }

    private static void saveLastHumidity(Activity activity) {
        AppUtils.putIntPref(activity, R.string.param_last_humidity, humidity);
    }

    private static void loadLastWeatherIcon(Activity activity) {
        // After load, an empty string rather than null marks that no icon is stored.
        lastWeatherIcon = AppUtils.getStringPref(activity, R.string.param_last_weather_icon, "");
    }

    private static void saveLastWeatherIcon(Activity activity) {
        AppUtils.putStringPref(activity, R.string.param_last_weather_icon, lastWeatherIcon);
    }

    private static void loadRequestNumber(Activity activity) {
        requestNumber = AppUtils.getIntPref(activity, R.string.param_request_number, 0);
    }

    private static void saveRequestNumber(Activity activity) {
        AppUtils.putIntPref(activity, R.string.param_request_number, requestNumber);
    }

    private static void loadRatingStatus(Activity activity) {
        ratingStatus = RatingStatus.fromCode(AppUtils.getIntPref(activity, R.string.param_has_rated, RatingStatus.NOT_YET.getCode()));
    }

    private static void saveRatingStatus(Activity activity) {
        AppUtils.putIntPref(activity, R.string.param_has_rated, ratingStatus.getCode());
    }
}
