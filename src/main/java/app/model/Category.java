/*
 * Pairs a numeric category id with a text label.
 */
package app.model;

public class Category {

    public int id;
    public String label;
}
