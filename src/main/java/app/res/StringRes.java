/*
 * Re-exports four string resource ids from the generated R class: close button, loading,
 * connection and URL error texts.
 */
package app.res;

import com.emc.activity.R;

public final class StringRes {
    public static final int button_fermer = R.string.button_fermer;
    public static final int chargement = R.string.chargement;
    public static final int connexion_dispo_ok = R.string.connexion_dispo_ok;
    public static final int error_get_url = R.string.error_get_url;
}
