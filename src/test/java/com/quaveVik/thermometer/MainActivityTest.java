/*
 * Tests MainActivity under Robolectric against a local HttpServer that records each request URI
 * and answers every path with one fixed JSON body and the status held in the status field. setUp
 * resets Settings, starts the server on a free port and points the https.proxy properties at it;
 * HttpsThroughStandIn then carries the app's https request there. startAndFetch and fetchReading
 * drive one full fetch by making the stored reading stale and starting the activity. waitFor idles
 * the paused main looper so callbacks run. The tests cover display and storage of a reading, the
 * permission request, a missing location, error answers, unit taps and the rating prompt.
 */
package com.quaveVik.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.quaveVik.thermometer.data.Settings;
import com.quaveVik.thermometer.types.RatingStatus;
import com.quaveVik.thermometer.types.TemperatureUnit;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** MainActivity under Robolectric, with a local HTTP server that answers the weather API's https URL (see HttpsThroughStandIn). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Written on the server's thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Read by the server thread on each request; volatile so a change made by the test is seen
     * there.
     */
    private volatile int status = 200;
    /**
     * 300 K, humidity 81 and icon 10d, which the app shows as "26.9 °C", "Humidity: 81%" and
     * weather_10d.
     */
    private final String body = "{\"weather\":[{\"icon\":\"10d\"}],\"main\":{\"temp\":300.0,\"pressure\":1012,\"humidity\":81}}";
    private HttpServer server;
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Settings is static and outlives each test, so it is reset first.
        Settings.initialize();
        // Port 0 lets the system pick a free port, which is read back below for https.proxyPort.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The factory reads the properties on each connection, so setting them per test works even
        // though the factory is installed only once per JVM.
        HttpsThroughStandIn.install();
    }

    @After
    public void tearDown() {
        // Cleared so that no proxy setting is left pointing at the stopped server.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop(0);
    }

    private void setLocation() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 s, idling the main looper so posted callbacks run;
        // the assert then fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app with the permission and a location; a stale reading makes it fetch one. */
    private MainActivity startAndFetch() throws InterruptedException {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation();
        // Exactly one new request is expected from this start.
        int answers = requests.size() + 1;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads as (one new request and a fresh reading) or any toast, so a failed fetch also ends
        // the wait.
        waitFor(() -> requests.size() == answers && !Settings.isMeasureStale() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void makeStale(MainActivity activity) {
        // Epoch time; the tests rely on it making the next onCreate fetch.
        Settings.lastMeasureTime = new Date(0);
        Settings.save(activity);
    }

    /** Stores a stale reading, the given rating status and one less counted reading, then fetches. */
    private MainActivity fetchReading(int number, RatingStatus status) throws InterruptedException {
        // The fetch counts one more reading, so it becomes the number-th, e.g. 9 then 10.
        Settings.requestNumber = number - 1;
        Settings.ratingStatus = status;
        // Built without setup, only to reach the preferences, which are shared by every
        // MainActivity.
        makeStale(Robolectric.buildActivity(MainActivity.class).get());
        return startAndFetch();
    }

    @Test
    public void fetchShowsConvertedReadingAndSavesIt() throws InterruptedException {
        MainActivity activity = startAndFetch();

        // Strips the scheme and host so that only the path and query are compared.
        assertEquals("/data/2.5/weather?lat=52.5&lon=13.4&APPID=" + AdConfig.weatherApiKey, requests.get(0).replaceFirst("^http://[^/]*", ""));
        // 300 − 273.15 = 26.85, shown with one decimal.
        assertEquals("26.9 °C", text(activity, R.id.temperature));
        assertEquals("Humidity: 81%", text(activity, R.id.humidity));
        ImageView icon = activity.findViewById(R.id.weather_icon);
        assertEquals("weather_10d", activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));

        // Reset, zero the temperature, then load, so the values checked can only come from
        // preferences.
        Settings.initialize();
        Settings.lastTemperature = 0;
        Settings.load(activity);
        assertEquals(26.85f, Settings.lastTemperature, 1e-4);
        assertEquals(81, Settings.humidity);
        assertEquals("10d", Settings.lastWeatherIcon);
        // One reading has been counted since initialize.
        assertEquals(1, Settings.requestNumber);
        assertFalse(Settings.isMeasureStale());
    }

    @Test
    public void asksForLocationPermissionAndFetchesOnceGranted() throws InterruptedException {
        setLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the grant, onCreate asks for the permission and sends nothing.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(requests.isEmpty());

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Simulates the grant with request code 1, the code MainActivity uses.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> text(activity, R.id.temperature).equals("26.9 °C"));
    }

    @Test
    public void noLocationSendsNoRequest() throws InterruptedException {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed wait instead of waitFor, because the expected outcome is that no request ever
        // arrives.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
        // Only the default stored values are drawn.
        assertEquals("0.0 °C", text(activity, R.id.temperature));
    }

    /**
     * Counts the live Volley NetworkDispatcher threads in the JVM.
     */
    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void errorAnswerKeepsStoredReadingAndShowsMessage() throws InterruptedException {
        // The first fetch succeeds and is then made stale, so the second activity fetches again.
        makeStale(startAndFetch());
        long threads = networkThreads();
        // Only the status changes; the body stays the same valid JSON.
        status = 401;

        MainActivity activity = startAndFetch();
        // The failed second fetch leaves the dispatcher thread count as it was.
        assertEquals(threads, networkThreads());
        assertEquals(activity.getString(R.string.fetch_error), ShadowToast.getTextOfLatestToast());
        // The stored values stay shown and the failed reading is not counted, so requestNumber
        // stays 1.
        assertEquals("26.9 °C", text(activity, R.id.temperature));
        assertEquals("Humidity: 81%", text(activity, R.id.humidity));
        assertEquals(1, Settings.requestNumber);
    }

    @Test
    public void tapCyclesUnitsAndTheUnitOutlivesARestart() throws InterruptedException {
        MainActivity activity = startAndFetch();
        TextView temperature = activity.findViewById(R.id.temperature);

        // Starting from °C: 80.33 °F, 300 K, 26.85 °C, then °F again, each rounded to one decimal.
        String[] expected = {"80.3 °F", "300.0 K", "26.9 °C", "80.3 °F"};
        for (String shown : expected) {
            temperature.performClick();
            assertEquals(shown, temperature.getText().toString());
        }

        // The restart reads only preferences; a single recorded request shows it did not fetch
        // again.
        Settings.initialize();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TemperatureUnit.FEHRENHEIT, Settings.unit);
        assertEquals("80.3 °F", text(restarted, R.id.temperature));
        assertEquals(1, requests.size());
    }

    @Test
    public void settingsAreSavedAndLoadedBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Truncated to whole seconds because the stored date format drops milliseconds, which
        // would make equals fail.
        Date measured = new Date(System.currentTimeMillis() / 1000 * 1000);
        Settings.unit = TemperatureUnit.KELVIN;
        Settings.lastMeasureTime = measured;
        Settings.lastTemperature = 290.5f;
        Settings.humidity = 55;
        Settings.lastWeatherIcon = "13n";
        Settings.requestNumber = 7;
        Settings.ratingStatus = RatingStatus.LATER;
        Settings.save(activity);

        Settings.initialize();
        Settings.lastTemperature = 0;
        Settings.humidity = 0;
        Settings.lastWeatherIcon = null;
        Settings.requestNumber = 0;
        Settings.load(activity);
        assertEquals(TemperatureUnit.KELVIN, Settings.unit);
        assertEquals(measured, Settings.lastMeasureTime);
        assertEquals(290.5f, Settings.lastTemperature, 0);
        assertEquals(55, Settings.humidity);
        assertEquals("13n", Settings.lastWeatherIcon);
        assertEquals(7, Settings.requestNumber);
        assertEquals(RatingStatus.LATER, Settings.ratingStatus);
        assertFalse(Settings.isMeasureStale());

        // An unparseable stored time is expected to load as stale.
        AppUtils.putStringPref(activity, R.string.param_last_measure_time, "not a date");
        Settings.load(activity);
        assertTrue(Settings.isMeasureStale());
    }

    @Test
    public void tenthReadingAsksForRatingAndStoresTheAnswer() throws InterruptedException {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        RatingStatus[] answers = {RatingStatus.RATED, RatingStatus.LATER, RatingStatus.NEVER};
        for (int i = 0; i < buttons.length; i++) {
            // Nine readings are stored as counted, so this fetch makes the tenth, which asks.
            MainActivity activity = fetchReading(10, RatingStatus.NOT_YET);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Reset in memory, then load, so the status checked is the one the click saved.
            Settings.ratingStatus = RatingStatus.NOT_YET;
            Settings.load(activity);
            assertEquals(answers[i], Settings.ratingStatus);
        }

        // Only the positive click started an activity: the store page for the package.
        Intent store = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quaveVik.thermometer", store.getDataString());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void ratingIsAskedEveryTenthReadingUntilRatedOrNever() throws InterruptedException {
        RatingStatus[] statuses = {RatingStatus.LATER, RatingStatus.NOT_YET, RatingStatus.RATED, RatingStatus.NEVER};
        // 20 with LATER asks; 11 is not a multiple of 10; RATED and NEVER never ask.
        int[] numbers = {20, 11, 10, 10};
        boolean[] asked = {true, false, false, false};
        for (int i = 0; i < statuses.length; i++) {
            fetchReading(numbers[i], statuses[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(asked[i], dialog != null && dialog.isShowing());
            // Dismissed so that, if the next iteration's getLatestDialog still returns this
            // dialog, it reads as not showing.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
