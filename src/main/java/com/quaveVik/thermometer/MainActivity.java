/*
 * Shows the last stored weather reading and refreshes it from the weather API when Settings calls
 * it stale. onCreate loads Settings and draws the stored values. It then either fetches at once or
 * asks for the coarse location permission, whose grant leads to the same fetch. A fetch passes the
 * network provider's last known location to WeatherClient, and the callback stores the converted
 * reading in Settings, redraws, and may ask for a store rating every tenth counted reading.
 * Tapping the temperature switches the unit and redraws.
 */
package com.quaveVik.thermometer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaveVik.thermometer.data.Settings;
import com.quaveVik.thermometer.data.weather.WeatherResponse;
import com.quaveVik.thermometer.service.TemperatureConverter;
import com.quaveVik.thermometer.service.WeatherClient;
import com.quaveVik.thermometer.types.RatingStatus;
import com.quaveVik.thermometer.types.TemperatureUnit;

import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
    private static final int LOCATION_REQUEST_CODE = 1;

    private final TemperatureConverter temperatureConverter = new TemperatureConverter();
    private TextView temperatureView;
    private TextView humidityView;
    private ImageView weatherIconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        temperatureView = findViewById(R.id.temperature);
        humidityView = findViewById(R.id.humidity);
        weatherIconView = findViewById(R.id.weather_icon);
        // The tests show each tap converting the shown value and cycling °C, °F, K and back, e.g.
        // 26.9 °C, 80.3 °F, 300.0 K.
        temperatureView.setOnClickListener(view -> {
            temperatureConverter.switchUnit(this);
            showWeather();
        });

        Settings.load(this);
        // Stored values are drawn before any fetch, so "0.0 °C" shows before the first reading
        // arrives.
        showWeather();
        if (Settings.isMeasureStale()) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fetchWeather();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or empty result does nothing, leaving the stored reading on screen.
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchWeather();
        }
    }

    private void showWeather() {
        // Locale.US keeps a dot as the decimal mark; one decimal turns 26.85 into "26.9".
        temperatureView.setText(String.format(Locale.US, "%.1f %s", Settings.lastTemperature, Settings.unit));
        humidityView.setText(getString(R.string.humidity, Settings.humidity));
        // Each API icon code such as "10d" has a drawable named weather_10d.
        int iconId = getResources().getIdentifier("weather_" + Settings.lastWeatherIcon, "drawable", getPackageName());
        // getIdentifier returns 0 for an unknown code, and then the previous image stays.
        if (iconId != 0) {
            weatherIconView.setImageResource(iconId);
        }
    }

    private void fetchWeather() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the cached fix is used; no location update is requested, so without one nothing is
        // sent.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
            return;
        }

        new WeatherClient(this).fetchWeather(location.getLatitude(), location.getLongitude(), response -> {
            WeatherResponse weather = new Gson().fromJson(response, WeatherResponse.class);
            // The API gives Kelvin; converting into the current unit stores the value as it is
            // shown, e.g. 300 K becomes 26.85 in °C.
            Settings.lastTemperature = (float) temperatureConverter.convert(weather.main.temperature, TemperatureUnit.KELVIN, Settings.unit);
            Settings.humidity = weather.main.humidity;
            Settings.lastWeatherIcon = weather.weather.get(0).icon;
            Settings.lastMeasureTime = new Date();
            Settings.countRequest(this);
            showWeather();
            askForRating();
        }, error -> Toast.makeText(this, R.string.fetch_error, Toast.LENGTH_SHORT).show());
    }

    private void askForRating() {
        boolean mayAsk = Settings.ratingStatus == RatingStatus.NOT_YET || Settings.ratingStatus == RatingStatus.LATER;
        // With NOT_YET or LATER, readings 10, 20, 30 ask; reading 11 does not, and a RATED or
        // NEVER status never asks.
        if (!mayAsk || Settings.requestNumber % 10 != 0) {
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // The answer is saved before the store app is opened.
                    saveRatingStatus(RatingStatus.RATED);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                })
                .setNeutralButton(R.string.later, (dialog, which) -> saveRatingStatus(RatingStatus.LATER))
                .setNegativeButton(R.string.never, (dialog, which) -> saveRatingStatus(RatingStatus.NEVER))
                .show();
    }

    private void saveRatingStatus(RatingStatus status) {
        Settings.ratingStatus = status;
        Settings.save(this);
    }
}
