/*
 * Holds a bookmarked item's id, title, subtitle, url and two display flags, enabled and selected.
 * Identity rests on id alone: equals and hashCode both use it. Two bookmarks with the same id but
 * different titles therefore count as one in sets and list lookups. Changing id after adding a
 * bookmark to a hash set makes it unfindable there.
 */
package app.model;

public class Bookmark {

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


    public String getSubtitle() {
        return subtitle;
    }


    public String getTitle() {
        return title;
    }


    public String getId() {
        return id;
    }


    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj instanceof Bookmark) {
            Bookmark bookmark = (Bookmark) obj;
            // id must be set before equals or hashCode runs; a null id here throws
            // NullPointerException.
            result = id.equals(bookmark.id);
        }
        return result;
    }


    public boolean isSelected() {
        return selected;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }


    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
