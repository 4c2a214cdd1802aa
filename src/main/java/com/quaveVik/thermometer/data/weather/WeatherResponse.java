package com.quaveVik.thermometer.data.weather;

import java.util.List;

/**
 * This is the Gson target for the weather response. Only the weather list and the main block are
 * mapped, and other JSON fields are ignored.
 */
public class WeatherResponse {
    @com.google.gson.annotations.SerializedName(value = "weather")
    public List<WeatherInfo> weather;

    @com.google.gson.annotations.SerializedName(value = "main")
    public MainInfo main;
}
