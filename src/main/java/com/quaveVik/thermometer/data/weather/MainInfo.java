package com.quaveVik.thermometer.data.weather;

/**
 * Values are as returned by the weather API. The temperature arrives in Kelvin, since no units
 * parameter is sent.
 */
public class MainInfo {
    @com.google.gson.annotations.SerializedName(value = "temp")
    public double temperature;
    public double pressure;
    public int humidity;
}
