/*
 * Re-exports three dialog style resource ids from the generated R class.
 */
package app.res;

import com.emc.activity.R;

public final class StyleIds {
    public static final int CFUDialogStyle = R.style.CFUDialogStyle;
    public static final int CFUDialogStyleOreo = R.style.CFUDialogStyleOreo;
    public static final int PushAlertDialogStyle = R.style.PushAlertDialogStyle;
}
