/*
 * Checks TemperatureConverter on each pair of the three units, using 300 K = 26.85 °C = 80.33 °F.
 */
package com.quaveVik.thermometer;

import static org.junit.Assert.assertEquals;

import com.quaveVik.thermometer.service.TemperatureConverter;
import com.quaveVik.thermometer.types.TemperatureUnit;

import org.junit.Test;

public class TemperatureConverterTest {
    private final TemperatureConverter converter = new TemperatureConverter();

    @Test
    public void convertsEachPairOfUnits() {
        // 300 − 273.15 = 26.85, and 26.85 × 9 / 5 + 32 = 80.33.
        assertEquals(26.85, converter.convert(300, TemperatureUnit.KELVIN, TemperatureUnit.DEGREE), 1e-9);
        assertEquals(80.33, converter.convert(300, TemperatureUnit.KELVIN, TemperatureUnit.FEHRENHEIT), 1e-9);
        assertEquals(80.33, converter.convert(26.85, TemperatureUnit.DEGREE, TemperatureUnit.FEHRENHEIT), 1e-9);
        // The 1e-9 tolerance allows for floating-point rounding when the formulas run in reverse.
        assertEquals(300, converter.convert(26.85, TemperatureUnit.DEGREE, TemperatureUnit.KELVIN), 1e-9);
        assertEquals(26.85, converter.convert(80.33, TemperatureUnit.FEHRENHEIT, TemperatureUnit.DEGREE), 1e-9);
        assertEquals(300, converter.convert(80.33, TemperatureUnit.FEHRENHEIT, TemperatureUnit.KELVIN), 1e-9);
        // Converting to the same unit must return the value unchanged, so the delta is 0.
        assertEquals(80.33, converter.convert(80.33, TemperatureUnit.FEHRENHEIT, TemperatureUnit.FEHRENHEIT), 0);
    }
}
