package com.quaveVik.thermometer;

/**
 * weatherApiKey is the weather API's key, which WeatherClient sends as APPID. This is a
 * placeholder: replace it with your own key (see README).
 */
public class AdConfig {
    /**
     * MainActivityTest expects exactly this text after APPID= in the request.
     */
    public static final String weatherApiKey = "YOUR_WEATHER_API_KEY";
}
