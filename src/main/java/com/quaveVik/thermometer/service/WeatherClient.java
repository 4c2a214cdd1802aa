/*
 * Sends current-weather requests for a coordinate to the OpenWeatherMap API through a Volley
 * request queue, and hands the raw response body or the error to the caller's listeners.
 */
package com.quaveVik.thermometer.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveVik.thermometer.AdConfig;

public class WeatherClient {
    private Context context;
    private static RequestQueue requestQueue;

    public WeatherClient(Context context) {
        this.context = context;
    }

    public void fetchWeather(double latitude, double longitude, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // One request queue, with its threads, serves every fetch.
        if (requestQueue == null) {
            // Building from the application context lets the static queue outlive the context
            // passed to any one client.
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        // Each double goes in through %s, which uses its toString, and the AdConfig key is
        // appended after APPID=.
        String url = String.format("https://api.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&APPID=", latitude, longitude) + AdConfig.weatherApiKey;
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                listener,
                errorListener
        );
        requestQueue.add(stringRequest);
    }
}
