/*
 * Holds four String fields describing an update check and gives them value semantics. toString
 * renders them as an ampersand-joined key=value string, and equals compares all four fields
 * null-safely through fieldEquals. Every field is public and mutable, so setters and direct writes
 * both change what equals and toString see.
 */
package com.garvirio.corelib.model;

/**
 * The class model representing the update information.
 *
 */
public class CLModelUpdateInfo {

    public String has_update;

    public String last_version;

    public String last_version_url;

    public String bloquant;

    /**
     * Stores each argument unchanged, with no null or format checks.
     */
    public CLModelUpdateInfo(String has_update, String last_version, String last_version_url, String bloquant) {
        this.has_update = has_update;
        this.last_version = last_version;
        this.last_version_url = last_version_url;
        this.bloquant = bloquant;
    }

    public String getBloquant() {
        return bloquant;
    }

    public String getHas_update() {
        return has_update;
    }

    public String getLast_version() {
        return last_version;
    }

    public String getLast_version_url() {
        return last_version_url;
    }

    public void setBloquant(String bloquant) {
        this.bloquant = bloquant;
    }

    public void setHas_update(String has_update) {
        this.has_update = has_update;
    }

    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }

    public void setLast_version_url(String last_version_url) {
        this.last_version_url = last_version_url;
    }

    @Override
    public String toString() {
        // Null fields print as empty values, so a null field and an empty string look the same
        // here; bloquant comes before last_version_url, unlike the constructor order. Example:
        // has_update "1" with the rest null gives
        // has_update=1&last_version=&bloquant=&last_version_url=.
        return "has_update=" + (this.has_update != null ? this.has_update : "" ) +
                "&last_version=" + (this.last_version != null ? this.last_version : "") +
                "&bloquant=" + (this.bloquant != null ? this.bloquant : "") +
                "&last_version_url=" + (this.last_version_url != null ? this.last_version_url : "");
    }

    @Override
    public boolean equals(Object object) {
        // Starts false so that any other type, including a null argument, falls through to false.
        boolean equals = false;
        if (object instanceof CLModelUpdateInfo) {
            CLModelUpdateInfo item = (CLModelUpdateInfo) object;
            // Compares the fields null-safely, so two null fields match while a null field
            // against a non-null one yields false.
            if (fieldEquals(item.getHas_update(), this.has_update) &&
                    fieldEquals(item.getLast_version(), this.last_version) &&
                    fieldEquals(item.getBloquant(), this.bloquant) &&
                    fieldEquals(item.getLast_version_url(), this.last_version_url)) {
                equals = true;
            }
        }
        return equals;
    }

    private static boolean fieldEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

}
