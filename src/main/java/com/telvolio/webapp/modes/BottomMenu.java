/*
 * Read-only holder of one entry's name, colour and URL; the class never assigns these fields, so
 * they stay null unless filled from outside, for example by reflection.
 */
package com.telvolio.webapp.modes;

/**
 * One entry of a popup menu.
 */
public class BottomMenu {

    private String name;
    private String color;
    private String url;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }
}
