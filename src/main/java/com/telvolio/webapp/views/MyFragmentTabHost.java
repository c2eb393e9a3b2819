package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 底部tabs。每个tab的fragment以tab的tag添加，参数为addTab传入的Bundle；
 * 切换tab时detach旧的、attach新的，外部的OnTabChangeListener在切换后仍被调用。
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page container (realtabcontent) lies outside this bar, before it in the layout, while
     * FragmentTabHost looks for it among its own children. A hidden view of the same id satisfies
     * that look-up; the fragments still go to the first view of that id in the activity.
     */
    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        FrameLayout placeholder = new FrameLayout(context);
        placeholder.setId(containerId);
        addView(placeholder, new LayoutParams(0, 0));
        super.setup(context, manager, containerId);
    }
}
