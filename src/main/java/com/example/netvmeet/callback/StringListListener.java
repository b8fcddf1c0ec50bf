/*
 * Callback delivering a list of Strings; the parameter is named files.
 */
package com.example.netvmeet.callback;

import java.util.ArrayList;

public interface StringListListener {
    void onStrings(ArrayList<String> files);
}
