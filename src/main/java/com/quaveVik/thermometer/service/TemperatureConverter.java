/*
 * Converts temperatures among the three units and cycles the app's chosen unit, converting the
 * last temperature in Settings to match and then saving it.
 */
package com.quaveVik.thermometer.service;

import android.app.Activity;

import com.quaveVik.thermometer.types.TemperatureUnit;
import com.quaveVik.thermometer.data.Settings;

import java.util.HashMap;
import java.util.Map;

public class TemperatureConverter {
    /**
     * Handles the six pairs of distinct units with Celsius-based formulas; equal units fall
     * through to return the input unchanged. Example: 300 K to Fahrenheit gives (300 - 273.15) *
     * 1.8 + 32 = 80.33.
     */
    public double convert(double fromTemperature, TemperatureUnit fromUnit, TemperatureUnit toUnit) {
        if (fromUnit == TemperatureUnit.KELVIN && toUnit == TemperatureUnit.DEGREE) {
            return fromTemperature - 273.15;
        }

        if (fromUnit == TemperatureUnit.KELVIN && toUnit == TemperatureUnit.FEHRENHEIT) {
            return ((fromTemperature - 273.15) * 1.8) + 32;
        }

        if (fromUnit == TemperatureUnit.DEGREE && toUnit == TemperatureUnit.KELVIN) {
            return fromTemperature + 273.15;
        }

        if (fromUnit == TemperatureUnit.DEGREE && toUnit == TemperatureUnit.FEHRENHEIT) {
            return (fromTemperature * 1.8) + 32;
        }

        if (fromUnit == TemperatureUnit.FEHRENHEIT && toUnit == TemperatureUnit.KELVIN) {
            return ((fromTemperature - 32) / 1.8) + 273.15;
        }

        if (fromUnit == TemperatureUnit.FEHRENHEIT && toUnit == TemperatureUnit.DEGREE) {
            return (fromTemperature - 32) / 1.8;
        }

        return fromTemperature;
    }

    public void switchUnit(Activity context) {
        // cycle: °C -> °F -> K -> °C
        Map<TemperatureUnit, TemperatureUnit> units = new HashMap<>();
        units.put(TemperatureUnit.DEGREE, TemperatureUnit.FEHRENHEIT);
        units.put(TemperatureUnit.FEHRENHEIT, TemperatureUnit.KELVIN);
        units.put(TemperatureUnit.KELVIN, TemperatureUnit.DEGREE);

        TemperatureUnit fromUnit = Settings.unit;
        TemperatureUnit toUnit;
        // All three units appear as values in the map, so any of them takes the map's next unit.
        if (units.containsValue(fromUnit)) {
            toUnit = units.get(fromUnit);
        } else {
            toUnit = fromUnit;
        }

        // Converted before unit changes, so lastTemperature stays in the unit stored beside it;
        // e.g. 20 °C becomes 20 * 1.8 + 32 = 68 °F, narrowed from double to float.
        Settings.lastTemperature = (float)this.convert(Settings.lastTemperature, fromUnit, toUnit);
        Settings.unit = toUnit;

        Settings.save(context);
    }
}
