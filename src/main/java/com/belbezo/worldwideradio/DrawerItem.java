/*
 * Holds the data for one drawer row; the constructor used decides its kind: a title makes a
 * section heading, a name with an icon makes an entry, and the boolean form makes a header. The
 * title and header constructors chain to the entry one with a null name and icon 0.
 */
package com.belbezo.worldwideradio;

public class DrawerItem {

    String name = "";
    int iconResId = 0;
    String title = null;
    boolean header = false;

    public DrawerItem(String title) {
        this(null, 0);
        this.title = title;
    }

    public DrawerItem(String name, int resId) {
        this.name = name;
        this.iconResId = resId;
    }
    
    public DrawerItem(boolean header) {
        this(null, 0);
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
    
    public boolean isHeader() {
        return header;
    }
}
