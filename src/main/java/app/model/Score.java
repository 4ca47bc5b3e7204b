/*
 * Holds a link code, an article id, a title and two integer plan ids, idPlan and idPlanParent.
 * Each has both public fields and getters and setters, so either route changes the same value.
 */
package app.model;

/**
 * Holds idPlanParent and idPlan, each set on its own; nothing here keeps idPlan in step with idPlanParent.
 */
public class Score {

    public String codeLien;

    public String idArticle;

    public String titre;


    /**
     * Stays 0 until setIdPlanParent runs, so 0 cannot be told apart from unset.
     */
    public int idPlanParent;

    public String getCodeLien() {
        return codeLien;
    }

    public String getIdArticle() {
        return idArticle;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public int getIdPlanParent() {
        return idPlanParent;
    }

    public String getTitre() {
        return titre;
    }

    public void setCodeLien(String codeLien) {
        this.codeLien = codeLien;
    }

    public void setIdArticle(String idArticle) {
        this.idArticle = idArticle;
    }

    public int getIdPlan() {
        return idPlan;
    }

    public void setIdPlan(int idPlan) {
        this.idPlan = idPlan;
    }

    /**
     * Declared below its accessors. Like idPlanParent, it defaults to 0 until setIdPlan is called.
     */
    public int idPlan;

    public void setIdPlanParent(int s) {
        this.idPlanParent = s;
    }

}
