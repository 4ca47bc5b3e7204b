package app.support;

import android.app.DialogFragment;

/**
 * Base of the app's fragment dialogs.
 */
public class BaseDialog extends DialogFragment {
}
