/*
 * Pairs a numeric domain id with a code; ArticleIndexer indexes the id.
 */
package app.model;

public class Domain {


    public int id;
    public String code;
}
