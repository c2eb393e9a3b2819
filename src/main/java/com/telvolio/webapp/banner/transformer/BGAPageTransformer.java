package com.telvolio.webapp.banner.transformer;

import android.support.v4.view.ViewPager;

/**
 * BGABanner翻页动画的基类
 */
public abstract class BGAPageTransformer implements ViewPager.PageTransformer {
}
