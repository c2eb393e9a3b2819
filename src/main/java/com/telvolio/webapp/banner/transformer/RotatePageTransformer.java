/*
 * Tilts each page around the middle of its bottom edge as it scrolls, by up to 15 degrees.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

/**
 * 以页面底边中点为轴旋转翻页
 */
public class RotatePageTransformer extends BGAPageTransformer {

    private static final float MAX_ROTATION = 15.0f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setRotation(0);
        } else {
            view.setPivotX(view.getMeasuredWidth() * 0.5f);
            view.setPivotY(view.getMeasuredHeight());
            // Rotation grows linearly with the offset: a page half off to the left (position -0.5)
            // tilts -7.5 degrees, and pages beyond one page away are reset to 0.
            view.setRotation(MAX_ROTATION * position);
        }
    }
}
