/*
 * Builds backgrounds, icons and text colours where the pressed and selected states share one look
 * and every other state uses the normal one. Each builder lists the pressed and selected specs
 * before the empty spec. StateListDrawable and ColorStateList use the first spec that matches the
 * view's current states, and the empty spec matches any state.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * 生成一般/按下(或选中)两种状态的背景、图标和文字颜色
 */
public class SelectorUtils {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    /**
     * The empty spec matches every state set, so it must stay last in every list built here.
     */
    private static final int[] NORMAL = {};

    public static Drawable generatorDrawableState(int normalColor, int pressColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(pressColor));
        drawable.addState(SELECTED, new ColorDrawable(pressColor));
        drawable.addState(NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * @param iconNormalName 一般状态的mipmap名称
     * @param iconPressName  按下/选中状态的mipmap名称
     */
    public static Drawable generatorDrawableState(Context context, String iconNormalName, String iconPressName) {
        StateListDrawable drawable = new StateListDrawable();
        // An id of 0 is treated as no icon, and the states for that icon are left out; with no
        // normal icon, an idle view has no drawable.
        int pressId = ResourcesUtil.getMipmapId(context, iconPressName);
        int normalId = ResourcesUtil.getMipmapId(context, iconNormalName);
        if (pressId != 0) {
            // The icon is fetched twice so that the pressed and selected states each get their own
            // Drawable instance.
            drawable.addState(PRESSED, ContextCompat.getDrawable(context, pressId));
            drawable.addState(SELECTED, ContextCompat.getDrawable(context, pressId));
        }
        if (normalId != 0) {
            drawable.addState(NORMAL, ContextCompat.getDrawable(context, normalId));
        }
        return drawable;
    }

    public static ColorStateList createColorStateList(int normal, int pressed) {
        // Rows pair with colours by index. With normal gray and pressed blue, a pressed or
        // selected view is blue and any other view is gray.
        return new ColorStateList(new int[][]{PRESSED, SELECTED, NORMAL}, new int[]{pressed, pressed, normal});
    }
}
