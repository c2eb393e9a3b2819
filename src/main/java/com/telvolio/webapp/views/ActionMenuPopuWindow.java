/*
 * Popup menu that lists BottomMenu entries in a ListView, each drawn with its own colour and name.
 * Its width is the screen width divided by size clamped to 3–4, and the list height is fixed from
 * its items when it is built. Item clicks go to whatever listener is passed to onEventCallback;
 * until then, taps on rows do nothing.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.utils.ListViewUtils;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

public class ActionMenuPopuWindow extends PopupWindow {

    private MenuAdapter mAdapter;
    private Context mContext;
    private ListView mListView;


    public ActionMenuPopuWindow(Context context, List<BottomMenu> menus, int size) {
        super(context);

        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.action_bar_menu, null);
        mListView = view.findViewById(R.id.lvActionMenus);

        mAdapter = new MenuAdapter(context, R.layout.action_menu_item, menus);
        mListView.setAdapter(mAdapter);

        // Runs after setAdapter because the height is measured from the adapter's rows; a changed
        // menu list would need this run again.
        ListViewUtils.setListViewHeightBasedOnItems(mListView);

        // Clamps the divisor: size 2 gives screen width / 3, size 5 gives screen width / 4, and 3
        // or 4 are used as they are.
        int aSize = size;
        if (size < 3) {
            aSize = 3;
        } else if (size > 4) {
            aSize = 4;
        }
        setWidth(Utils.screenWidth(context) / aSize);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // A non-null background lets outside touches dismiss the popup together with
        // setOutsideTouchable on older platforms.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popuwindow_style);
        update();
    }

    public void onEventCallback(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    class MenuAdapter extends QuickAdapter<BottomMenu> {
        public MenuAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public MenuAdapter(Context context, int layoutResId, List<BottomMenu> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, BottomMenu item) {
            TextView tvMenuName = helper.getView(R.id.tvMenuName);
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, so each menu colour must be a valid colour string.
            tvMenuName.setTextColor(Color.parseColor(item.getColor()));
            tvMenuName.setText(item.getName());
        }
    }
}
