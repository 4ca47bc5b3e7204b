/*
 * Plain holder with public fields and matching getters; FicheTraiteActivity builds its tree by
 * fetching root chapters for a treatise and then, for each, the rows whose parent is that
 * chapter's id.
 */
package app.model;

/**
 * A chapter row of the content database (ChapitreDao.readChapitre fills it): its id, its parent
 * chapter, its treatise and its label.
 */
public class CategoryItem {

    public String id;

    public String parentId;

    public String traiteId;

    public String label;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTraiteId() {
        return traiteId;
    }

    public String getLabel() {
        return label;
    }
}
