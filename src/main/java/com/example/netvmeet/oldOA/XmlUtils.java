/*
 * An empty class with no fields, methods or state.
 */
package com.example.netvmeet.oldOA;

public class XmlUtils {

}
