/*
 * Rating prompt states with integer codes that Settings stores in preferences, so the codes must
 * stay fixed for saved values to keep their meaning.
 */
package com.quaveVik.thermometer.types;

public enum RatingStatus {
    NOT_YET(0),
    RATED(1),
    LATER(2),
    NEVER(3);

    private final int code;

    private RatingStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code outside 0 to 3 maps to NOT_YET, the same state a missing preference gives.
     */
    public static RatingStatus fromCode(int code) {
        switch (code) {
            case 0:
                return NOT_YET;
            case 1:
                return RATED;
            case 2:
                return LATER;
            case 3:
                return NEVER;
        }

        return NOT_YET;
    }

    @Override
    public String toString() {
        switch (code) {
            case 0:
                return "NOT YET";
            case 1:
                return "RATED";
            case 2:
                return "LATER";
            case 3:
                return "NEVER";
        }

        return "NOT_YET";
    }
}
