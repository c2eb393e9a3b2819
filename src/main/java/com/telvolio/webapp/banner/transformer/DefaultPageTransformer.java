/*
 * Page transformer that changes nothing, so pages slide with ViewPager's standard motion.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

/**
 * 普通平移翻页，不做额外变换
 */
public class DefaultPageTransformer extends BGAPageTransformer {

    @Override
    public void transformPage(View view, float position) {
    }
}
