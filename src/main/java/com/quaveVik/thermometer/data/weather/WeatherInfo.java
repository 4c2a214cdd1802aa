/*
 * Gson target for one entry of the weather list, mapping only its icon.
 */
package com.quaveVik.thermometer.data.weather;

public class WeatherInfo {
    public String icon;
}
