/*
 * Holds a listed item's id, title, subtitle, url and enabled and selected flags. Unlike Bookmark
 * and Favorite, it keeps Object's equals and hashCode. Two entries with the same id therefore stay
 * distinct in sets and lookups.
 */
package app.model;

public class Entry {

    public String id;

    public String title;

    public String subtitle;


    public String url;


    public boolean enabled;

    public boolean selected;


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }


    public String getTitle() {
        return title;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setId(String defaultId) {
        this.id = defaultId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
