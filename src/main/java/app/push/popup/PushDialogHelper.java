/*
 * Opens push content and builds the push pop-ups. openLink routes a link to the Play Store, a maps
 * app or the in-app WebActivity. openVideo sends URLs with a YouTube-style ID to
 * YoutubeLecteurActivity and other videos to VideoActivity, falling back to openLink. The two
 * create methods build non-cancelable dialogs and show them on the UI thread. They keep the static
 * flags in PushManager, PushActivity and PushFragmentActivity in step: set to showing when shown,
 * cleared when a button closes the dialog. The link/video dialog's open button dismisses it, then
 * runs openLink or openVideo through the shared instance.
 */
package app.push.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.push.PushManager;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.melvirex.activity.PushActivity;
import com.melvirex.activity.PushFragmentActivity;
import com.melvirex.activity.VideoActivity;
import com.melvirex.activity.WebActivity;
import com.melvirex.activity.YoutubeLecteurActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushDialogHelper {

    /**
     * Created lazily by the first getInstance call.
     */
    public static PushDialogHelper instance;
    public String url;
    /**
     * The push token, set once it is fetched.
     */
    public String token;

    public static PushDialogHelper getInstance() {
        if (instance == null) {
            instance = new PushDialogHelper();
        }
        return instance;
    }

    /**
     * Dispatches by substring: Play Store detail links go to the store, maps.google.com links to
     * the maps app, anything else to WebActivity; every exception, including one from a null link,
     * is caught and only printed.
     */
    public void openLink(Context context, String link, String message) {
        // The push is opened here, so handleAlert must not open it again.
        PushManager.isAlert = 0;
        try {
            // Vérification si le lien pointe vers le Play Store ou Google Maps
            if (link.contains("https://play.google.com/store/apps/details?id=") || link.contains("maps.google.com/maps")) {
                if (link.contains("https://play.google.com/store/apps/details?id=")) {
                    try {
                        // Probes for the Play Store package; if it is missing, getPackageInfo
                        // throws and the https link is opened unchanged.
                        context.getPackageManager().getPackageInfo("com.android.vending", 0);
                        // Strips the web prefix and keeps only the text after id=, so a link
                        // ending in id=a.b becomes the store-scheme details link for a.b.
                        String androidUrl = link.replace("https://play.google.com/store/apps/details?id=", "");
                        androidUrl = "market://details?id=" + androidUrl;
                        link = androidUrl;
                    } catch (Exception ignored) {
                        // Le Play Store n'est peut-être pas disponible, on continue avec l'URL web
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // NEW_TASK is needed because context may not be an Activity; NEW_DOCUMENT
                    // opens the target as its own recents entry.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    context.startActivity(intent);
                } else if (link.contains("maps.google.com/maps")) {
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                    // Targets the maps activity explicitly, so without that app startActivity
                    // throws ActivityNotFoundException and the WebActivity fallback runs.
                    mapsIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                    try {
                        context.startActivity(mapsIntent);
                    } catch (ActivityNotFoundException ex) {
                        try {
                            Intent unrestrictedIntent = new Intent(context, WebActivity.class);
                            unrestrictedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            unrestrictedIntent.putExtra("av", link);
                            unrestrictedIntent.putExtra("popover", false);
                            unrestrictedIntent.putExtra("message", message);
                            // Read from the shared PushStateHolder, where it defaults to false.
                            unrestrictedIntent.putExtra("existStatusBar", PushStateHolder.getInstance().existStatusBar);
                            context.startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            // Last resort when even WebActivity cannot be started.
                            Toast.makeText(context, "Please install a maps application", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Si le lien ne pointe ni vers le Play Store ni vers Google Maps, on l'ouvre dans une vue Web
                Intent intent = new Intent(context, WebActivity.class);
                // If a WebActivity is already in the task, CLEAR_TOP removes the activities above
                // it and SINGLE_TOP delivers the new link to it instead of recreating it.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // av carries the link, popover is always false here, and message carries the push
                // text.
                intent.putExtra("av", link);
                intent.putExtra("popover", false);
                intent.putExtra("message", message);
                intent.putExtra("existStatusBar", PushStateHolder.getInstance().existStatusBar);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the player: a URL whose extracted ID has exactly 11 characters goes to
     * YoutubeLecteurActivity when the YouTube app is installed, otherwise through openLink;
     * everything else, including null or non-http input, goes to VideoActivity as video_path.
     */
    public void openVideo(Context context, String videoUrl, String message) {
        PushManager.isAlert = 0;
        try {
            // Ouverture du lecteur vidéo via YouTube (si la vidéo est hébergée sur YouTube)
            String videoId = "";
            // Only non-blank http(s) URLs are matched; others leave videoId empty.
            if (videoUrl != null && videoUrl.trim().length() > 0 && videoUrl.startsWith("http")) {
                // Group 7 is the text after youtu.be/, v/, /u/w/, embed/ or watch? plus an
                // optional ?, v and =, up to #, & or ?; e.g. a watch?v=abcdefghijk&t=5 URL yields
                // abcdefghijk.
                Pattern p = Pattern.compile("^.*((youtu.be/)|(v/)|(/u/w/)|(embed/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(videoUrl);

                if (m.matches()) {
                    videoId = m.group(7);
                }
            }

            // Only an 11-character capture counts as a YouTube ID; an empty or 10-character
            // capture falls to VideoActivity with the full URL.
            if (videoId != null && videoId.length() == 11) {
                if (!videoId.equals("")) {
                    PackageManager pm = context.getPackageManager();
                    // A launch intent exists only for an installed, launchable YouTube app.
                    boolean isAppInstalled =
                            pm.getLaunchIntentForPackage("com.google.android.youtube") != null ? true : false;

                    if (isAppInstalled) {
                        Intent intent = new Intent(context, YoutubeLecteurActivity.class);
                        intent.putExtra("id_video", videoId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("popover", false);
                        intent.putExtra("message", message);
                        intent.putExtra("existStatusBar", PushStateHolder.getInstance().existStatusBar);
                        context.startActivity(intent);
                    } else {
                        // Si l'app YouTube n'est pas installée, on ouvre le lien dans une vue Web
                        openLink(context, videoUrl, message);
                    }
                }
            } else {
                // Si ce n'est pas un ID YouTube, on ouvre la vidéo dans l'activité Vidéo
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("video_path", videoUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("popover", false);
                intent.putExtra("message", message);
                intent.putExtra("existStatusBar", PushStateHolder.getInstance().existStatusBar);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the flash alert from its layout, wires the button to FlashAlertButtonListener and
     * queues the show on the UI thread; returns the dialog, or null with the showing flag cleared
     * if setup throws.
     */
    public Dialog createFlashAlertDialog(final Activity activity, String body, String title) {
        try {
            // Création du Dialog
            final Dialog dialog = new Dialog(activity, StyleIds.PushAlertDialogStyle);
            dialog.setContentView(LayoutIds.mplus_popup_flash_alert);
            // Back key and outside touches cannot close it, so closing goes through the button,
            // which resets the flags.
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.CENTER); // Positionnement au centre
            dialog.setCanceledOnTouchOutside(false);

            // Personnalisation du layout du Dialog
            TextView titleTextView = dialog.findViewById(ViewIds.flash_alert_title);
            TextView contentTextView = dialog.findViewById(ViewIds.flash_alert_content);
            TextView dismissButton = dialog.findViewById(ViewIds.flash_alert_button);

            contentTextView.setMovementMethod(new ScrollingMovementMethod());

            // Mise à jour des textes
            titleTextView.setText(title);
            contentTextView.setText(body);

            // Quand on ferme le pop-up
            dialog.setOnDismissListener(new DialogDismissListener(this));

            // Action quand le bouton de rejet est cliqué
            dismissButton.setOnClickListener(new FlashAlertButtonListener(this, activity, dialog));

            // Affichage du pop-up et gestion des flags
            activity.runOnUiThread(new DialogShowRunnable(this, dialog));

            // Called on the UI thread, runOnUiThread runs the show at once, so the dialog is
            // already visible here; from another thread it may not be yet.
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the showing flag so a failed build is not recorded as a visible pop-up.
            PushManager.dialogPushLibShowing = 0;
        }
        return null;
    }

    /**
     * Builds the full-screen link/video prompt: cancel only closes it, open closes it and then
     * hands url and body to openLink when isLink is true or openVideo otherwise; button is the
     * open button's label.
     */
    public Dialog createLinkVideoDialog(final Activity activity, final String url, final String body, String title, final boolean isLink, String button) {
        try {
            // Création du Dialog
            final Dialog dialog = new Dialog(activity, StyleIds.PushAlertDialogStyle);
            dialog.setContentView(LayoutIds.mplus_popup_link_video_alert);
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.CENTER); // Positionnement au centre

            // Copies the current window attributes so only width and height change, then stretches
            // the dialog to fill the screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.setCanceledOnTouchOutside(false);

            // Personnalisation du layout du Dialog
            TextView titleTextView = dialog.findViewById(ViewIds.link_video_alert_title);
            TextView contentTextView = dialog.findViewById(ViewIds.link_video_alert_content);

            Button openButton = dialog.findViewById(ViewIds.link_video_open_button);
            Button cancelButton = dialog.findViewById(ViewIds.link_video_cancel_buton);
            contentTextView.setMovementMethod(new ScrollingMovementMethod());

            // Mise à jour des textes
            titleTextView.setText(title);
            contentTextView.setText(body);
            openButton.setText(button);

            // Quand on ferme le pop-up
            dialog.setOnDismissListener((dialog1) -> {

            });

            // Action quand le bouton de rejet est cliqué
            cancelButton.setOnClickListener(new View.OnClickListener() {
                // Marks the dialog dismissed on both activity classes and clears the showing flag
                // before the priority check reads it.
                public void onClick(View view) {
                    PushActivity.DialogIsDismiss = true;
                    PushFragmentActivity.DialogIsDismiss = true;
                    PushManager.dialogPushLibShowing = 0;

                    if(ForegroundManager.get().getPushPriority() != null && ForegroundManager.get().getPushPriority().equals(MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU)) {
                        // The flag was cleared just above, so this passes true.
                        ForegroundManager.get().pushPopUpShown(PushManager.dialogPushLibShowing != 0?false:true);
                        ForegroundManager.get().manageMPlusServices(activity);
                    }

                    dialog.dismiss();
                }
            });

            // Action quand le bouton de validation est cliqué
            openButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PushActivity.DialogIsDismiss = true;
                    PushFragmentActivity.DialogIsDismiss = true;
                    PushManager.dialogPushLibShowing = 0;

                    if(ForegroundManager.get().getPushPriority() != null && ForegroundManager.get().getPushPriority().equals(MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU)) {
                        ForegroundManager.get().pushPopUpShown(PushManager.dialogPushLibShowing != 0?false:true);
                        ForegroundManager.get().manageMPlusServices(activity);
                    }

                    // Dismisses first, then opens the content; body becomes the message extra of
                    // the opened screen.
                    dialog.dismiss();

                    if (isLink) {
                        // Goes through the shared instance rather than this, which is the same
                        // object only if this helper came from getInstance.
                        PushDialogHelper.getInstance().openLink(activity, url, body);
                    } else {
                        PushDialogHelper.getInstance().openVideo(activity, url, body);
                    }
                }
            });

            // Affichage du pop-up et gestion des flags
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps a second run from re-showing; flags are set before show here, the
                    // reverse of DialogShowRunnable.
                    if (!dialog.isShowing()) {
                        PushActivity.DialogIsDismiss = false;
                        PushFragmentActivity.DialogIsDismiss = false;
                        PushManager.dialogPushLibShowing = 1;
                        PushManager.isAlert = 0;
                        dialog.show();
                    }
                }
            });
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            PushManager.dialogPushLibShowing = 0;
        }
        return null;
    }

}
