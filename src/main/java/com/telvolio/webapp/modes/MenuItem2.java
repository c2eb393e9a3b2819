/*
 * Describes one menu entry: its URL, name, title, normal and pressed icons, styling strings and an
 * optional list of popup BottomMenu entries. No field has a setter. Primitive fields keep Java
 * defaults when not set, so style is 0, while functionFlag starts at -1 from its initializer.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * One entry of bottom.json or left_menu.json.
 */
public class MenuItem2 {

    private String url;
    private int style;
    private String name;
    private String title;
    private String iconNormal;
    private String iconPress;
    private String btnFunction;
    /**
     * Entries of the popup shown for this item; null when not set.
     */
    private List<BottomMenu> bottomMenu;
    private String rightIcon;
    private String divider;
    private String textSize;
    private String textLocation;
    // A left-menu row without "functionFlag" opens its url (0 would mean share).
    private int functionFlag = -1;

    public String getUrl() {
        return url;
    }

    public int getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public List<BottomMenu> getBottomMenu() {
        return bottomMenu;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getDivider() {
        return divider;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public int getFunctionFlag() {
        return functionFlag;
    }
}
