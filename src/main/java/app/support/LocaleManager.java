/*
 * Keeps the chosen language and country in the default SharedPreferences and builds Contexts whose
 * resources use that locale. setLocale reads the saved pair, which is French by default, and
 * setNewLocale saves a new pair; both go through createLocalizedContext. showSwitchLanguageAlert
 * offers French, Spanish and Italian in a single-choice dialog and keeps the pick in a static
 * field. On OK it saves the pick and broadcasts "Language.changed" so other components can react.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.emc.activity.R;

import java.util.Locale;

public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_code";
    private static final String LANGUAGE_KEY_COUNTRY = "language_country";
    public static final String LANGUAGE_CODE = "fr";
    public static final String LANGUAGE_COUNTRY = "fr";

    /**
     * Set the language
     */
    public static Context createLocalizedContext(Context context, String languageCode, String CountryCode) {
        // This also changes the process-wide default Locale, so Locale-dependent formatting
        // follows the choice beyond the returned Context.
        final Locale locale = new Locale(languageCode,CountryCode);
        Locale.setDefault(locale);

        final Resources resources = context.getResources();

        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only the returned Context carries the new locale, because the original configuration is
        // copied and the copy is changed.
        return context.createConfigurationContext(configuration);
    }

    /**
     * Get saved language from SharedPreferences
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(LANGUAGE_KEY, LANGUAGE_CODE);
    }

    public static String getLanguageCountry(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(LANGUAGE_KEY_COUNTRY, LANGUAGE_COUNTRY);
    }

    public static Locale getLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        // From API 24 (N) the configuration holds a locale list and its first entry is returned;
        // older versions expose a single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }
    public static Context setLocale(Context context) {
        return createLocalizedContext(context, getLanguageCode(context), getLanguageCountry(context));
    }
    public static Context setNewLocale(Context context, String language , String country) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Each value is written in its own synchronous commit before the localized Context is
            // built.
            pref.edit().putString(LANGUAGE_KEY, language).commit();
            pref.edit().putString(LANGUAGE_KEY_COUNTRY, country).commit();
            return createLocalizedContext(context, language, country);

    }

    /**
     * Show an alertDialong to switch languages
     */
    public static int pendingLanguageChoice;
    /**
     * The pick is held in pendingLanguageChoice: 1 is French, 2 Spanish and 3 Italian. The field
     * is static, so it keeps its value from one dialog to the next. While it is 0, the OK button
     * saves nothing.
     */
    public static void showSwitchLanguageAlert(final Activity activity) {
        String frenchValue = activity.getResources().getString(R.string.french);
        String spanishValue = activity.getResources().getString(R.string.spanish);
        String italianValue = activity.getResources().getString(R.string.italian);

        String options[] = {frenchValue, spanishValue,italianValue};
        // The preselected row is 0 to 2 for a saved fr, es or it code. Any other code gives -1, so
        // no row starts checked.
        int position = -1;
        switch (LocaleManager.getLanguageCode(activity)) {
            case "fr":
                position = 0;
                break;
            case "es":
                position = 1;
                break;
            case "it":
                position = 2;
                break;
        }
        /*Change language */
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Picking a row only records the choice; nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(options, position,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which] == activity.getResources().getString(R.string.french)) {
                            pendingLanguageChoice = 1;
                        } else if (options[which] == activity.getResources().getString(R.string.spanish)) {
                            pendingLanguageChoice = 2;
                        }  else if (options[which] == activity.getResources().getString(R.string.italian)) {
                            pendingLanguageChoice = 3;
                        }

                    }
                });
        // OK saves the recorded choice with a matching country code, so choice 2 saves "es"/"es".
        // The broadcast is sent even when no choice was made.
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (pendingLanguageChoice == 1) {
                    setNewLocale(activity, LANGUAGE_CODE, LANGUAGE_COUNTRY);
                } else if (pendingLanguageChoice == 2) {
                    setNewLocale(activity, "es", "es");
                } else if (pendingLanguageChoice == 3) {
                    setNewLocale(activity, "it", "it");
                }
                // notify to all activity that we change the language

                activity.sendBroadcast(new Intent("Language.changed"));

            }
        });
        builder.show();

    }

}
