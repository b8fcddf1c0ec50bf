/*
 * Holds every setting of a NewDashboardView dial, with defaults, so a view drawn before any
 * setDashboradBean call still shows a working gauge. The view keeps a reference to the bean and
 * reads it on every draw, so changes to the same object show on the next redraw. The getters and
 * setters store values as given; any clamping or fallback for zero sizes happens in the view.
 */
package com.example.netvmeet.realtimedata.newDashboard.bean;

import java.util.List;

/**
 * Settings of one NewDashboardView dial. Angles are in degrees, clockwise from 3 o'clock. Sizes
 * are in dp (text sizes in sp); 0 means the view picks a size from its own bounds.
 */
public class DashboradBean {
    /**
     * Null means no bands. The view draws bands in list order over the main arc, so later bands
     * cover earlier ones where they overlap.
     */
    private List<HighlightCR> highlights;
    /**
     * By default the arc starts at 135 and spans 270, ending at 405 (45). This leaves a 90-degree
     * gap at the bottom.
     */
    private int startAngle = 135, sweepAngle = 270;
    /**
     * When min equals max, the view places the needle and target at fraction 0, the start angle.
     */
    private int minValue = 0, maxValue = 100;
    /**
     * Together these give major*minor tick intervals. The defaults give 50 intervals, 51 ticks and
     * a label on every 5th tick. The view treats counts below 1 as 1.
     */
    private int majorTickCount = 10, minorTickCount = 5;
    /** When both are set (not equal), values map to this angle range instead of the whole arc. */
    private int minValueAngle, maxValueAngle;
    /**
     * Integer.MIN_VALUE means no target mark, so that value itself cannot be used as a target.
     */
    private int targetValue = Integer.MIN_VALUE;
    /**
     * drawMajorDivisions hides only the major tick lines. Labels still appear at those positions
     * while showText is true. showDot draws the center dot in the pointer color.
     */
    private boolean showText = true, showDot = true, drawMajorDivisions = true, drawInnerLine = true;
    /**
     * When true, setRealTimeValue moves the needle over 600 ms, but only while the view is
     * attached to a window.
     */
    private boolean animated = true;
    /**
     * ARGB colors. textColor is also used for the target mark and the title. backgroundColor 0
     * skips the filled circle altogether.
     */
    private int textColor = 0xff333333, tickColor = 0xff666666, pointerColor = 0xffee1c2d,
            arcColor = 0xff216795, backgroundColor = 0;
    /**
     * When 0, the view picks: arcWidth becomes radius/20, scaleTextSize becomes radius/7 and
     * innerRadius becomes 0.6 of the radius. radius can only shrink the circle that fits the
     * bounds, never enlarge it. outerRingOffset is taken off that fitted radius.
     */
    private int arcWidth, scaleTextSize, radius, innerRadius, outerRingOffset;
    /**
     * Added to the view's own padding before the drawing box is found.
     */
    private int leftPadding, topPadding, rightPadding, bottomPadding;

    public List<HighlightCR> getHighlights() { return highlights; }
    public void setHighlights(List<HighlightCR> highlights) { this.highlights = highlights; }
    public int getStartAngle() { return startAngle; }
    public void setStartAngle(int startAngle) { this.startAngle = startAngle; }
    public int getSweepAngle() { return sweepAngle; }
    public void setSweepAngle(int sweepAngle) { this.sweepAngle = sweepAngle; }
    public int getMinValue() { return minValue; }
    public void setMinValue(int minValue) { this.minValue = minValue; }
    public int getMaxValue() { return maxValue; }
    public void setMaxValue(int maxValue) { this.maxValue = maxValue; }
    public int getMajorTickCount() { return majorTickCount; }
    public void setMajorTickCount(int majorTickCount) { this.majorTickCount = majorTickCount; }
    public int getMinorTickCount() { return minorTickCount; }
    public void setMinorTickCount(int minorTickCount) { this.minorTickCount = minorTickCount; }
    public int getMinValueAngle() { return minValueAngle; }
    public void setMinValueAngle(int minValueAngle) { this.minValueAngle = minValueAngle; }
    public int getMaxValueAngle() { return maxValueAngle; }
    public void setMaxValueAngle(int maxValueAngle) { this.maxValueAngle = maxValueAngle; }
    public int getTargetValue() { return targetValue; }
    public void setTargetValue(int targetValue) { this.targetValue = targetValue; }
    public boolean isShowText() { return showText; }
    public void setShowText(boolean showText) { this.showText = showText; }
    public boolean isShowDot() { return showDot; }
    public void setShowDot(boolean showDot) { this.showDot = showDot; }
    public boolean isDrawMajorDivisions() { return drawMajorDivisions; }
    public void setDrawMajorDivisions(boolean drawMajorDivisions) { this.drawMajorDivisions = drawMajorDivisions; }
    public boolean isDrawInnerLine() { return drawInnerLine; }
    public void setDrawInnerLine(boolean drawInnerLine) { this.drawInnerLine = drawInnerLine; }
    public boolean isAnimated() { return animated; }
    public void setAnimated(boolean animated) { this.animated = animated; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getTickColor() { return tickColor; }
    public void setTickColor(int tickColor) { this.tickColor = tickColor; }
    public int getPointerColor() { return pointerColor; }
    public void setPointerColor(int pointerColor) { this.pointerColor = pointerColor; }
    public int getArcColor() { return arcColor; }
    public void setArcColor(int arcColor) { this.arcColor = arcColor; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getArcWidth() { return arcWidth; }
    public void setArcWidth(int arcWidth) { this.arcWidth = arcWidth; }
    public int getScaleTextSize() { return scaleTextSize; }
    public void setScaleTextSize(int scaleTextSize) { this.scaleTextSize = scaleTextSize; }
    public int getRadius() { return radius; }
    public void setRadius(int radius) { this.radius = radius; }
    public int getInnerRadius() { return innerRadius; }
    public void setInnerRadius(int innerRadius) { this.innerRadius = innerRadius; }
    public int getOuterRingOffset() { return outerRingOffset; }
    public void setOuterRingOffset(int outerRingOffset) { this.outerRingOffset = outerRingOffset; }
    public int getLeftPadding() { return leftPadding; }
    public void setLeftPadding(int leftPadding) { this.leftPadding = leftPadding; }
    public int getTopPadding() { return topPadding; }
    public void setTopPadding(int topPadding) { this.topPadding = topPadding; }
    public int getRightPadding() { return rightPadding; }
    public void setRightPadding(int rightPadding) { this.rightPadding = rightPadding; }
    public int getBottomPadding() { return bottomPadding; }
    public void setBottomPadding(int bottomPadding) { this.bottomPadding = bottomPadding; }
}
