package com.quaveVik.thermometer;

/**
 * deviceKey is the weather API key that WeatherClient sends as APPID. This is a placeholder:
 * replace it with your own key (see README).
 */
public class AdConfig {
    public static final String deviceKey = "YOUR_WEATHER_API_KEY";
}
