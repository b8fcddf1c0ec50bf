/*
 * Declares an empty class with no fields or methods.
 */
package com.example.netvmeet.BInew.Tools;

public class BIConstant {
}
