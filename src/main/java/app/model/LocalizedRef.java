/*
 * Binds a code string to one Language; both are set at construction.
 */
package app.model;

import app.model.lang.Language;

public class LocalizedRef {

    public String code;

    public Language language;

    public LocalizedRef(String code, Language language) {
        this.code = code;
        this.language = language;
    }

}
