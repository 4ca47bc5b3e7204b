package app.model;

/**
 * Plain holder; only article has a getter, the rest are public fields.
 */
public class Link {

    public String note;

    public String article;

    public String modified;

    public String created;

    public String getArticle() {
        return article;
    }
}
