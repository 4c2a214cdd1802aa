/*
 * Runs MainActivity once under Robolectric with the location permission granted and a location
 * taken from the lat and lon properties. It waits for the fetch to finish or fail and prints what
 * the screen shows. It then taps the temperature as often as the taps property says, printing
 * after each tap.
 */
package com.quaveVik.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveVik.thermometer.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity under Robolectric, which plays the phone: it grants the location
 * permission, sets the last known location from -Dlat/-Dlon, waits for the weather answer, prints
 * what the screen shows, and taps the temperature -Dtaps times. The API's https request reaches
 * the stand-in that -Dhttps.proxyHost/-Dhttps.proxyPort name (see HttpsThroughStandIn).
 * Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws InterruptedException {
        // Installed before the activity starts, so its https request goes to the proxy that the
        // https.proxy properties name.
        HttpsThroughStandIn.install();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // Defaults 52.52 and 13.40 apply when -Dlat or -Dlon is missing.
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "52.52")));
        location.setLongitude(Double.parseDouble(System.getProperty("lon", "13.40")));
        shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        // Settings keeps static state, so a change in this count marks a finished fetch.
        int requestsBefore = Settings.requestNumber;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 200 × 50 ms, about 10 s, and stops once the count moves or a toast (no
        // location or fetch error) appears. A fresh stored reading sends no request, so in that
        // case the loop runs the full time. Idling the main looper runs posted work such as the
        // weather callback.
        for (int i = 0; i < 200 && Settings.requestNumber == requestsBefore && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity, "start");

        int taps = Integer.parseInt(System.getProperty("taps", "0"));
        for (int tap = 1; tap <= taps; tap++) {
            activity.findViewById(R.id.temperature).performClick();
            print(activity, "tap " + tap);
        }
    }

    private static void print(MainActivity activity, String step) {
        Toast toast = ShadowToast.getLatestToast();
        // The entry name of the resource the icon drawable came from, e.g. weather_10d for icon
        // 10d.
        int iconId = shadowOf(((ImageView) activity.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId();
        System.out.println("[" + step + "] temperature: " + ((TextView) activity.findViewById(R.id.temperature)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.humidity)).getText()
                + " | icon: " + activity.getResources().getResourceEntryName(iconId)
                + (toast == null ? "" : " | message: " + ShadowToast.getTextOfLatestToast()));
    }
}
