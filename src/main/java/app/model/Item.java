package app.model;

/**
 * Only article has a getter; created and rating are read as public fields.
 */
public class Item {

    public String article;
    public String created;
    public int rating;
    public String getArticle() {
        return article;
    }
}
