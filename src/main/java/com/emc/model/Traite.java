/*
 * A treatise with public fields; only id has a getter, and the article display reads libelle for
 * analytics and its lists.
 */
package com.emc.model;

/**
 * A treatise row of the content database (TraiteDao2.mapRow fills the fields in column order).
 */
public class Traite {

    public String price;

    public String id;

    public String libelle;

    public String issn;

    public String langue;

    public String description;

    public String texte_marketing;

    public String getId() {
        return id;
    }
}
