/*
 * Supplies the pager's pages. Each position gets a new ScrawlView set up with its index, the
 * folder path, the shared paint, the palette and touch indicator, and a bitmap decoded from its
 * file. setPrimaryItem records the page on screen for getCurrentView, and POSITION_NONE makes the
 * pager drop and rebuild every page on notifyDataSetChanged.
 */
package com.example.netvmeet.scrawl;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One ScrawlView per page file. A tap on a page shows or hides the action bar; pages are rebuilt
 * on notifyDataSetChanged, so a saved or clipped file is read again.
 */
public class ScrawlPagerAdapter extends PagerAdapter {

    /**
     * Longest side, in pixels, a decoded page may keep; larger images are sampled down.
     */
    private static final int MAX_SIDE = 4096;
    private final boolean fullScreen;
    private final boolean fromCamera;
    private final String path;
    private final List<String> pageFiles;
    private final Paint paint;
    private final ActionBar actionBar;
    private final ImageView paletteView;
    private final ImageView touchIndicator;
    private ScrawlView currentView;

    public ScrawlPagerAdapter(ViewPager viewPager, boolean fullScreen, boolean fromCamera, String path, String flag,
                              List<String> pageFiles, Paint paint, ActionBar actionBar, ImageView paletteView,
                              ImageView touchIndicator) {
        this.fullScreen = fullScreen;
        this.fromCamera = fromCamera;
        this.path = path;
        this.pageFiles = pageFiles;
        this.paint = paint;
        this.actionBar = actionBar;
        this.paletteView = paletteView;
        this.touchIndicator = touchIndicator;
    }

    public ScrawlView getCurrentView() {
        return currentView;
    }

    @Override
    public int getCount() {
        return pageFiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One Paint is passed to every page, so a change of stroke color or width reaches all of
        // them.
        ScrawlView view = new ScrawlView(container.getContext(), paint);
        view.setIndex(position);
        view.setPathName(path);
        view.setIsFullScreen(fullScreen);
        view.setCurrentPaint(paletteView);
        view.setDrawImg(touchIndicator);
        // A photo page is saved from the view's drawing, which must not carry the watermark.
        if (fromCamera)
            view.setIsWaterMark(false);
        view.setBm(decode(pageFiles.get(position)));
        view.setSingleClick(new ScrawlView.SingleClickListener() {
            @Override
            public void onSingleTap() {
                // Without an action bar, a tap does nothing.
                if (actionBar == null)
                    return;
                if (actionBar.isShowing())
                    actionBar.hide();
                else
                    actionBar.show();
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private static Bitmap decode(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits, e.g. a 10000 px side gives 2
        // (5000), then 4 (2500).
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this for the page in view, so currentView follows swipes.
        currentView = (ScrawlView) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
