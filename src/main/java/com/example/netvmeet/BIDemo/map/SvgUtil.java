package com.example.netvmeet.BIDemo.map;

import android.content.Context;
import android.support.v4.graphics.PathParser;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Loads the province outlines from the SVG asset MAP_ASSET: every path element with a "d"
 * attribute, named by its "title" (else "id") attribute.
 */
public class SvgUtil {
    private static final String MAP_ASSET = "china.svg";
    private final Context context;

    public SvgUtil(Context context) {
        this.context = context;
    }

    /** An absent or unreadable asset gives an empty map. */
    public MyMap loadMap() {
        MyMap map = new MyMap();
        try (InputStream in = context.getAssets().open(MAP_ASSET)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG || !"path".equals(parser.getName())) {
                    continue;
                }
                String d = parser.getAttributeValue(null, "d");
                String name = parser.getAttributeValue(null, "title");
                if (name == null) {
                    name = parser.getAttributeValue(null, "id");
                }
                if (d != null) {
                    map.addProvince(new MyMap.Province(name, PathParser.createPathFromPathData(d)));
                }
            }
        } catch (Exception e) {
            Log.w("SvgUtil", "map asset " + MAP_ASSET + " not loaded", e);
        }
        return map;
    }
}
