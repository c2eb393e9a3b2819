/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the "bundle" extra, starting
 * at the given index, with a "current/total" counter at the bottom. Each page is an ImageView that
 * Glide fills from its URL when the pager instantiates it, and the view is removed when the pager
 * destroys that page.
 */
package com.telvolio.webapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看网页中的全部图片：extra "bundle" 中的 "list_image"，从 "index" 开始
 */
public class ViewPagerActivity extends BaseActivity {

    @Override
    public void initView() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        List<String> list = bundle != null ? bundle.getStringArrayList("list_image") : null;
        // A missing bundle or list becomes an empty list, so the adapter reports zero pages
        // instead of failing on null.
        final List<String> images = list != null ? list : new ArrayList<String>();
        // Without a bundle the gallery starts at the first page, and getInt also returns 0 when
        // the key is absent.
        int index = bundle != null ? bundle.getInt("index") : 0;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ViewPagerActivity.this);
                Glide.with(ViewPagerActivity.this).load(images.get(position)).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: selecting position 2 of 5 images shows "3/5".
                counter.setText((position + 1) + "/" + images.size());
            }
        });
        pager.setCurrentItem(index);
        // The counter is set here from the pager's current item so it is filled before any swipe;
        // an empty list leaves it blank instead of showing "1/0".
        counter.setText(images.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + images.size());
        root.addView(pager);
        // The counter is added after the pager, so FrameLayout draws it on top, centered along the
        // bottom edge.
        root.addView(counter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
