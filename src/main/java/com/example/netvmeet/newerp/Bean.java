/*
 * Empty class with no fields or methods.
 */
package com.example.netvmeet.newerp;

public class Bean {

}
