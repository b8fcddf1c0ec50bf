/*
 * Configures Glide at startup by replacing its memory cache with an LRU cache half the size Glide
 * would pick for this device; registerComponents adds nothing.
 */
package com.example.ImageHelperUtil.GlideModule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class MyCachingGlideModule implements GlideModule {
    @Override public void applyOptions(Context context, GlideBuilder builder) {
        // Use half of the default memory cache size
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        float MEMORY_CACHE_NEW_PERCENTAGE = 0.5f;
        // Truncating cast: a default of 24,000,000 bytes yields 12,000,000, and fractions round
        // down.
        int customMemoryCacheSize = (int) (MEMORY_CACHE_NEW_PERCENTAGE * defaultMemoryCacheSize);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));

    }

    @Override public void registerComponents(Context context, Glide glide) {
    }
}
