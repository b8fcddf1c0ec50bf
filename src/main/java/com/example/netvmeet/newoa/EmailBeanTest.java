/*
 * Declares an empty public class that has no fields or methods.
 */
package com.example.netvmeet.newoa;

public class EmailBeanTest {

}
