/*
 * Re-exports two dialog style ids from the generated R class for the popup in this package.
 */
package app.welcome;

import com.emc.activity.R;

public final class PopupStyles {
    public static final int WMDialogStyleOreo = R.style.WMDialogStyleOreo;
    public static final int WelcomeMessageDialogStyle = R.style.WelcomeMessageDialogStyle;
}
