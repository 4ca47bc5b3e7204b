/*
 * Holds one menu entry's title, icon, id and selected flag; the no-argument constructor leaves
 * title and icon null, id at -1 and selected false.
 */
package app.ui;

import android.graphics.drawable.Drawable;

public class MenuItem {

    public String title;
    public Drawable icon;
    public int id = -1;
    public boolean selected;

    public MenuItem(){

        title = null;

        icon = null;

        id = -1;
    }

    public MenuItem(int id, String title, Drawable icon, boolean selected) {

        this.title = title;

        this.icon = icon;

        this.id = id;

        this.selected = selected;
    }

}
