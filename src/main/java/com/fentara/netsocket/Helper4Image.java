/*
 * Builds one square collage bitmap from a set of source images by turning each image into a 100 by
 * 100 tile and placing the tiles on a fixed grid. The array overload scales each image to fit with
 * its aspect ratio kept, while the list overload stretches each image to a square; placement is
 * otherwise the same in both. Both share the same canvas sizes, background color and hand-coded
 * positions for one to nine tiles. Neither method keeps any state between calls.
 */
package com.fentara.netsocket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

public class Helper4Image {

    /**
     * Returns a new 200 or 300 pixel square bitmap; the source bitmaps are only read, drawn from
     * through a scaled copy.
     */
    public static Bitmap makeCollage(Bitmap[] bitmaps) {
        // Tile side length; every grid position below is a multiple of 50, half a tile, so partial
        // rows can be centered.
        final int w = 100;
        final Bitmap[] icons = new Bitmap[bitmaps.length];

        // Scale each image, keeping its aspect ratio, and center it in a w x w tile
        for (int i = 0; i < bitmaps.length; i++) {

            Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Bitmap smallerOne = bitmaps[i];
            int width = smallerOne.getWidth();
            int height = smallerOne.getHeight();

            // Subtracting 6 leaves 3 pixels of margin on each side; the longer side becomes 94 and
            // the shorter side is scaled with integer division, so a 200x100 image gives 94x47.
            int newWidth = w - 6;
            int newHeight = w - 6;
            if (width > height) {
                newHeight = height * newWidth / width;
            } else if (height > width) {
                newWidth = width * newHeight / height;
            } else {
                // Both values are already 94 here, so a square source fills the 94x94 area.
                newWidth = newHeight;
            }

            Bitmap smallReSizeImage = Bitmap.createScaledBitmap(bitmaps[i],
                    newWidth, newHeight, true);

            // Centers the scaled image in the tile; for 94x47 this gives left (100-94)/2 = 3 and
            // top (100-47)/2 = 26, so the rest of the tile stays transparent.
            int posLeft = (w - newWidth) / 2;
            int posTop = (w - newHeight) / 2;

            canvas.drawBitmap(smallReSizeImage, posLeft, posTop, null);

            icons[i] = bitmap;
        }

        // Up to four tiles fit a 2x2 grid of 200 pixels; five or more need a 3x3 grid of 300. An
        // empty input still yields a 200 square with only the background.
        int size = 200;
        if (icons.length > 4) {
            size = 300;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);

        Canvas collage = new Canvas(resultBitmap);
        // The background shows through the transparent tile margins and any unused grid cells.
        collage.drawColor(Color
                .parseColor("#dadee1"));

        // Rows that hold fewer tiles than the grid width are shifted by 50, half a tile, to center
        // them; for example, with three tiles the single top tile starts at x 50 above the two
        // below.
        if (icons.length == 1) {
            collage.drawBitmap(icons[0], 50, 50, null);
        } else if (icons.length == 2) {
            collage.drawBitmap(icons[0], 0, 50, null);
            collage.drawBitmap(icons[1], 100, 50, null);
        } else if (icons.length == 3) {
            collage.drawBitmap(icons[0], 50, 0, null);
            collage.drawBitmap(icons[1], 0, 100, null);
            collage.drawBitmap(icons[2], 100, 100, null);
        } else if (icons.length == 4) {
            collage.drawBitmap(icons[0], 0, 0, null);
            collage.drawBitmap(icons[1], 100, 0, null);
            collage.drawBitmap(icons[2], 0, 100, null);
            collage.drawBitmap(icons[3], 100, 100, null);
        } else if (icons.length == 5) {
            collage.drawBitmap(icons[0], 50, 50, null);
            collage.drawBitmap(icons[1], 150, 50, null);
            collage.drawBitmap(icons[2], 0, 150, null);
            collage.drawBitmap(icons[3], 100, 150, null);
            collage.drawBitmap(icons[4], 200, 150, null);
        } else if (icons.length == 6) {
            collage.drawBitmap(icons[0], 0, 50, null);
            collage.drawBitmap(icons[1], 100, 50, null);
            collage.drawBitmap(icons[2], 200, 50, null);

            collage.drawBitmap(icons[3], 0, 150, null);
            collage.drawBitmap(icons[4], 100, 150, null);
            collage.drawBitmap(icons[5], 200, 150, null);
        } else if (icons.length == 7) {
            collage.drawBitmap(icons[0], 100, 0, null);

            collage.drawBitmap(icons[1], 0, 100, null);
            collage.drawBitmap(icons[2], 100, 100, null);
            collage.drawBitmap(icons[3], 200, 100, null);

            collage.drawBitmap(icons[4], 0, 200, null);
            collage.drawBitmap(icons[5], 100, 200, null);
            collage.drawBitmap(icons[6], 200, 200, null);
        } else if (icons.length == 8) {
            collage.drawBitmap(icons[0], 50, 0, null);
            collage.drawBitmap(icons[1], 150, 0, null);

            collage.drawBitmap(icons[2], 0, 100, null);
            collage.drawBitmap(icons[3], 100, 100, null);
            collage.drawBitmap(icons[4], 200, 100, null);

            collage.drawBitmap(icons[5], 0, 200, null);
            collage.drawBitmap(icons[6], 100, 200, null);
            collage.drawBitmap(icons[7], 200, 200, null);
        } else if (icons.length >= 9) {
            collage.drawBitmap(icons[0], 0, 0, null);
            collage.drawBitmap(icons[1], 100, 0, null);
            collage.drawBitmap(icons[2], 200, 0, null);

            collage.drawBitmap(icons[3], 0, 100, null);
            collage.drawBitmap(icons[4], 100, 100, null);
            collage.drawBitmap(icons[5], 200, 100, null);

            collage.drawBitmap(icons[6], 0, 200, null);
            collage.drawBitmap(icons[7], 100, 200, null);
            collage.drawBitmap(icons[8], 200, 200, null);


        }
        collage.save(Canvas.ALL_SAVE_FLAG);
        collage.restore();

        return resultBitmap;
    }


    /**
     * Same grid layout as the array overload, but the image's aspect ratio is not kept.
     */
    public static Bitmap makeCollage(ArrayList<Bitmap> bitmaps) {
        final int w = 100;
        final Bitmap[] icons = new Bitmap[bitmaps.size()];

        // Stretch each image to a square with a 3px margin inside a w x w tile
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Both sides are forced to 94, so a 200x100 source is scaled to 0.47 of its width and
            // 0.94 of its height, and every tile has the same 3 pixel margin.
            Bitmap smallReSizeImage = Bitmap.createScaledBitmap(bitmaps.get(i), w - 6, w - 6, true);
            canvas.drawBitmap(smallReSizeImage, 3, 3, null);
            icons[i] = bitmap;
        }

        // Canvas size follows the same rule as the array overload: 200 for up to four tiles,
        // otherwise 300.
        int size = 200;
        if (icons.length > 4) {
            size = 300;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);

        Canvas collage = new Canvas(resultBitmap);
        collage.drawColor(Color
                .parseColor("#dadee1"));

        if (icons.length == 1) {
            collage.drawBitmap(icons[0], 50, 50, null);
        } else if (icons.length == 2) {
            collage.drawBitmap(icons[0], 0, 50, null);
            collage.drawBitmap(icons[1], 100, 50, null);
        } else if (icons.length == 3) {
            collage.drawBitmap(icons[0], 50, 0, null);
            collage.drawBitmap(icons[1], 0, 100, null);
            collage.drawBitmap(icons[2], 100, 100, null);
        } else if (icons.length == 4) {
            collage.drawBitmap(icons[0], 0, 0, null);
            collage.drawBitmap(icons[1], 100, 0, null);
            collage.drawBitmap(icons[2], 0, 100, null);
            collage.drawBitmap(icons[3], 100, 100, null);
        } else if (icons.length == 5) {
            collage.drawBitmap(icons[0], 50, 50, null);
            collage.drawBitmap(icons[1], 150, 50, null);
            collage.drawBitmap(icons[2], 0, 150, null);
            collage.drawBitmap(icons[3], 100, 150, null);
            collage.drawBitmap(icons[4], 200, 150, null);
        } else if (icons.length == 6) {
            collage.drawBitmap(icons[0], 0, 50, null);
            collage.drawBitmap(icons[1], 100, 50, null);
            collage.drawBitmap(icons[2], 200, 50, null);

            collage.drawBitmap(icons[3], 0, 150, null);
            collage.drawBitmap(icons[4], 100, 150, null);
            collage.drawBitmap(icons[5], 200, 150, null);
        } else if (icons.length == 7) {
            collage.drawBitmap(icons[0], 100, 0, null);

            collage.drawBitmap(icons[1], 0, 100, null);
            collage.drawBitmap(icons[2], 100, 100, null);
            collage.drawBitmap(icons[3], 200, 100, null);

            collage.drawBitmap(icons[4], 0, 200, null);
            collage.drawBitmap(icons[5], 100, 200, null);
            collage.drawBitmap(icons[6], 200, 200, null);
        } else if (icons.length == 8) {
            collage.drawBitmap(icons[0], 50, 0, null);
            collage.drawBitmap(icons[1], 150, 0, null);

            collage.drawBitmap(icons[2], 0, 100, null);
            collage.drawBitmap(icons[3], 100, 100, null);
            collage.drawBitmap(icons[4], 200, 100, null);

            collage.drawBitmap(icons[5], 0, 200, null);
            collage.drawBitmap(icons[6], 100, 200, null);
            collage.drawBitmap(icons[7], 200, 200, null);
        } else if (icons.length >= 9) {
            collage.drawBitmap(icons[0], 0, 0, null);
            collage.drawBitmap(icons[1], 100, 0, null);
            collage.drawBitmap(icons[2], 200, 0, null);

            collage.drawBitmap(icons[3], 0, 100, null);
            collage.drawBitmap(icons[4], 100, 100, null);
            collage.drawBitmap(icons[5], 200, 100, null);

            collage.drawBitmap(icons[6], 0, 200, null);
            collage.drawBitmap(icons[7], 100, 200, null);
            collage.drawBitmap(icons[8], 200, 200, null);


        }
        collage.save(Canvas.ALL_SAVE_FLAG);
        collage.restore();

        // The caller receives a newly allocated ARGB_8888 bitmap, separate from the per-tile
        // bitmaps built above.
        return resultBitmap;
    }


}
