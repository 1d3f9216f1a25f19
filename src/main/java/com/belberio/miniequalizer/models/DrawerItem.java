package com.belberio.miniequalizer.models;

/**
 * <b>DrawerItem</b> is a row of the navigation drawer: an icon and a title, both resource ids.
 */
public class DrawerItem {
    private final int mIconId;
    private final int mTitle;

    public DrawerItem(int iconId, int title) {
        mIconId = iconId;
        mTitle = title;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getTitle() {
        return mTitle;
    }
}
