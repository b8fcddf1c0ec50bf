/*
 * Declares an empty public class in the image tools package, with no members.
 */
package com.example.netvmeet.imgTools;

public class FileTools {
}
