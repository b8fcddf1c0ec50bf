/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.netvmeet.car.adapter;

public class Type {
}
