/*
 * Turns coordinates and distances in meters into display strings. The settings-aware methods read
 * the user's choices from DataManager: COORDINATE_FORMAT selects decimal degrees, degrees-minutes
 * or degrees-minutes-seconds, and DISTANCE selects miles/feet, kilometers/meters or nautical
 * miles/feet. The fixed-unit helpers at the end ignore both settings and the context. Formatting
 * uses String.format without a Locale, so the decimal separator follows the device locale.
 */
package com.mimenia.procharts.manager;

import android.content.Context;

import com.mimenia.procharts.utils.Utils;

public class UnitUtils {

    /**
     * Format 0 gives seven decimals, so 12.5 becomes "12.5000000". Formats 1 and 2 go to Utils
     * with true, which marks the value as a latitude. The longitude method passes false instead.
     */
    public static String getLatitudeWithSettings(Context context, double lat) {
        String latStr = "";
        int coordinateFormat = DataManager.getInstance(context)
                .getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (coordinateFormat) {
            case 0:
                latStr = String.format("%.7f", lat);
                break;
            case 1:
                latStr = Utils.getDegreesMinutesFromDecimal(context, lat, true);
                break;
            case 2:
                latStr = Utils.getDegreesMinutesSecondsFromDecimal(context, lat, true);
                break;
            // A format outside 0–2 returns the empty string.
            default:
        }
        return latStr;
    }

    public static String getLongitudeWithSettings(Context context, double lon) {

        String lonStr = "";
        int coordinateFormat = DataManager.getInstance(context)
                .getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (coordinateFormat) {
            case 0:
                lonStr = String.format("%.7f", lon);
                break;
            case 1:
                lonStr = Utils.getDegreesMinutesFromDecimal(context, lon, false);
                break;
            case 2:
                lonStr = Utils.getDegreesMinutesSecondsFromDecimal(context, lon, false);
                break;

            default:
        }
        return lonStr;
    }

    /**
     * A distance of exactly zero returns the placeholder "---". In every unit, the number of
     * decimals depends on size: above 99 none, above 9 one, otherwise two.
     */
    public static String getDistanceStringWithSettings(Context context, double meter) {

        if (meter == 0.0) {
            return "---";
        }

        String distance = "";
        int distanceFormat = DataManager.getInstance(context)
                .getValue("DISTANCE", DataManager.DISTANCE_DEFAULT);

        switch (distanceFormat) {
            case 0:
                //Mile
                if (meter > 400) {
                    float miles = (float) (meter * 0.000621371);
                    if (miles > 99) {
                        distance = String.format("%.0f", miles) + " mi";
                    } else if (miles > 9) {
                        distance = String.format("%.1f", miles) + " mi";
                    } else {
                        distance = String.format("%.2f", miles) + " mi";
                    }
                } else {
                    float feet = (float) (meter * 3.28084);
                    if (feet > 99) {
                        distance = String.format("%.0f", feet) + " ft";
                    } else if (feet > 9) {
                        distance = String.format("%.1f", feet) + " ft";
                    } else {
                        distance = String.format("%.2f", feet) + " ft";
                    }
                }
                break;
            case 1:
                //KM
                if (meter > 400) {
                    // For example, 5000 m gives 5.0 km, shown as "5.00 km", and 150000 m gives
                    // "150 km".
                    float km = (float) (meter * 0.001);
                    if (km > 99) {
                        distance = String.format("%.0f", km) + " km";
                    } else if (km > 9) {
                        distance = String.format("%.1f", km) + " km";
                    } else {
                        distance = String.format("%.2f", km) + " km";
                    }
                } else {
                    // Short distances in this mode stay in meters, so 50 m gives "50.0 m" and 5 m
                    // gives "5.00 m".
                    if (meter > 99) {
                        distance = String.format("%.0f", meter) + " m";
                    } else if (meter > 9) {
                        distance = String.format("%.1f", meter) + " m";
                    } else {
                        distance = String.format("%.2f", meter) + " m";
                    }
                }
                break;
            case 2:
                //Nautical Miles
                if (meter > 400) {
                    // For example, 1000 m gives 0.54 nm, shown as "0.54 nm".
                    float nauticalMiles = (float) (meter * 0.000539957);
                    if (nauticalMiles > 99) {
                        distance = String.format("%.0f", nauticalMiles) + " nm";
                    } else if (nauticalMiles > 9) {
                        distance = String.format("%.1f", nauticalMiles) + " nm";
                    } else {
                        distance = String.format("%.2f", nauticalMiles) + " nm";
                    }
                } else {
                    // Short distances in nautical mode are shown in feet, the same way as in the
                    // mile setting.
                    float feet = (float) (meter * 3.28084);
                    if (feet > 99) {
                        distance = String.format("%.0f", feet) + " ft";
                    } else if (feet > 9) {
                        distance = String.format("%.1f", feet) + " ft";
                    } else {
                        distance = String.format("%.2f", feet) + " ft";

                    }
                }
                break;
            default:

                // Any unknown setting falls back to the same miles/feet output as case 0.
                if (meter > 400) {
                    float miles = (float) (meter * 0.000621371);
                    if (miles > 99) {
                        distance = String.format("%.0f", miles) + " mi";
                    } else if (miles > 9) {
                        distance = String.format("%.1f", miles) + " mi";
                    } else {
                        distance = String.format("%.2f", miles) + " mi";
                    }
                } else {
                    float feet = (float) (meter * 3.28084);
                    if (feet > 99) {
                        distance = String.format("%.0f", feet) + " ft";
                    } else if (feet > 9) {
                        distance = String.format("%.1f", feet) + " ft";
                    } else {
                        distance = String.format("%.2f", feet) + " ft";
                    }
                }
                break;
        }
        return distance;
    }

    /**
     * Rounds to whole feet: 100 m × 3.28084 = 328.08, which gives "328 feet".
     */
    public static String getFeetDistanceStringFromMeter(Context context, double meter) {

        double feet = meter * 3.28084;
        String distance = String.format("%.0f", feet) + " feet";
        return distance;
    }

    public static String getMetersDistanceStringFromMeter(Context context, double meter) {

        // Keeps the value in meters and only rounds it, so 12.6 gives "13 meters".
        double meters = meter * 1.0;
        String distance = String.format("%.0f", meters) + " meters";
        return distance;
    }

    public static String getYardsDistanceStringFromMeter(Context context, double meter) {

        // For example, 100 m × 1.09361 = 109.36, which gives "109 yards".
        double yards = meter * 1.09361;
        String distance = String.format("%.0f", yards) + " yards";
        return distance;
    }

    public static String getMilesDistanceStringFromMeter(Context context, double meter) {

        // Keeps two decimals: 1609.344 m gives "1.00 miles".
        double miles = meter * 0.000621371;
        String distance = String.format("%.2f", miles) + " miles";
        return distance;
    }
}
