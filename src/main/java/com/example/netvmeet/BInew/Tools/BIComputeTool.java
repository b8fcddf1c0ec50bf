/*
 * Static helpers that turn keyed series maps into axis data. A series key carries its chart type
 * and column element as '_'-separated parts. splitBarSeries builds stacked running totals from
 * BARADD series, while computeBounds finds the max and min per column from the other series plus
 * optional linear arrays. mergeBounds, scaleRange and padRange widen and pad those bounds into an
 * axis range, and buildTickLabels spaces labels across a range using the same DecimalFormat setup
 * as roundToFloat. No state is kept between calls.
 */
package com.example.netvmeet.BInew.Tools;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BIComputeTool {

    /**
     * Returns size labels evenly spaced from min to max, both first multiplied by
     * proportionOfRatio. For example, max 10, min 0, ratio 1 and size 3 give 0, 5 and 10 before
     * formatting. The step divides by size - 1, so size must be at least 2.
     */
    public static String[] buildTickLabels(float max, float min, float proportionOfRatio, int size, String pattern) {

        String[] ticks = new String[size];

        float realMax = max * proportionOfRatio;
        float realMin = min * proportionOfRatio;

        float curValue;
        for (int i = 0; i < size; i++) {
            curValue = (realMax - realMin) * i / (size - 1) + realMin;
            ticks[i] = formatNumber(curValue, pattern);
        }

        return ticks;
    }

    /**
     * Stacks BARADD series into running totals per index. Column element 0 goes to the first map
     * and 1 to the second, and each array holds size values. For each index i both sums restart at
     * 0 and grow in entry order. So if two front series hold 3 and 4 at i, the first stores 3 and
     * the second stores 7.
     */
    public static ArrayList<HashMap<String, Float[]>> splitBarSeries(LinkedHashMap<String, Float[]> data, int size) {
        ArrayList<HashMap<String, Float[]>> result = new ArrayList<>();
        // LinkedHashMap keeps result entries in the order their keys first appear in data's
        // iteration.
        HashMap<String, Float[]> front = new LinkedHashMap<>();
        HashMap<String, Float[]> last = new LinkedHashMap<>();
        result.add(front);
        result.add(last);
        float frontSum;
        float lastSum;
        float value;
        Float[] frontBar;
        Float[] lastBar;
        Set<Map.Entry<String, Float[]>> entries = data.entrySet();
        String[] splits;
        for (int i = 0; i < size; i++) {
            frontSum = 0;
            lastSum = 0;
            for (Map.Entry<String, Float[]> entry : entries) {
                String key = entry.getKey();
                // Appends '_0' to any key not ending in '_0', including keys ending in '_1'. So
                // "a_BARADD_x_1" becomes "a_BARADD_x_1_0", whose fourth part is still 1, while
                // "a_BARADD_x_0" is unchanged. The changed key is the one stored in the result.
                if (!key.endsWith("_0") || key.endsWith("_1")) {
                    key += "_0";
                }

                Float[] dataValue = entry.getValue();
                splits = key.split("_");
                // For example, "a_BARADD_0" already ends in '_0', splits into only three parts and
                // is skipped.
                if (splits.length < 4) {
                    continue;
                }

                String chartType = splits[1];
                String colElement = splits[3];

                frontBar = null;
                lastBar = null;

                // Only BARADD entries are stacked; every other chart type is passed over.
                switch (chartType) {
                    case "BARADD":
                        switch (colElement) {
                            case "0":
                                if (front.get(key) == null) {
                                    frontBar = new Float[size];
                                    front.put(key, frontBar);
                                } else {
                                    frontBar = front.get(key);
                                }
                                break;
                            case "1":
                                if (last.get(key) == null) {
                                    lastBar = new Float[size];
                                    last.put(key, lastBar);
                                } else {
                                    lastBar = last.get(key);
                                }
                                break;
                        }
                        // Positions past the end of a series count as 0, so shorter series still
                        // stack across all size indices.
                        value = i < dataValue.length ? dataValue[i] : 0;
                        if ("0".equals(colElement)) {
                            frontSum += value;
                            frontBar[i] = frontSum;
                        } else {
                            lastSum += value;
                            lastBar[i] = lastSum;
                        }
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty map, otherwise the keys in the map's iteration order.
     */
    public static ArrayList<String> getKeys(LinkedHashMap<String, Float[]> data) {
        if (data == null) {
            return null;
        }
        int size = data.size();
        if (size == 0) {
            return null;
        }
        return new ArrayList<>(data.keySet());
    }

    public static float[] computeBounds(LinkedHashMap<String, Float[]> data, float ratioFirst, float ratioLast,
                                        String pattern) {
        return computeBounds(null, null, data, ratioFirst, ratioLast, pattern);
    }

    /**
     * Single-axis form: the last-axis ratio is 1 and no linear arrays are used.
     */
    public static float[] computeBounds(LinkedHashMap<String, Float[]> data, float ratio, String pattern) {
        return computeBounds(null, null, data, ratio, 1f, pattern);
    }

    public static float[] computeBounds(Float[] linear, LinkedHashMap<String, Float[]> data, float ratio, String pattern) {
        return computeBounds(linear, null, data, ratio, 1f, pattern);
    }

    /**
     * Returns {maxFirst, minFirst, maxLast, minLast}, or null when data is null. Non-BARADD series
     * whose fourth key part is 0 feed the first pair and those with 1 feed the second, after the
     * same '_0' appending as splitBarSeries. Any other element is ignored. linear widens the first
     * pair and linearLast the second.
     */
    public static float[] computeBounds(Float[] linear, Float[] linearLast, LinkedHashMap<String, Float[]> data,
                                        float ratioFirst, float ratioLast, String pattern) {

        if (data == null) {
            return null;
        }

        // 1.1 is the placeholder before any value. An axis fed by nothing reports 1.1 for both bounds.
        float emptyF = 1.1f;
        boolean hasFirst = false;
        boolean hasLast = false;
        float maxFirst = emptyF;
        float minFirst = emptyF;
        float maxLast = emptyF;
        float minLast = emptyF;

        String[] splits;
        for (Map.Entry<String, Float[]> entry : data.entrySet()) {
            Float[] dataF = entry.getValue();
            String key = entry.getKey();
            if (!key.endsWith("_0") || key.endsWith("_1")) {
                key += "_0";
            }
            splits = key.split("_");
            if (splits.length < 4) {
                continue;
            }

            String chartType = splits[1];
            String colElement = splits[3];

            if ("BARADD".equals(chartType)) {
                continue;
            }

            // The first value an axis receives replaces the placeholder, so once data exists the
            // placeholder never takes part in the max or min.
            for (int i = 0; i < dataF.length; i++) {
                switch (colElement) {
                    case "0":
                        if (!hasFirst) {
                            maxFirst = dataF[0];
                            minFirst = dataF[0];
                            hasFirst = true;
                        }
                        maxFirst = Math.max(dataF[i], maxFirst);
                        minFirst = Math.min(dataF[i], minFirst);
                        break;
                    case "1":
                        if (!hasLast) {
                            maxLast = dataF[0];
                            minLast = dataF[0];
                            hasLast = true;
                        }
                        maxLast = Math.max(dataF[i], maxLast);
                        minLast = Math.min(dataF[i], minLast);
                        break;
                }
            }
        }

        // linear is folded in after the map, and it seeds the first pair if no map series did.
        if (linear != null) {
            for (int i = 0; i < linear.length; i++) {
                if (!hasFirst) {
                    maxFirst = linear[i];
                    minFirst = linear[i];
                    hasFirst = true;
                }
                maxFirst = Math.max(linear[i], maxFirst);
                minFirst = Math.min(linear[i], minFirst);
            }
        }

        if (linearLast != null) {
            for (int i = 0; i < linearLast.length; i++) {
                if (!hasLast) {
                    maxLast = linearLast[i];
                    minLast = linearLast[i];
                    hasLast = true;
                }
                maxLast = Math.max(linearLast[i], maxLast);
                minLast = Math.min(linearLast[i], minLast);
            }
        }

        // Each bound is scaled by its ratio, rounded with pattern, then scaled back. For example,
        // maxFirst 0.1234 with ratioFirst 100 and pattern "0" becomes 12.34, rounds to 12, and
        // returns 0.12.
        return new float[]{
                roundToFloat(maxFirst * ratioFirst, pattern) / ratioFirst,
                roundToFloat(minFirst * ratioFirst, pattern) / ratioFirst,
                roundToFloat(maxLast * ratioLast, pattern) / ratioLast,
                roundToFloat(minLast * ratioLast, pattern) / ratioLast
        };
    }

    /**
     * Passes 0 for the second axis, so when earlier bounds exist its max becomes at least 0 and
     * its min at most 0.
     */
    public static float[] mergeBounds(float[] oriBounds, float max, float min) {
        return mergeBounds(oriBounds, max, min, 0f, 0f);
    }

    /**
     * With no earlier bounds the given values are taken as they are. Otherwise each max is the
     * larger and each min the smaller of old and new. For example, old {10, 2, 0, 0} merged with
     * max0 12 and min0 3 gives 12 and 2 for the first pair.
     */
    public static float[] mergeBounds(float[] oriBounds, float max0, float min0, float max1, float min1) {
        float[] result = new float[4];
        if (oriBounds == null) {
            result[0] = max0;
            result[1] = min0;
            result[2] = max1;
            result[3] = min1;
        } else {
            result[0] = Math.max(max0, oriBounds[0]);
            result[1] = Math.min(min0, oriBounds[1]);
            result[2] = Math.max(max1, oriBounds[2]);
            result[3] = Math.min(min1, oriBounds[3]);
        }
        return result;
    }

    /**
     * Axis range from bounds {max, min, ...}: {max * maxFactor, min * minFactor}. Factors 1.2 and 0
     * give headroom above the data and an axis starting at 0.
     */
    public static float[] scaleRange(float[] bounds, float maxFactor, float minFactor) {
        return new float[]{bounds[0] * maxFactor, bounds[1] * minFactor};
    }

    /**
     * Axis range from bounds {max, min, ...}: {max + padMax, min - padMin}.
     */
    public static float[] padRange(float[] bounds, float padMax, float padMin) {
        // For example, bounds {10, 2} with padMax 1 and padMin 1 give {11, 1}.
        return new float[]{bounds[0] + padMax, bounds[1] - padMin};
    }

    /**
     * HALF_UP rounds 2.5 to 3 under pattern "0". The formatted text is parsed back, so the pattern
     * must not group digits; the format always writes '.' for decimals.
     */
    public static float roundToFloat(double d, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));//format 返回的是字符串
        df.setRoundingMode(RoundingMode.HALF_UP);
        // The Float constructor parses the formatted text and throws NumberFormatException if the
        // pattern produces text it cannot read.
        return new Float(df.format(d));
    }

    /**
     * Uses the same symbols and rounding as roundToFloat but returns the text, so labels keep the
     * pattern's digits; pattern "0.00" turns 5 into "5.00".
     */
    public static String formatNumber(double d, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));//format 返回的是字符串
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(d);
    }
}
