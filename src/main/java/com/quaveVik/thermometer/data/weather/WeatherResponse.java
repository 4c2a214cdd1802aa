/*
 * Gson target for a weather reply, holding its weather list and its main measurement block.
 */
package com.quaveVik.thermometer.data.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherResponse {
    @SerializedName("weather")
    public List<WeatherInfo> weather;

    @SerializedName("main")
    public MainInfo main;
}
