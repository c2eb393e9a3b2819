/*
 * View holder for list rows. It inflates a row layout once, stores itself in the row's tag, and
 * caches child views by id, so a lookup hits the cache on later calls. QuickAdapter gets one
 * through get on every getView call.
 */
package com.telvolio.webapp.adapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表项的ViewHolder，缓存findViewById的结果
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<View>();
    final View convertView;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A null convertView means there is no recycled row, so a new one is inflated. Otherwise
        // the helper stored in the recycled row's tag is reused, which requires every recycled row
        // to have been created here.
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        return (BaseAdapterHelper) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast to T is unchecked, so asking for the wrong view type fails with a
        // ClassCastException at the caller.
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }
}
