/*
 * Collects province outlines in insertion order and widens their shared bounds as each one is
 * added, so a view can fit the whole map. The same list order is used for drawing and for tap
 * hit-testing.
 */
package com.example.netvmeet.BIDemo.map;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Province outlines of the map, each with its name and fill color, plus their common bounds.
 */
public class MyMap {

    public static class Province {
        public final String name;
        public final Path path;
        /**
         * Light grey until a color scheme assigns the province a color.
         */
        public int color = 0xffdddddd;

        public Province(String name, Path path) {
            this.name = name;
            this.path = path;
        }
    }

    private final List<Province> provinces = new ArrayList<>();
    private final RectF bounds = new RectF();

    public void addProvince(Province province) {
        RectF r = new RectF();
        province.path.computeBounds(r, true);
        // The first outline's bounds become the map bounds; each later outline widens them.
        if (provinces.isEmpty()) {
            bounds.set(r);
        } else {
            bounds.union(r);
        }
        provinces.add(province);
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public RectF getBounds() {
        return bounds;
    }
}
