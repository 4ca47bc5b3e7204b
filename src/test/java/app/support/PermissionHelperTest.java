/*
 * Shows PermissionHelper's storage rationale on a bare activity before each test, then presses its
 * buttons. "Yes" must open this app's settings page for a result, with the request code that was
 * given. "No" must call onCancel and remove the dialog without starting anything. The dialog is a
 * CheckDialog, found in the activity's fragment manager by its tag.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionHelperTest {

    private Activity activity;
    /**
     * Set only by onCancel, so it records whether the "no" path ran.
     */
    private boolean cancelled;

    @Before
    public void showRationale() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 5000 is the request code that the settings activity is later started with.
        PermissionHelper.showRequestPermissionDialog(activity, new String[]{"storage"}, 5000,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onCancel() {
                        cancelled = true;
                    }
                });
        // Idling the main looper lets the fragment transaction commit, so dialog() can find the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CheckDialog dialog() {
        // Looked up fresh on each call; after "no" it returns null once the fragment has been
        // removed.
        return (CheckDialog) activity.getFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT");
    }

    @Test
    public void showsTheStorageRationaleWithYesAndNo() {
        assertEquals(activity.getString(com.emc.activity.R.string.request_allow_storage_permission_content),
                dialog().messageView.getText().toString());
        assertEquals(activity.getString(com.emc.activity.R.string.yes), dialog().positiveButton.getText().toString());
        assertEquals(View.GONE, dialog().checkBox.getVisibility());
    }

    @Test
    public void yesOpensTheAppSettingsForAResult() {
        dialog().positiveButton.performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
        assertEquals(5000, started.requestCode);
        assertFalse(cancelled);
    }

    @Test
    public void noRunsTheCallbackAndClosesTheDialog() {
        dialog().negativeButton.performClick();
        // The removal runs on the looper, so it is idled before checking that the fragment is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cancelled);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(dialog());
    }
}
