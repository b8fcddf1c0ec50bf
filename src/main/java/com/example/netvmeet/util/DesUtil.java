/*
 * Declares an empty class with no members.
 */
package com.example.netvmeet.util;

public class DesUtil {
}
