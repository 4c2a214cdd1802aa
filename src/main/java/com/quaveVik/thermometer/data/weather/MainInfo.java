/*
 * Gson target for the reply's main block; JSON key temp fills temperature.
 */
package com.quaveVik.thermometer.data.weather;

import com.google.gson.annotations.SerializedName;

public class MainInfo {
    @SerializedName("temp")
    public double temperature;
    public double pressure;
    public int humidity;
}
