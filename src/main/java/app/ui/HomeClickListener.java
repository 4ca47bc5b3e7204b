/*
 * Handles the home action of an ArticleActionPopup. It launches MonEmcActivity in a new task, may
 * finish the calling activity, resets the icon and closes the popup.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.emc.R;
import com.emc.activity.EMCTabletActivity;
import com.emc.activity.MonEmcActivity;

public class HomeClickListener implements View.OnClickListener {
    public final Class targetClass;
    public final Activity activity;
    public final ArticleActionPopup screen;
    public final ImageView icon;

    public HomeClickListener(ArticleActionPopup screen, Activity activity, Class cls, ImageView result) {
        this.screen = screen;
        this.activity = activity;
        targetClass = cls;
        icon = result;
    }

    @Override
    public void onClick(View v) {
        // The intent is built from the popup's own activity and carries empty "fromApp" and
        // "mestaites" extras.
        final Intent app = new Intent(screen.activity, MonEmcActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.putExtra("fromApp", "");
        app.putExtra("mestaites", "");
        screen.activity.startActivity(app);

        if (this.activity != null) {
            // The caller is finished unless targetClass is MonEmcActivity or EMCTabletActivity.
            // The decision goes by targetClass, not by the activity's real class.
            if (targetClass != MonEmcActivity.class &&
                    targetClass != EMCTabletActivity.class) {
                activity.finish();
            }
        }
        icon.setImageResource(R.drawable.emc_logo);
        screen.dismiss();
    }
}
