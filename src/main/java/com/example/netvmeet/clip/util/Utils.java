package com.example.netvmeet.clip.util;

public class Utils {

    // divides before multiplying, so the result is rounded down to whole steps of x
    public static int scaleByRatio(int x, int y, int position) {
        // x of 0 throws ArithmeticException. Example: position 25, x 10, y 3 gives 25 / 10 = 2,
        // then 2 * 3 = 6.
        return position / x * y;
    }
}
