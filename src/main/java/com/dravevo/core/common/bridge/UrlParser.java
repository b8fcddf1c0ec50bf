/*
 * Pulls the method name, handler name and argument text out of bridge URLs by stripping known
 * prefixes and splitting on "/".
 */
package com.dravevo.core.common.bridge;

public class UrlParser {
    //javascript:EnterBridge.getLocalStorage(JSON.stringify({'data':1}));
    public static String extractMethodName(String webUrl) {
        String temp = webUrl.replace("javascript:EnterBridge.", "");
        // The greedy pattern drops everything from the first "(" to the last ");", so the sample
        // above yields "getLocalStorage".
        temp = temp.replaceAll("\\(.*\\);", "");
        return temp;
    }

    public static String extractArguments(String webUrl) {
        String temp;
        // Queue-fetch URLs return everything after the prefix, unsplit.
        if (webUrl.startsWith("http://www.bridge.example/return/_fetchQueue/")) {
            temp = webUrl.replace("http://www.bridge.example/return/_fetchQueue/", "");
            return temp;
        }
        temp = webUrl.replace("http://www.bridge.example/return/", "");
        String[] tempArray = temp.split("/");
        // With fewer than two segments there are no arguments and null is returned.
        if (tempArray.length >= 2) {
            StringBuffer sb = new StringBuffer();
            // Segments after the first, joined by "/": "handler/a/b" gives "a/b".
            for (int i = 1; tempArray.length > i; i++) {
                sb.append(i > 1 ? "/" : "").append(tempArray[i]);
            }
            temp = sb.toString();
            return temp;
        }
        return null;
    }

    public static String extractHandlerName(String webUrl) {
        String temp = webUrl.replace("http://www.bridge.example/return/", "");
        String[] tempArray = temp.split("/");
        // If nothing but slashes remains, split returns an empty array and the result is null.
        if (tempArray.length >= 1) {
            temp = tempArray[0];
            return temp;
        }
        return null;
    }
}
