package app.model;

import java.util.List;

/**
 * Plain data holder; keywords stays null until a list is assigned.
 */
public class Article2 {

    public String reference;

    public String title;


    public String subtitle;

    public String description;

    public String author;

    public int year;

    public boolean published;

    public List<String> keywords;

    public String summary;
}
