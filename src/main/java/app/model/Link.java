package app.model;

/**
 * Plain holder; only title has a getter, the rest are public fields.
 */
public class Link {

    public String id;

    public String title;

    public String subtitle;

    public String url;

    public String getTitle() {
        return title;
    }
}
