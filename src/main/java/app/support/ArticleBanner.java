/*
 * Shows an indefinite top banner on a treatise or article screen and disables its action buttons,
 * depending on the stored language, connection, migration flag and purchase records.
 * showArticleBanner reads purchase and favorite records, then picks a message and calls
 * showBannerSnackbar and updateButtonStates. The static snackbar and currentActivity fields are
 * shared by all calls. A second call from the same activity only swaps the message text; a call
 * from another activity builds a new banner.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.database.PurchaseDao;
import app.database.TraiteDao;
import app.language.AppUtils;
import app.model.Favorite;
import app.model.Record;
import app.util.ScreenUtils;

import com.emc.model.Article;
import com.emc.model.Traite;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class ArticleBanner {

    /**
     * Created lazily on the first getInstance call; the instance has no fields of its own, since
     * all banner state is static.
     */
    public static ArticleBanner instance;
    public static ArticleBanner getInstance() {
        if (instance == null) {
            instance = new ArticleBanner();
        }
        return instance;
    }
    /**
     * Holds the banner built by the last call that rebuilt it; it is compared with currentActivity
     * to choose between reusing and rebuilding.
     */
    public static Snackbar snackbar;
    /**
     * Compared by reference in showBannerSnackbar; it is also read by the banner button's click
     * listener when it is clicked, not when the listener is created.
     */
    public static Activity currentActivity;

    /**
     * article may be null and is then treated as not purchased and not the free article; traite is
     * dereferenced and must not be null. recordHasArchive and article.hasArchived choose the
     * archive variant of the subscribed message.
     */
    public void showArticleBanner(Article article, Activity activity, Traite traite, Boolean recordHasArchive) {
        // For any other stored language the method returns without showing a banner or changing
        // buttons.
        if (PreferenceStore.getInstance().getString(activity, "language").equals(Locale.FRENCH.getLanguage())) {
            // anchor view for the banner
            ViewGroup view = activity.findViewById(R.id.userTraiteGroup);

            // Looked up here but changed only in the connected, migrated branches below.
            Button archiveBtn = activity.findViewById(R.id.archivePurchaseBtn);

            // Treatises listed in nonCKNowTraites get neither a banner nor button changes.
            if (!AppUtils.nonCKNowTraites.contains(traite.id)) {
                // Stays null when article is null, which the checks below count the same as an
                // article that was not purchased.
                Record record = null;
                // look up the article purchase record
                if (article != null) {
                    PurchaseDao purchaseDao = new PurchaseDao(activity.getApplicationContext());
                    purchaseDao.open();
                    // Opened and closed around the single lookup.
                    record = purchaseDao.findByArticle(article.id);
                    purchaseDao.close();
                }

                // A purchase counts only if the key generated from its title and subtitle equals
                // its stored code. Migrated users without such a purchase get their buttons
                // disabled here, whether or not they are connected.
                if (AppUtils.getUserCkNowMigrated(activity) && (record == null || !PurchaseDao.generateHashKey(record.title, record.subtitle).equals(record.code))) {
                    // if user is ckNow Migrated and not own article or record incorrect
                    updateButtonStates(activity);
                }

                // if connecter
                if (AppUtils.Connecter) {

                    // The favorite is looked up for every connected user, but only migrated users
                    // use it. Connected users who are not migrated get no banner.
                    TraiteDao traiteDao = new TraiteDao(activity.getApplicationContext());
                    traiteDao.open();
                    Favorite favoriteTraite = traiteDao.findByTraite(traite.id);
                    traiteDao.close();

                    // if user is migrated
                    if (AppUtils.getUserCkNowMigrated(activity)) {

                        // The free article is checked first, so it gets the free-access banner
                        // even when the treatise is subscribed. The 75 and 90 arguments are the
                        // start and end offsets of the clickable span inside that string resource.
                        if (article != null && article.id.equals(AppUtils.getIDArticleGratuit())) {
                            showBannerSnackbar(view, activity,
                                    AuthHelper.addSpan(activity, activity.getResources().getString(R.string.Free_access_banner), 75, 90),
                                    activity.getResources().getString(R.string.py_Upgrade));
                        } else if (favoriteTraite != null && TraiteDao.generateHashKey(favoriteTraite.id, favoriteTraite.subtitle).equals(favoriteTraite.title)) {
                            // we check traite purchase
                            // if it's correct
                            if (recordHasArchive || (article != null && article.hasArchived)) {
                                // Reached when a stored favorite exists and the key generated from
                                // its id and subtitle equals its title. That is the subscribed
                                // case, shown here in its archive variant.
                                showBannerSnackbar(view, activity,
                                        AuthHelper.addSpan(activity, activity.getResources().getString(R.string.py_TraiteSubcribedArchiveMsg), 98, 113),
                                        activity.getResources().getString(R.string.py_Upgrade));

                            } else {
                                // Subscribed, no archive: same button handling as the archive
                                // variant, only the message differs.
                                showBannerSnackbar(view, activity,
                                        AuthHelper.addSpan(activity, activity.getResources().getString(R.string.py_TraiteSubscribedMsg), 86, 101),
                                        activity.getResources().getString(R.string.py_Upgrade));
                            }

                            // We hide the purchase buttons
                            archiveBtn.setVisibility(View.INVISIBLE);
                            // and update the button states
                            updateButtonStates(activity);

                            // On extra-large screens the scroll view is hidden as well.
                            if (ScreenUtils.isXLargeScreen(activity)) {
                                activity.findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
                            }


                        } else {
                            // means user is migrated and not subscribe
                            showBannerSnackbar(view, activity,
                                    AuthHelper.addSpan(activity, activity.getResources().getString(R.string.py_TraiteNotSubscribed), 76, 91),
                                    activity.getResources().getString(R.string.py_Upgrade));

                            // if user is not subscribe and didn't purchase the article
                            if (record == null || !PurchaseDao.generateHashKey(record.title, record.subtitle).equals(record.code)) {
                                // The archive button is hidden only when there is no valid article
                                // purchase; a valid purchase keeps it visible.
                                archiveBtn.setVisibility(View.INVISIBLE);
                            }

                            // Same extra-large-screen hiding as in the subscribed branch.
                            if (ScreenUtils.isXLargeScreen(activity)) {
                                activity.findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
                            }

                        }
                    }
                } else {
                    // if disconnected
                    if (article != null && article.id.equals(AppUtils.getIDArticleGratuit())) {
                        // Offline, the free article banner is shown whether or not the user is
                        // migrated.
                        showBannerSnackbar(view, activity,
                                AuthHelper.addSpan(activity, activity.getResources().getString(R.string.Free_access_banner), 75, 90),
                                activity.getResources().getString(R.string.py_Upgrade));
                    } else if (AppUtils.getCKNowLaunch(activity)) {
                        // Otherwise a banner appears offline only when getCKNowLaunch is true;
                        // without it nothing is shown.
                        showBannerSnackbar(view,activity,
                                AuthHelper.addSpan(activity, activity.getResources().getString(R.string.py_AppMigrationMsg), 95, 110),
                                activity.getResources().getString(R.string.py_Upgrade));
                    }
                }
            }
        }
    }

    /**
     * When the same activity already owns the banner, only the message is replaced; anchor and
     * btnMsg are then not applied. Otherwise a new banner is built around a custom layout.
     */
    public void showBannerSnackbar(View anchor, Activity activity, SpannableString campaignMessage, String btnMsg){
            // Reference comparison: a recreated activity is a different object and gets a new
            // banner.
            if (snackbar != null && activity == currentActivity) {

                View campaignView = snackbar.getView();
                TextView campaignMessageTV = campaignView.findViewById(R.id.campaign_message);
                campaignMessageTV.setText(campaignMessage);
            } else {
                currentActivity = activity;
                // Empty text because the inflated layout supplies all visible content;
                // LENGTH_INDEFINITE keeps it until dismissed.
                snackbar = Snackbar.make(anchor, "", Snackbar.LENGTH_INDEFINITE);

                LayoutInflater inflater = currentActivity.getLayoutInflater();
                // Inflated with no parent, so its layout comes from the banner's own layout once
                // added.
                final View campaignView = inflater.inflate(R.layout.top_banner_layout, null);

                TextView campaignMessageTV = campaignView.findViewById(R.id.campaign_message);
                TextView linkToCkNowTV = campaignView.findViewById(R.id.link_to_cknow);
                campaignMessageTV.setText(campaignMessage);
                // The clickable span made by AuthHelper.addSpan receives taps only with
                // LinkMovementMethod; the transparent highlight stops a coloured flash on tap.
                campaignMessageTV.setMovementMethod(LinkMovementMethod.getInstance());
                campaignMessageTV.setHighlightColor(Color.TRANSPARENT);
                linkToCkNowTV.setText(btnMsg);
                // Opens the store page through ACTION_VIEW from whichever activity is current when
                // the button is tapped.
                linkToCkNowTV.setOnClickListener(view ->
                        currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.elsevier.hm.cs.cknow")))
                );
                // The cast relies on the snackbar's root view being a SnackbarLayout.
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                snackbar.getView().setBackgroundColor(Color.WHITE);

                // Remove the default padding and margins of the snackbar layout
                snackbarLayout.setPadding(0, 0, 0, 0);

                // The cast relies on the parent laying the banner out with FrameLayout params;
                // zero margins and MATCH_PARENT stretch it edge to edge.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                snackbarLayout.setLayoutParams(params);

                // Index 0 puts the custom view before the default snackbar children.
                snackbarLayout.addView(campaignView, 0);
            }

            // Added on every call, the reuse path included.
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);

                }

                @Override
                public void onShown(Snackbar snackbar) {

                    // The height is read in onShown because it is only known after layout; a
                    // banner 120 px tall gives the anchor 120 px of bottom padding, so content can
                    // scroll out from under it.
                    int height = snackbar.getView().getHeight();
                    anchor.setPadding(0,0,0, height);


                    super.onShown(snackbar);
                }
            });

            // Called on both paths, so a reused banner is shown again with its new text.
            snackbar.show();
    }

    /**
     * Two layouts are handled. Extra-large screens use buttons and selection state. Other screens
     * use text labels that are greyed out. The four shared variables are then disabled together.
     */
    public void updateButtonStates(final Activity activity) {
        View personalArchivebtn;
        TextView emailBTn;
        View archivebtn;
        View printbtn;
        if (ScreenUtils.isXLargeScreen(activity)) {
            personalArchivebtn =  activity.findViewById(R.id.personalArchiveBtn);
            emailBTn =  activity.findViewById(R.id.EmailBtn);
            archivebtn =  activity.findViewById(R.id.ArchiveBtn);
            Button RTbtn = activity.findViewById(R.id.RTBtn);
            printbtn =  activity.findViewById(R.id.BbtnPrint);
            // The RT button is made unclickable and shown as selected, while the other four are
            // deselected.
            RTbtn.setClickable(false);
            RTbtn.setSelected(true);
            printbtn.setSelected(false);
            personalArchivebtn.setSelected(false);
            archivebtn.setSelected(false);
            emailBTn.setSelected(false);
        }
        else{
            TextView RTbtn = activity.findViewById(R.id.RTBtnTV);
            emailBTn = activity.findViewById(R.id.EmailBtnTV);
            TextView personalArchiveTV = activity.findViewById(R.id.personalArchiveBtnTV);
            TextView printTV = activity.findViewById(R.id.BbtnPrintTV);
            // Greyed only by colour; they are disabled below.
            RTbtn.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            emailBTn.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            personalArchiveTV.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            printTV.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            // On smaller screens the variables are reused for other labels: printbtn holds the RT
            // label and archivebtn the print label. The disables below therefore hit the RT,
            // email, personal archive and print labels.
            printbtn = RTbtn;
            personalArchivebtn = personalArchiveTV;
            archivebtn = printTV;
        }
        // on large screens the RT button stays enabled
        printbtn.setEnabled(false);
        emailBTn.setEnabled(false);
        personalArchivebtn.setEnabled(false);
        archivebtn.setEnabled(false);
    }


}
