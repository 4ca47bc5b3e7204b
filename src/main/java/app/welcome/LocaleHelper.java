/*
 * Builds a language_country code from the JVM default locale and holds a delegate, both through a
 * lazily created shared instance.
 */
package app.welcome;

import com.garvirio.corelib.controller.CLCoreDelegate;

import java.util.Locale;

public class LocaleHelper {

    public static LocaleHelper instance ;
    public CLCoreDelegate  delegate = null ;

    public static LocaleHelper getInstance() {
        if(instance==null)
        {instance = new LocaleHelper();}
        return instance;
    }

    public String getLocaleCode()
    {
        try
        {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            Locale.getDefault().toString();
            // If the default locale has no country, the result simply ends with the underscore;
            // the en_US fallback is returned only when reading the locale throws.
            return lang+"_"+country;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "en_US";
    }



}
