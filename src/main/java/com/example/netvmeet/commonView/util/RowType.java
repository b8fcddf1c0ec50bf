/*
 * Declares an empty class with no fields or methods.
 */
package com.example.netvmeet.commonView.util;

public class RowType {
}
