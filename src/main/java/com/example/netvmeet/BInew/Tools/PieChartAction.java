package com.example.netvmeet.BInew.Tools;

import android.graphics.PointF;

import java.util.ArrayList;

public class PieChartAction {

    /**
     * Returns the midpoint of each consecutive pair of boundaries, so the result has size - 1
     * entries, or none when size is 1 or less. The first pair always starts from 0. Example: [0,
     * 90, 270, 360] gives [45, 180, 315].
     */
    public static ArrayList<Float> computeMidpoints(ArrayList<Float> seg) {
        ArrayList<Float> res = new ArrayList<>();
        float prev = 0f;
        for (int i = 1; i < seg.size(); i++) {
            float cur = seg.get(i);
            res.add((prev + cur) / 2f);
            prev = cur;
        }
        return res;
    }

    /**
     * Finds the segment at the given touch angle, after converting it to the chart's angle system.
     */
    public static int segmentIndexAt(ArrayList<Float> segPosition, double tapAngle) {
        double angle = toChartAngle(tapAngle); // Normalize and apply coordinate system offset

        return findSegmentIndex(segPosition, angle);
    }

    /**
     * @param segPosition cumulative boundaries (starts from 0)
     * @param angle       normalized angle (0-360)
     * @return segment index (1..len-1), -1 if not found
     */
    public static int findSegmentIndex(ArrayList<Float> segPosition, double angle) {
        // Intervals are half-open [start, end), so an angle equal to the last boundary returns -1.
        float start = 0f;
        for (int i = 1; i < segPosition.size(); i++) {
            float end = segPosition.get(i);
            if (start <= angle && end > angle) return i;
            start = end;
        }
        return -1;
    }

    /**
     * Shifts a negative angle up by 360 degrees.
     */
    public static double normalizeAngle(double a) {
        // Only one shift is made: inputs below -360 stay negative, and values of 360 or more are
        // unchanged.
        return (a < 0) ? (a + 360) : a;
    }

    /**
     * Convert actual touch angle (Android: 0° at three o'clock, counterclockwise positive)
     * to chart's defined angle (0° at twelve o'clock, clockwise positive).
     */
    public static double toChartAngle(double realAngle) {
        // Examples: a real angle of 90 (twelve o'clock) gives 0, 0 gives 90, and 180 gives 270.
        return normalizeAngle(90.0 - normalizeAngle(realAngle));
    }

    /**
     * Make displayAngle continuous relative to rotAngle (removing y-axis jumps).
     */
    public static double wrapAroundAngle(double rotAngle, double displayAngle) {
        // Example: rotAngle 170 and displayAngle -175 differ by 345, so -175 becomes 185.
        double diff = rotAngle - displayAngle;
        if (Math.abs(diff) > 180.0) {
            if (displayAngle < 0.0) {
                return displayAngle + 360.0;
            }
            return (displayAngle > 0.0) ? (displayAngle - 360.0) : displayAngle;
        }
        return displayAngle;
    }

    /**
     * Computes label coordinates for a pie chart
     */
    public static ArrayList<PointF> radialPoints(ArrayList<Float> segPosition, double rotAngle, int mSize) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        // The radius is 70% of mSize, and the points are relative to the centre.
        float radial = (float) (mSize * 0.7);
        for (float mid : segPosition) {
            double a = Math.toRadians(mid + rotAngle);
            float x = (float) Math.cos(a) * radial;
            // Negated because screen y grows downward.
            float y = -(float) Math.sin(a) * radial;
            points.add(new PointF(x, y));
        }
        return points;
    }

    /**
     * Normalize angle to [-180,180].
     */
    public static double normalizeDegrees180(double deg) {
        // Java's % keeps the dividend's sign, so -190 becomes 170 and 540 becomes 180. Both 180
        // and -180 are kept as they are.
        double d = deg % 360.0;
        if (d > 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
