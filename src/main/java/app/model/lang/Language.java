/*
 * Three languages, each paired with a two-letter code string.
 */
package app.model.lang;

public enum Language {
    FRENCH("fr"),
    ESPAGNOL("es"),
    ITALIEN("it");
    public String code;

    private Language(String code) {
        this.code = code;
    }

}
