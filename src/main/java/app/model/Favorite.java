/*
 * Holds a favourite item's id, title, subtitle, url and an enabled flag. Identity rests on id
 * alone: equals and hashCode both use it. Favorites that share an id are equal whatever their
 * other fields hold. Do not change id while a favorite sits in a hash-based collection.
 */
package app.model;

public class Favorite {

    public String id;

    public String title;

    public String subtitle;

    public String url;

    public boolean enabled;


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public String getUrl() {
        return url;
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
        if (obj instanceof Favorite) {
            Favorite bookmark = (Favorite) obj;
            // Only another Favorite can be equal, never a Bookmark with the same id. id must be
            // non-null, or this line throws NullPointerException.
            result = id.equals(bookmark.id);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }


    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


}
