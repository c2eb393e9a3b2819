/*
 * Wraps a ViewPager that shows a fixed list of caller-supplied views, one per page. On top of that
 * it offers a choice of page transformers, a configurable page-change duration, and a callback
 * when the user swipes left past the last page. setViews supplies the list and installs the
 * adapter. dispatchTouchEvent records where a touch starts and measures the distance on release,
 * then passes every event on to the pager.
 */
package com.telvolio.webapp.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.telvolio.webapp.banner.transformer.BGAPageTransformer;
import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.banner.transformer.RotatePageTransformer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 引导页的翻页控件：包着一个ViewPager，每页一个View
 */
public class BGABanner extends RelativeLayout {

    public enum TransitionEffect {
        Default, Rotate
    }

    /**
     * 在最后一页继续向左滑动时回调
     */
    public interface OnLastItemTouch {
        void onLastTouch();
    }

    private final ViewPager mViewPager;
    private final int mTouchSlop;
    private List<View> mViews;
    private OnLastItemTouch mOnLastItemTouch;
    private float mDownX;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the platform's minimum drag distance; it is used below so that a small
        // finger movement on the last page does not count as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViews(List<View> views) {
        mViews = views;
        // A new adapter is installed each time, so the pager rebuilds its pages from the new list.
        mViewPager.setAdapter(new PageAdapter());
    }

    public void setOnLastItemTouch(OnLastItemTouch onLastItemTouch) {
        mOnLastItemTouch = onLastItemTouch;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // Any value other than Rotate falls through to the default transformer.
        switch (effect) {
            case Rotate:
                setPageTransformer(new RotatePageTransformer());
                break;
            default:
                setPageTransformer(new DefaultPageTransformer());
                break;
        }
    }

    public void setPageTransformer(BGAPageTransformer transformer) {
        mViewPager.setPageTransformer(true, transformer);
    }

    /**
     * 设置翻页动画时长（毫秒）。ViewPager没有公开其Scroller，只能替换私有字段mScroller。
     */
    public void setPageChangeDuration(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // The replacement Scroller ignores the duration ViewPager asks for and always uses the
            // given one. If the field cannot be found or set, the stack trace is printed and the
            // default duration stays.
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手指在最后一页按下并向左移动超过touchSlop后抬起，即视为滑过最后一页
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Example: with 3 views and page index 2 shown, pressing at x=500 and lifting at
                // x=380 gives a distance of 120, which fires the callback when that exceeds the
                // slop. Moving right gives a negative distance and never fires it.
                if (mOnLastItemTouch != null && mViews != null && mViewPager.getCurrentItem() == mViews.size() - 1
                        && mDownX - ev.getX() > mTouchSlop) {
                    mOnLastItemTouch.onLastTouch();
                }
                break;
        }
        // The event always continues to the pager, so checking for the callback does not interfere
        // with normal swiping.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pages are the caller's own views, added to the pager when instantiated and removed when
     * destroyed. Because a View can have only one parent, each view should appear in the list
     * once.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
