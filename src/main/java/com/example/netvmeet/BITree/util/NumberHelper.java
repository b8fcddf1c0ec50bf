/*
 * Parses numeric strings, turning bad input into zero, formats numbers as two-decimal or percent
 * text, and computes value ranges for chart axes. findRange and findRangeOfRows find the minimum
 * and maximum of one or several Float arrays. The two rounding methods widen such a range outward
 * to round figures at a chosen magnitude.
 */
package com.example.netvmeet.BITree.util;

import android.text.TextUtils;

import java.util.List;

public class NumberHelper {

    private  static  String TAG="NumberHelper";

    /**
     * Null or empty input gives "0.00", and unparsable text parses as 0 with the same result. Both
     * branches format alike: "3" gives "3.00" and "3.14159" gives "3.14". String.format uses the
     * default locale.
     */
    public static String formatTwoDecimals(String value) {
        if(TextUtils.isEmpty(value)){
            return "0.00";
        }
        float floatValue = parseFloatSafe(value);
        if(Math.round(floatValue) - floatValue == 0){
            return String.format("%.2f", floatValue);
        }
        return String.format("%.2f",floatValue);
    }

    /**
     * Scales a fraction to a percentage. "0.25" gives 25, which is within 0.01 of a whole number,
     * so the result is "25%". "0.1234" gives 12.34, so the result is "12.34%". Null or empty input
     * gives an empty string.
     */
    public static String formatPercent(String value) {
        if( TextUtils.isEmpty(value)){
            return "";
        }

        float result = parseFloatSafe(value) * 100;
        float rounded = Math.round(result);
        if(Math.abs(rounded - result ) < 0.01){
            return String.valueOf((long) rounded) + "%";
        }
        return  String.format("%.2f", result) + "%";
    }



    /**
     * Null, empty or unparsable text all yield 0, so callers cannot tell a real "0" apart from bad
     * input.
     */
    public static Float parseFloatSafe (String value ){
        float rtn = 0;
        if(! TextUtils.isEmpty(value)){
            try{
                rtn =  Float.parseFloat(value);
            }catch (Exception ea){
            }
        }
        return rtn;
    }

    /**
     * Requires a non-empty array with no null elements, since values[0] seeds the result and each
     * element is unboxed.
     */
    public static MaxMin findRange(Float[] values){
        MaxMin result = new MaxMin(values[0] , values[0]);
        for(float v : values){
            if(result.getMax() <= v ){
                result.setMax(v);
            }
            if(result.getMin() >= v ){
                result.setMin(v);
            }
        }
        return result;
    }

    /**
     * Any exception, such as one from an empty list or an empty row, is swallowed and reported as
     * the range 0 to 0.
     */
    public static  MaxMin findRangeOfRows (List<Float[]> values){

        try{
            MaxMin totalResult = new MaxMin(values.get(0)[0] , values.get(0)[0]);
            for(int i = 0; i < values.size(); i++){
                MaxMin result = findRange(values.get(i));
                if(totalResult.getMax() <= result.getMax()){
                    totalResult.setMax(result.getMax());
                }
                if(totalResult.getMin() >= result.getMin()){
                    totalResult.setMin(result.getMin());
                }
            }
            return totalResult;
        }catch (Exception ea){
        }
        return new MaxMin(0.0f,0.0f);
    }

    public static int parseIntSafe (String value){
        int rtn = 0;
        if(! TextUtils.isEmpty(value)){
            try{
                rtn =  Integer.parseInt(value);
            }catch (Exception ea){
            }
        }
        return rtn;
    }

    public static MaxMin roundToMagnitude(MaxMin range){
        MaxMin result = new MaxMin(0f , 0f);
        // num is the digit count of the integer part minus one, so the minimum rounds down and the
        // maximum rounds up at their leading digit: 37 to 842 gives num 1 and 2, hence 30 to 900.
        int num = ("" + ((int)Math.floor(range.getMin()))).length() - 1 ;
        result.setMin ( (float)(Math.floor( range.getMin() / (float)Math.pow(10, num))) * (float)Math.pow(10, num) );
        num = ("" + ((int)Math.floor(range.getMax()))).length()-1;
        result.setMax( (float)(Math.ceil( range.getMax() / (float)Math.pow(10, num))) * (float)Math.pow(10, num) ) ;
        return result;
    }

    //按数量级/10 取整：最小值向下，最大值向上
    public static MaxMin roundToCoarseMagnitude(MaxMin range){
        MaxMin result;
        // Keeps one more digit than roundToMagnitude: 37 to 842 gives num 0 and 1, hence 37 to
        // 850.
        int num = ("" + ((int)Math.floor(range.getMin()))).length() - 2 ;
        result = new MaxMin(0f , 0f);
        result.setMin ( (float)(Math.floor( range.getMin() / (float)Math.pow(10, num))) * (float)Math.pow(10, num) );
        num = ("" + ((int)Math.floor(range.getMax()))).length() - 2;
        result.setMax( (float)(Math.ceil( range.getMax() / (float)Math.pow(10, num))) * (float)Math.pow(10, num) ) ;
        return result;
    }
}
