package com.ixsanor.truckmandi;

/**
 * One row of a navigation drawer list. The drawer adapters inflate the whole drawer for it.
 */
public class DrawerItem {

    private final boolean showMenu;

    public DrawerItem(boolean showMenu) {
        this.showMenu = showMenu;
    }
}
