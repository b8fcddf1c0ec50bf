/*
 * Pages images in a ViewPager, one ZoomImageView for each entry of sources. sourceType decides how
 * an entry is read: "file" reads it as a file path, and "resource" reads it as a resource id
 * written in decimal text. With any other type the page gets no bitmap. Each page is tagged with
 * its position so that getItemPosition can have notifyDataSetChanged rebuild the page currently
 * shown.
 */
package com.example.netvmeet.baoxiao;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BitmapUtil;
import com.example.netvmeet.views.ZoomImageView;

public class BaoXiaoPagerAdapter extends PagerAdapter {

    private ViewPager viewPager;
    private String[] sources;
    private String sourceType;
    private RelativeLayout overlayLayout;
    private boolean isCanZoom;

    /**
     * This shorter form has no overlay and turns zooming off.
     */
    public BaoXiaoPagerAdapter(ViewPager viewPager, String[] sources, String sourceType) {
        this(viewPager, sources, sourceType, null ,false);
    }



    public BaoXiaoPagerAdapter(ViewPager viewPager, String[] sources, String sourceType,RelativeLayout overlay,boolean isCanZoom) {
        this.viewPager = viewPager;
        this.sources = sources;
        this.sourceType = sourceType;
        this.overlayLayout = overlay;
        this.isCanZoom = isCanZoom;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    @Override
    public int getCount() {
        // A null sources array gives an empty pager instead of failing.
        if(sources==null){
            return 0;
        }
        return sources.length;
    }

    public View createPageView(ViewGroup container, int pos) {
        ZoomImageView childView = new ZoomImageView(container.getContext(), null, this.overlayLayout, this.isCanZoom);
        // The page is added to the container here, and the same view is returned as its key.
        // isViewFromObject depends on that by comparing the two by identity.
        container.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String resId = sources[pos];
        if ("file".equals(sourceType)) {
            // Bitmaps are decoded at a sample size scaled to the screen width and height held in
            // MyApplication.
            childView.setImageBitmap(BitmapUtil.decodeSampledFile(resId, MyApplication.metricsWidth, MyApplication.metricsHeight));
        }
        else if ("resource".equals(sourceType)) {
            // The entry must parse as an int, or Integer.parseInt throws NumberFormatException.
            childView.setImageBitmap(BitmapUtil.decodeSampledResource(container.getContext().getResources(), Integer.parseInt(resId), MyApplication.metricsWidth, MyApplication.metricsHeight));
        }
        childView.setTag(pos);
        return childView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {

        // The cast needs every page view to carry an Integer tag, which createPageView sets. Only
        // the page at the current item returns POSITION_NONE, so notifyDataSetChanged recreates
        // just that page.
        int tag = (Integer) ((View) object).getTag();
        // 此处固定为-2（POSITION_NONE）来应用notifyDatasetChanged方法来刷新
        if (viewPager.getCurrentItem() == tag) {// 此处用标志位标示当前View是否需要刷新
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

}
