/*
 * Declares an empty public class named PackageName in the root package.
 */
package com.example.netvmeet;

public class PackageName {
}
