/*
 * Sets a ListView's height to the sum of all its rows, dividers and padding, so that the list is
 * as tall as its full content.
 */
package com.telvolio.webapp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /**
     * 根据所有条目的高度设置ListView的高度
     *
     * @return 是否设置成功(没有adapter时为false)
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int count = adapter.getCount();
        int totalHeight = 0;
        // UNSPECIFIED lets each row report its natural height; every row is built fresh by
        // getView, so the cost grows with the item count.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(unspecified, unspecified);
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows; for example, three 40 px rows, a 1 px divider and no
        // padding give 120 + 2 = 122 px, and an empty adapter gives just the padding.
        totalHeight += listView.getDividerHeight() * Math.max(count - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // With no layout params yet, new ones are created with full width.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }
}
