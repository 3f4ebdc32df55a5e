package com.orange.vode.fr.vode.model;

/**
 * One entry of the navigation drawer: its title and icon.
 */
public class DrawerItem {
    private String title;
    private int iconResId;

    public DrawerItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
