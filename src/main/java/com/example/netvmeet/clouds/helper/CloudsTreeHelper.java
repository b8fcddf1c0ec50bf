/*
 * Declares CloudsTreeHelper, a class with no fields or methods.
 */
package com.example.netvmeet.clouds.helper;

public class CloudsTreeHelper {
}
