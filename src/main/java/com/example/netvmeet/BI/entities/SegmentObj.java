/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.example.netvmeet.BI.entities;

public class SegmentObj {
}
