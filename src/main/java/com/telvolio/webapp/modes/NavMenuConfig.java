package com.telvolio.webapp.modes;

import java.util.List;

/**
 * Navigation menu read from nav_menu.json.
 */
public class NavMenuConfig {

    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    /**
     * An entry of the nav menu: 100 = share, 200 = scan. Shown by ActionMenuPopuWindow as a BottomMenu.
     */
    public static class NavigtionMenu extends BottomMenu {

        private int id;

        public int getId() {
            return id;
        }
    }
}
