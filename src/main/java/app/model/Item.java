package app.model;

/**
 * Only title has a getter; subtitle and position are read as public fields.
 */
public class Item {

    public String title;
    public String subtitle;
    public int position;
    public String getTitle() {
        return title;
    }
}
