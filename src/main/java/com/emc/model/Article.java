/*
 * Holds one article's strings and flags in public fields, with a getter and a setter for each that
 * read and write the same fields. Callers may use either way; nothing here checks or derives a
 * value.
 */
package com.emc.model;

/**
 * An article row of the content database (ArticleDao.readArticle fills the fields).
 */
public class Article {

    /**
     * The article display uses this as the name of the article's data folder and as the key for
     * its media items and outline.
     */
    public String id;

    public String codeProduit;

    /**
     * Goes into the analytics screen path and is passed to the video and complement list adapters.
     */
    public String titre;

    public String sousTitre;

    public String codeFascicule;

    public String annee;

    public String auteurs;

    public String resumeHTML;

    public String indexedResume;

    public String idChapitre;

    /**
     * The four flags default to false until they are set.
     */
    public boolean hasIcono;

    public boolean hasVideo;

    public boolean hasComplement;

    public boolean hasArchived;

    /**
     * Stored and returned as given; no range is kept here.
     */
    public int positon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getSousTitre() {
        return sousTitre;
    }

    public void setSousTitre(String sousTitre) {
        this.sousTitre = sousTitre;
    }

    public String getCodeFascicule() {
        return codeFascicule;
    }

    public void setCodeFascicule(String codeFascicule) {
        this.codeFascicule = codeFascicule;
    }

    public String getAnnee() {
        return annee;
    }

    public void setAnnee(String annee) {
        this.annee = annee;
    }

    public String getAuteurs() {
        return auteurs;
    }

    public void setAuteurs(String auteurs) {
        this.auteurs = auteurs;
    }

    public String getResumeHTML() {
        return resumeHTML;
    }

    public void setResumeHTML(String resumeHTML) {
        this.resumeHTML = resumeHTML;
    }

    public String getIndexedResume() {
        return indexedResume;
    }

    public void setIndexedResume(String indexedResume) {
        this.indexedResume = indexedResume;
    }

    public String getIdChapitre() {
        return idChapitre;
    }

    public void setIdChapitre(String idChapitre) {
        this.idChapitre = idChapitre;
    }

    public boolean isHasIcono() {
        return hasIcono;
    }

    public void setHasIcono(boolean hasIcono) {
        this.hasIcono = hasIcono;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean isHasComplement() {
        return hasComplement;
    }

    public void setHasComplement(boolean hasComplement) {
        this.hasComplement = hasComplement;
    }

    public boolean isHasArchived() {
        return hasArchived;
    }

    public void setHasArchived(boolean hasArchived) {
        this.hasArchived = hasArchived;
    }

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }
}
