package app.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.model.lang.Language;

import java.util.Locale;

/**
 * Language Manager
 */
public class LanguageManager {

    /**
     * Static and shared. The constructor resets it to "", which already happens when the eager
     * instance is created.
     */
    public static String currentLanguage;
    public static LanguageManager instance = new LanguageManager();

    public LanguageManager() {
        currentLanguage = "";
    }

    public static LanguageManager getInstance() {
        return instance;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Returns the language code matching the display language of the system locale, French otherwise.
     *
     * @return language code of the system locale if available in the application.
     */
    public String getSystemLanguageCode() {
        // getDisplayLanguage names the language in the default locale, so only "italiano" and
        // "español" match. Every other name maps to French.
        switch (Locale.getDefault().getDisplayLanguage()) {
            case "italiano":
                return Language.ITALIEN.code;
            case "espa\u00f1ol":
                return Language.ESPAGNOL.code;
            default:
                return Language.FRENCH.code;
        }
    }

    /**
     * This function is for retrieving the language in the application using the language code.
     *
     * @param languageCode is the language code such as "es", "fr"
     * @return the language object
     */
    public Language languageFromCode(String languageCode) {
        // A null code throws NullPointerException. Unknown codes map to French.
        switch (languageCode) {
            case "fr":
                return Language.FRENCH;
            case "it":
                return Language.ITALIEN;
            case "es":
                return Language.ESPAGNOL;
            default:
                return Language.FRENCH;
        }
    }

    /**
     * this function applies the local to the context
     *
     * @param context  is the context where the locale will be applied
     * @param language is the language with which is local will be used
     * @return context with locale
     */
    public Context applyLocale(Context context, Language language) {
        // The code is used as both language and country, so "it" becomes it_IT. setDefault changes
        // the locale for the whole process, and later calls to getSystemLanguageCode see it.
        Locale locale = new Locale(language.code, language.code);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Applying local to the context and updating the current language
     *
     * @param context
     * @param language
     */
    public void setLanguage(Context context, Language language) {
        // The returned context is not used here. Only the in-place update to the context's
        // resources applies.
        applyLocale(context, language);
        currentLanguage = language.code;
    }
}
