/*
 * Top-level menu settings: the list of entries plus sizes, colours and the default selected index,
 * all read-only. Sizes and colours are kept as strings for the caller to convert, and defIndex is
 * 0 when not set because it is a primitive int.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * Menu configuration read from bottom.json and left_menu.json.
 */
public class Menus2 {

    private List<MenuItem2> items;
    private String viewHeight;
    private int defIndex;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String textNormalColor;
    private String textPressColor;

    public List<MenuItem2> getItems() {
        return items;
    }

    public String getViewHeight() {
        return viewHeight;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }
}
