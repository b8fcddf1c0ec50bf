/*
 * Plain unit tests of the number rules behind the BI screens, with no activity involved.
 * NumberHelper turns rates into percent strings and works out value ranges. It then rounds a range
 * outwards to a coarser magnitude. BIComputeTool works out axis bounds for each axis from the line
 * series, scales a range, builds evenly spaced tick labels and adds up stacked bar series slot by
 * slot. Each assertion is a small worked case of one rule.
 */
package com.example.netvmeet.bi;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.BITree.util.MaxMin;
import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.BInew.Tools.BIComputeTool;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the BI screens rest on: rates, axis bounds and ticks. */
public class BiRulesTest extends AppTestBase {

    @Test
    public void ratesShowAsPercentsAndBoundsRoundOutwards() {
        // A whole percent is shown without decimals, and any other rate with two decimals, as the
        // next line shows.
        assertEquals("85%", NumberHelper.formatPercent("0.85"));
        assertEquals("92.50%", NumberHelper.formatPercent("0.925"));
        // An empty rate gives an empty string, and unparsable text gives "0.00".
        assertEquals("", NumberHelper.formatPercent(""));
        assertEquals("0.00", NumberHelper.formatTwoDecimals("x"));
        // The range covers every value of every row: the highest is 190 and the lowest is 158.
        MaxMin range = NumberHelper.findRangeOfRows(Arrays.asList(new Float[]{170f, 190f}, new Float[]{158f, 165f}));
        assertEquals(190f, range.getMax(), 0);
        assertEquals(158f, range.getMin(), 0);
        // Coarse rounding moves the minimum down from 158 to 150 and leaves the maximum of 190 as
        // it is.
        MaxMin coarse = NumberHelper.roundToCoarseMagnitude(range);
        assertEquals(190f, coarse.getMax(), 0);
        assertEquals(150f, coarse.getMin(), 0);
        // A single value of 347 is widened outwards to the enclosing hundreds, 300 to 400.
        MaxMin fine = NumberHelper.roundToMagnitude(new MaxMin(347f, 347f));
        assertEquals(400f, fine.getMax(), 0);
        assertEquals(300f, fine.getMin(), 0);
    }

    /** A rate whose float product falls just short of a whole percent still shows that percent. */
    @Test
    public void wholePercentIsRoundedNotCut() {
        // 0.53 * 100 in float is a little under 53; cutting it off would show 52%.
        assertEquals("53%", NumberHelper.formatPercent("0.53"));
    }

    /** Line series give {max, min} per column; stacked bars are left out of the bounds and summed per slot. */
    @Test
    public void boundsTicksAndStackedBars() {
        LinkedHashMap<String, Float[]> data = new LinkedHashMap<>();
        data.put("a_LINE_1_0", new Float[]{3f, 9f});
        data.put("b_BARADD_1_0", new Float[]{100f, 1f});
        data.put("c_BARADD_1_0", new Float[]{5f, 2f});
        data.put("d_LINE_1_1", new Float[]{-2f, 4f});
        // The bounds come as a {max, min} pair for each axis suffix in order: a gives 9 and 3, d
        // gives 4 and -2. The BARADD series are left out, or 100 would be the maximum.
        assertArrayEquals(new float[]{9f, 3f, 4f, -2f}, BIComputeTool.computeBounds(data, 1f, "0"), 0);
        // The maximum is scaled by 1.2, so 9 becomes 10.8, and the minimum is set to the given 0.
        assertArrayEquals(new float[]{10.8f, 0f}, BIComputeTool.scaleRange(new float[]{9f, 3f}, 1.2f, 0), 0.001f);
        // Five ticks from 0 to 100 give a step of 25.
        assertArrayEquals(new String[]{"0", "25", "50", "75", "100"}, BIComputeTool.buildTickLabels(100, 0, 1, 5, "0"));
        HashMap<String, Float[]> stacked = BIComputeTool.splitBarSeries(data, 2).get(0);
        assertArrayEquals(new Float[]{100f, 1f}, stacked.get("b_BARADD_1_0"));
        // Stacked bars add up slot by slot: c gets b plus c, so 100 + 5 = 105 and 1 + 2 = 3.
        assertArrayEquals(new Float[]{105f, 3f}, stacked.get("c_BARADD_1_0"));
    }
}
