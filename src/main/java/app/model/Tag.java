/*
 * Wraps a single string value given at construction.
 */
package app.model;

public class Tag {

    public String value;

    public Tag(String value) {
        this.value = value;
    }
}
