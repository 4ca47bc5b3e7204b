package app.model;

import java.util.List;

/**
 * Plain data holder; fileUrls stays null until a list is assigned.
 */
public class Article2 {

    public String titre;

    public String caption;


    public String fileUrl;

    public String description;

    public String fileId;

    public int type;

    public boolean downloaded;

    public List<String> fileUrls;

    public String code;
}
