/*
 * Temperature units with fixed integer codes that Settings persists, plus the symbols used for
 * display.
 */
package com.quaveVik.thermometer.types;

public enum TemperatureUnit {
    DEGREE(1),
    KELVIN(2),
    FEHRENHEIT(3);

    private final int code;

    TemperatureUnit(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes outside 1 to 3, including 0, map to DEGREE, which is also the default unit.
     */
    public static TemperatureUnit fromCode(int code) {
        switch (code) {
            case 1:
                return DEGREE;
            case 2:
                return KELVIN;
            case 3:
                return FEHRENHEIT;
        }

        return DEGREE;
    }

    @Override
    public String toString() {
        switch (code) {
            case 1:
                return "°C";
            case 2:
                return "K";
            case 3:
                return "°F";
        }
        return "";
    }
}
