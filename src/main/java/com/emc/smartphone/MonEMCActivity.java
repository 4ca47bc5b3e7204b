/*
 * Drives the account screen: a ViewFlipper whose first page is a five-entry menu (traites,
 * favorites, purchases, downloads, notes) and whose later pages each list one kind of saved
 * content. Every list is built from the local DAOs by matching stored records to articles by id,
 * then fetching traites by product code; DataLoadTask and DownloadListTask do this off the main
 * thread under one shared lock, guided by change flags in AppUtils. Re-downloads of checked rows
 * start ServiceRetelecharger or ServiceRetelechargerAchats, whose progress returns as broadcasts
 * to two receivers registered in onResume and unregistered in onStop or onDestroy.
 * DataSetObservers keep the buttons in step with the selection, and messageHandler turns codes
 * from helpers into UI work.
 */
package com.emc.smartphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.StringUtils;
import app.database.ArticleDao;
import app.database.ContentSync;
import app.database.DownloadDao;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.database.PromoDao;
import app.database.PurchaseDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.download.TraiteDownloader;
import app.language.AppUtils;
import app.model.Bookmark;
import app.model.Entry;
import app.model.Favorite;
import app.model.Item;
import app.model.Link;
import app.model.Record;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.ObbFileCopier;
import app.support.PreferenceStore;
import app.ui.ArticleActionPopup;
import app.ui.FavoriteAdapter;
import app.ui.NoteListAdapter;
import app.ui.SelectableEntryAdapter;
import app.ui.SelectionAdapter;
import app.ui.TraiteListAdapter;
import app.update.ConnexionCheck;
import app.update.ConnexionChecker;
import app.update.LoginManager;

import com.emc.BaseActivityStatus;
import com.emc.activity.AppData;
import com.emc.adapter.RealViewSwitcherSmartphone;
import com.emc.customViews.MyPasswordTransformationMethod;
import com.emc.customViews.RegularNexusTextViewCustom;
import com.emc.customViews.URLSpanNoUnderline;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ui.ArticleItemClickListener;
import ui.DismissListener;
import ui.HelpCloseListener;
import ui.ProductItemClickListener;
import ui.TraiteFicheClickListener;
import ui.TraiteItemClickListener;
import ui.TraiteNameComparator;
import ui.TraiteNoteClickListener;
import ui.ViewToggleListener;

/**
 * All screen state lives in public fields. The click handlers, observers, receivers and
 * messageHandler read and write them on the main thread, while the two loading tasks refill the
 * list fields from background threads while holding this activity's monitor. Nothing copies these
 * lists between threads, so a handler that runs while a task is loading sees whatever the task has
 * written so far.
 */
public class MonEMCActivity extends BaseActivityStatus {
    /**
     * These list views and the two adapters below are static, so every instance of the screen
     * shares them. onCreate and refreshView reassign the views, the menu handler and both tasks
     * reassign the adapters, and onDestroy sets notadap and downloadsAdapter back to null. An
     * instance that is destroyed therefore also clears the adapters of any other instance still on
     * screen.
     */
    public static ListView notesListView;
    public static ListView favorisListView;
    public static ListView achatsListView;
    public static ListView downloadsListView;
    /**
     * Null until DownloadListTask.onPostExecute or DataLoadTask.onPostExecute creates it. The
     * download buttons, downloadObserver, the search watcher, downloadReceiver and message code 12
     * all dereference it, and DownloadListTask also treats null as a reason to rebuild the lists.
     * The download selection flow therefore depends on one of the two tasks having finished first.
     */
    public static SelectableEntryAdapter downloadsAdapter;
    /**
     * Notes adapter. The notes edit button swaps between a freshly built adapter and the same
     * adapter with the static NoteListAdapter.supp flag set, DataLoadTask replaces it when
     * noteIsChanged is set, and removeNotes replaces it outright from the lists it is given.
     */
    public static NoteListAdapter notadap;
    /**
     * Favorites that have a matching article, kept in the order the favorites DAO returned them.
     * Because each favorite adds its first matching article to favoriteArticles and is itself kept
     * only when such an article exists, the two lists line up index by index, which the favorites
     * adapter and its click handler rely on when they index by row position.
     */
    public static List<Item> favoriteItems;
    /**
     * The article* views belong to the download progress popup and the purchase* label views to
     * the purchase progress popup. onCreate looks up the same four ids inside each inflated copy,
     * the start handlers clear them, and the receivers write the broadcast progress, label, number
     * and total into them.
     */
    public ProgressBar articleProgress;
    public TextView notesEmptyText;
    public ProgressBar purchaseProgressBar;
    public TextView favoritesEmptyText;
    public TextView articleStatus;
    public TextView traitesEmptyText;
    public TextView articleDetail;
    public TextView downloadsEmptyText;
    public TextView articleTitle;
    /**
     * Shown by messageHandler codes 1 and 2 and handed to LoginManager and ConnexionChecker in
     * onCreate, so both must exist before any login helper can send those codes; they are created
     * once and reused for every login attempt.
     */
    public AlertDialog loginAlertDialog;
    public TextView purchaseNumberLabel;
    public AlertDialog.Builder loginAlertBuilder;
    public TextView purchaseTotalLabel;
    /**
     * Download page controls: edit enters selection mode, cancel leaves it, delete and start act
     * on the checked rows, and progress reopens the popup of a running job. Their visibility is
     * switched as a group by the handlers, by downloadReceiver and by message code 12, so a new
     * control on this page must be added to each of those places.
     */
    public Button downloadsEditButton;
    public TextView purchaseLabelText;
    public Button downloadsCancelButton;
    public FavoriteAdapter favoritesAdapter;
    public Button downloadsDeleteButton;
    public Button downloadsStartButton;
    /**
     * Prompt shown instead of the connected zone while logged out. When the screen is created
     * logged out, tapping it starts an SSO login through AuthHelper; refreshTabConnexion and
     * refreshView hide it again once a user is connected.
     */
    public TextView connexionMessageView;
    public Button downloadsProgressButton;
    /**
     * Set to this activity in onCreate. One download dismiss listener passes it to
     * AppUtils.enableAutoUpdate, and message code 10 passes it to disableAutoUpdate, where the
     * other popups use the application context.
     */
    public Activity currentActivity;
    /**
     * Hands TraiteDownloader a null traite when tapped. The end of onCreate shows it only when,
     * while connected, some article of an active traite has no download entry, and hides it
     * otherwise.
     */
    public Button downloadAllButton;
    /**
     * Progress panels and button panels of the download and purchase pages. They are shown while a
     * service job runs and hidden when it finishes, runs out of memory or is cancelled from the
     * popup; the page cancel button hides them too.
     */
    public RelativeLayout downloadProgressPanel;
    /**
     * Select-all boxes. Their tag works as a one-shot flag: an observer sets it to "silent" before
     * syncing the check state, so the change listener skips clearing the selection, and the
     * listener resets it to null every time it runs. Code that unchecks a box on purpose sets the
     * tag to null so the next uncheck by the user clears rows again.
     */
    public CheckBox purchaseSelectAllBox;
    public LinearLayout downloadButtonsPanel;
    public CheckBox downloadSelectAllBox;
    /**
     * Full-screen popups built from two separate inflations of the same layout. While one is
     * shown, automatic updates are disabled, and each dismissal re-enables them through the
     * DismissListener stored on the popup, so any new way of showing these popups must also store
     * such a listener.
     */
    public AutoUpdatePopup downloadPopup;
    public AutoUpdatePopup purchasePopup;
    /**
     * Containers of the select-all boxes; they are visible only while the matching page is in
     * selection mode.
     */
    public View purchaseDeselectView;
    public View downloadDeselectView;
    public TextView websiteLinkText;
    public ListView connexionListView;
    public Button purchasesEditButton;
    /**
     * Pages used here: 0 is the menu, 2 traites, 3 favorites, 4 purchases, 5 downloads and 6
     * notes. Menu taps slide pages in with the programmatic animations below, while the close
     * buttons and the back key use the push_left animation resources.
     */
    public ViewFlipper viewFlipper;
    public Button purchasesCancelButton;
    public Button flipperBackButton;
    public Button purchasesStartButton;
    public Button traitesCloseButton;
    public Button purchasesProgressButton;
    public Button favoritesCloseButton;
    public RelativeLayout purchaseProgressPanel;
    public Button purchasesCloseButton;
    public LinearLayout purchaseButtonsPanel;
    public Button downloadsCloseButton;
    public Button notesCloseButton;
    public ImageView logoImage;
    public Button notesEditButton;
    public RelativeLayout searchLayout;
    public Button favoritesEditButton;
    public RelativeLayout favoritesActionLayout;
    public EditText searchEdit;
    public ListView traitesListView;
    public Button searchClearButton;
    /**
     * noteLinks, purchaseRecords and favoriteItems keep only the stored records whose article was
     * found, in stored order, so each lines up index by index with its article list; the click
     * handlers read both lists at the tapped row position.
     */
    public List<Link> noteLinks;
    public List<Record> purchaseRecords;
    /**
     * Result of ContentSync.findNewItems. Its ids feed the traites lookup, and its size, not the
     * size of the fetched list, decides whether the traites page shows the list or the empty text.
     */
    public ArrayList<Favorite> ownedTraites;
    public TextView purchasesEmptyText;
    /**
     * Receivers are registered with these handlers in onResume, so onReceive runs on the looper of
     * the thread that constructed the activity; that thread must have a looper for Handler() to be
     * created at all.
     */
    public final Handler downloadReceiverHandler = new Handler();
    public final Handler purchaseReceiverHandler = new Handler();
    /**
     * Kept after startService so the popup cancel button and the receivers stop the same intent.
     * While null, they build a fresh explicit intent for the service class instead, which
     * stopService matches by component just the same, so a job started by another instance can
     * still be stopped.
     */
    public Intent downloadServiceIntent = null;
    public Intent purchaseServiceIntent = null;
    /**
     * Built lazily by the traites menu entry, or by DataLoadTask.onPostExecute when
     * mesTraitesIsChanged is set and the lookup returned a list; onDestroy sets it back to null.
     */
    public TraiteListAdapter traitesAdapter = null;
    public SelectionAdapter purchasesAdapter = null;
    /**
     * Scratch list of product codes, emptied or replaced before a list is built and then passed to
     * TraiteDao2.findByIds. Every loader writes to it: the menu handler on the main thread and
     * both tasks on background threads, so its content is only meaningful right after the code
     * that filled it.
     */
    public ArrayList<String> productCodes = new ArrayList<>();
    public ArrayList<String> productNames = new ArrayList<>();
    /**
     * Five menu labels backing the ArrayAdapter of connexionListView. onCreate, refreshView and
     * refreshTabConnexion clear and refill it in the same order, which fixes the positions 0 to 4
     * that the menu click handler switches on; reordering the adds would open the wrong pages.
     */
    public ArrayList<String> menuLabels = new ArrayList<>();
    /**
     * Per-page traite and article lists. Each page's adapter is built from them, and the click
     * handlers read them at the tapped row position, so they are replaced together whenever a page
     * is rebuilt.
     */
    public ArrayList<Traite> favoriteTraites = null;
    public ArrayList<Traite> noteTraites = null;
    public ArrayList<Traite> purchaseTraites = null;
    public ArrayList<Traite> traites = null;
    public ArrayList<Article> favoriteArticles = null;
    public ArrayList<Article> noteArticles = null;
    public ArrayList<Article> purchaseArticles = null;
    /**
     * True between onResume and the next onStop or onDestroy. Guarding unregisterReceiver with it
     * matters because unregistering a receiver that is not registered throws
     * IllegalArgumentException, and onDestroy normally runs after onStop has already unregistered
     * both.
     */
    public boolean receiversRegistered = false;
    /**
     * Mirror whether downloadObserver and purchaseObserver are registered. DataSetObservable
     * throws IllegalStateException on a second registration of the same observer or on
     * unregistering one it does not hold, which these flags and the try blocks around register and
     * unregister guard against.
     */
    public boolean downloadObserverRegistered = false;
    /**
     * Set when the progress popup's own cancel button is pressed. While true, progress broadcasts
     * still update the popup views but stop putting the page back into its running state. The page
     * cancel button and a confirmed start set them back to false.
     */
    public boolean downloadCancelled = false;
    public boolean purchaseObserverRegistered = false;
    public boolean purchaseCancelled = false;
    /**
     * Filled lazily by getInstance.
     */
    public static MonEMCActivity instance;
    /**
     * Help popup built by message code 10; it is replaced each time that code arrives.
     */
    public AutoUpdatePopup helpPopup;
    public TextView purchaseNumberText;
    /**
     * Spinner dialog shown by DownloadListTask.onPreExecute and dismissed in its onPostExecute
     * once the downloads page is set up.
     */
    public ProgressDialog loadingDialog;
    /**
     * Written by DownloadListTask.doInBackground and read in its onPostExecute: true means the
     * download lists were rebuilt and a new downloads adapter must be created, false means the
     * existing adapter is reused as it is.
     */
    public boolean firstLoad = true;
    /**
     * Download entries of the last logged-in user that passed the promo and traite checks and have
     * an article, in stored order; both tasks build it and the downloads adapter is made from it.
     */
    public List<Entry> accounts;
    /**
     * downloadTraites and articlesD hold the traites and articles of the downloads list; both
     * loading tasks rebuild them together with accounts.
     */
    public ArrayList<Traite> downloadTraites = null;
    public ArrayList<Article> articlesD = null;

    /**
     * Sets the locale and layout, wires every button, list and popup of the screen, and ends by
     * deciding whether the download-all button is needed. Listeners are attached before any list
     * data exists; the lists are filled later by the menu handler and by refreshView, which
     * onResume calls right after this method returns.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The stored "language" preference is mapped to a language code and applied as the app
        // locale before the layout is inflated.
        AppData.getInstance().setAppLocale(this, LanguageManager.getInstance()
                .languageFromCode(PreferenceStore.getInstance().getString(this, "language")).code);
        setContentView(2131492963);
        // TraiteDownloader is set up with this activity before showDownloadingState and the
        // download-all button use it below.
        TraiteDownloader.getInstance().setup(this);
        // The view with this id is also the anchor every progress popup is shown on.
        AuthHelper.getInstance().attachKeyboardHider(findViewById(2131296944), getApplicationContext());
        connexionMessageView = (TextView) findViewById(2131296516);
        // A connection check runs only when a last login is stored; an empty stored value means no
        // user has logged in, and nothing is checked. The check reports through messageHandler.
        if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("")) {
            new ConnexionCheck(getApplicationContext(), this, null, null, "MonEMC", null, messageHandler, false)
                    .checkConnexion();
        }
        websiteLinkText = (TextView) findViewById(2131297291);
        // The link text is the two strings joined by one space, and only the second part carries
        // the clickable span.
        SpannableString string = new SpannableString(getResources().getString(2131755378) + " "
                + getResources().getString(2131755379));
        URLSpanNoUnderline underline = new URLSpanNoUnderline("https://www.emc-site.example");
        // The span starts after the first string and the separating space. For a first string of 5
        // characters it starts at offset 6.
        int start = getResources().getString(2131755378).length() + 1;
        int length = getResources().getString(2131755378).length();
        string.setSpan(underline, start, getResources().getString(2131755379).length() + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on the span reach its URL handler; without it the
        // text would look like a link but do nothing.
        websiteLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        websiteLinkText.setText(string);
        downloadAllButton = (Button) findViewById(2131296508);
        // Hidden at start; the traites menu entry shows it again only when the owned traites list
        // is non-empty, and hides it on an empty list or while logged out.
        findViewById(2131296730).setVisibility(View.GONE);
        TraiteDownloader.getInstance().showDownloadingState();
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TraiteDownloader.getInstance().startDownload((Traite) null);
            }
        });
        // KEYBOARDHIDDEN_NO means a hardware keyboard is available, so the soft keyboard is hidden.
        if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        currentActivity = this;
        AppUtils.activityRefeshMonEMC = this;
        getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        (logoImage = (ImageView) findViewById(2131296469)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 17);
                popup.showHelpMenu(MonEMCActivity.this, messageHandler, logoImage);
                popup.showAtAnchorPlain(view);
            }
        });
        // The same layout is inflated twice so the download and purchase popups each own separate
        // progress bars and texts.
        View downloadPopupView = layoutInflater.inflate(2131493067, (ViewGroup) findViewById(2131296632));
        View purchasePopupView = layoutInflater.inflate(2131493067, (ViewGroup) findViewById(2131296632));
        // Both popups fill the screen and share one animation style.
        downloadPopup = new AutoUpdatePopup(downloadPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        purchasePopup = new AutoUpdatePopup(purchasePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        downloadPopup.setAnimationStyle(2131820563);
        purchasePopup.setAnimationStyle(2131820563);
        // The four progress widgets are looked up inside the inflated popup views rather than
        // through the activity's findViewById, because the popup content is not part of the
        // activity's view tree.
        articleProgress = (ProgressBar) downloadPopupView.findViewById(2131297072);
        articleTitle = (TextView) downloadPopupView.findViewById(2131297263);
        // With a maximum of 100, the "progress" extra of a broadcast is read as a percentage, so
        // 40 fills the bar to 40 percent.
        articleProgress.setMax(100);
        articleProgress.setIndeterminate(false);
        articleStatus = (TextView) downloadPopupView.findViewById(2131296618);
        articleDetail = (TextView) downloadPopupView.findViewById(2131297332);
        purchaseProgressBar = (ProgressBar) purchasePopupView.findViewById(2131297072);
        purchaseLabelText = (TextView) purchasePopupView.findViewById(2131297263);
        purchaseProgressBar.setMax(100);
        purchaseProgressBar.setIndeterminate(false);
        purchaseNumberLabel = (TextView) purchasePopupView.findViewById(2131296618);
        purchaseTotalLabel = (TextView) purchasePopupView.findViewById(2131297332);
        // Cancel button of the download progress popup
        ((Button) downloadPopupView.findViewById(2131296409)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling from the popup closes it, puts the page back in its idle state,
                // leaves selection mode and stops the service. downloadCancelled is set first so
                // any progress broadcast still queued does not put the page back into its running
                // state.
                downloadPopup.dismiss();
                downloadCancelled = true;
                downloadsCancelButton.setVisibility(View.GONE);
                downloadsEditButton.setVisibility(View.VISIBLE);
                downloadProgressPanel.setVisibility(View.GONE);
                downloadButtonsPanel.setVisibility(View.GONE);
                downloadsStartButton.setVisibility(View.GONE);
                downloadDeselectView.setVisibility(View.GONE);
                downloadSelectAllBox.setChecked(false);
                downloadsDeleteButton.setVisibility(View.GONE);
                // The observer is detached before clearSelection, so any change notice the
                // clearing causes no longer reaches it and cannot rewrite
                // AppUtils.pathRetelecharger or the button labels.
                if (downloadObserverRegistered) {
                    downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                }
                SelectableEntryAdapter adapter = downloadsAdapter;
                // selectionMode is a plain field, so notifyDataSetChanged is needed for the rows
                // to redraw without their check boxes.
                adapter.selectionMode = false;
                adapter.notifyDataSetChanged();
                // Resetting the tag drops a "silent" marker the observer may have left on the box,
                // so the next uncheck by the user clears the selection again.
                downloadSelectAllBox.setTag(null);
                downloadsAdapter.clearSelection();
                downloadsDeleteButton.setText(getString(R.string.clr_sel_items));
                downloadsStartButton.setText(getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                downloadObserverRegistered = false;
                // Either intent names the same service class, so this stops the service whether or
                // not this instance recorded a start.
                Intent intent = downloadServiceIntent;
                if (intent == null) {
                    stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
                } else {
                    stopService(intent);
                }
            }
        });
        // Cancel button of the purchase progress popup
        ((Button) purchasePopupView.findViewById(2131296409)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same teardown as the download popup, for the purchase page and
                // ServiceRetelechargerAchats; this page has no delete button to reset.
                purchasePopup.dismiss();
                purchaseCancelled = true;
                purchaseProgressPanel.setVisibility(View.GONE);
                purchaseButtonsPanel.setVisibility(View.GONE);
                purchasesCancelButton.setVisibility(View.GONE);
                purchasesEditButton.setVisibility(View.VISIBLE);
                purchasesStartButton.setVisibility(View.GONE);
                purchaseDeselectView.setVisibility(View.GONE);
                purchaseSelectAllBox.setChecked(false);
                if (purchaseObserverRegistered) {
                    purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
                }
                SelectionAdapter adapter = purchasesAdapter;
                adapter.selectionMode = false;
                adapter.notifyDataSetChanged();
                purchaseSelectAllBox.setTag(null);
                purchasesAdapter.clearSelection();
                purchasesStartButton.setText(getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                purchaseObserverRegistered = false;
                Intent intent = purchaseServiceIntent;
                if (intent == null) {
                    stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
                } else {
                    stopService(intent);
                }
            }
        });
        // The page controls are looked up after the popup cancel listeners were created; those
        // listeners read the fields only when tapped, by which time the fields are set.
        downloadsEditButton = (Button) findViewById(R.id.syncButton);
        downloadsCancelButton = (Button) findViewById(2131296462);
        downloadsDeleteButton = (Button) findViewById(2131296504);
        downloadsStartButton = (Button) findViewById(2131296499);
        downloadsProgressButton = (Button) findViewById(2131296506);
        downloadProgressPanel = (RelativeLayout) findViewById(2131297016);
        downloadButtonsPanel = (LinearLayout) findViewById(2131297018);
        purchasesEditButton = (Button) findViewById(R.id.action_button);
        purchasesCancelButton = (Button) findViewById(2131296461);
        purchasesStartButton = (Button) findViewById(2131296498);
        purchasesProgressButton = (Button) findViewById(2131296505);
        purchaseProgressPanel = (RelativeLayout) findViewById(2131297017);
        purchaseButtonsPanel = (LinearLayout) findViewById(2131297019);
        // Reopens the purchase progress popup for a running job. The observer is attached if
        // needed so selection counts keep updating, and automatic updates stay disabled until the
        // popup is dismissed.
        purchasesProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!purchaseObserverRegistered) {
                    purchasesAdapter.registerDataSetObserver(purchaseObserver);
                }
                purchaseObserverRegistered = true;
                View root = findViewById(2131296944);
                AppUtils.disableAutoUpdate(getApplicationContext());
                purchasePopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                AutoUpdatePopup popup = purchasePopup;
                AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        AppUtils.enableAutoUpdate(getApplicationContext());
                    }
                };
                // The popup is registered as its own dismiss listener and forwards the event to
                // the DismissListener stored in its field, which re-enables automatic updates.
                popup.setOnDismissListener(popup);
                popup.dismissListener = listener;
            }
        });
        // Enters purchase selection mode. Start stays disabled until purchaseObserver sees at
        // least one selected row and enables it; the observer is attached only if it is not
        // already.
        purchasesEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasesCancelButton.setVisibility(View.VISIBLE);
                purchaseButtonsPanel.setVisibility(View.VISIBLE);
                purchasesEditButton.setVisibility(View.GONE);
                purchasesStartButton.setVisibility(View.VISIBLE);
                purchaseDeselectView.setVisibility(View.VISIBLE);
                purchasesStartButton.setEnabled(false);
                SelectionAdapter adapter = purchasesAdapter;
                adapter.selectionMode = true;
                adapter.notifyDataSetChanged();
                if (!purchaseObserverRegistered) {
                    purchasesAdapter.registerDataSetObserver(purchaseObserver);
                }
                purchaseObserverRegistered = true;
            }
        });
        // Leaves purchase selection mode without touching a running job. The edit button is hidden
        // first and shown again only when the adapter still has rows, so an empty list ends with
        // no edit button. purchaseCancelled is reset so later progress broadcasts can show the
        // panel again.
        purchasesCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasesCancelButton.setVisibility(View.GONE);
                purchasesEditButton.setVisibility(View.GONE);
                purchaseButtonsPanel.setVisibility(View.GONE);
                purchasesStartButton.setVisibility(View.GONE);
                purchaseDeselectView.setVisibility(View.GONE);
                purchaseSelectAllBox.setChecked(false);
                if (purchaseObserverRegistered) {
                    purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
                }
                SelectionAdapter adapter = purchasesAdapter;
                if (adapter != null) {
                    adapter.selectionMode = false;
                    adapter.notifyDataSetChanged();
                    purchaseSelectAllBox.setTag(null);
                    purchasesAdapter.clearSelection();
                    if (purchasesAdapter.getCount() != 0) {
                        purchasesEditButton.setVisibility(View.VISIBLE);
                    }
                }
                purchasesStartButton.setText(getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                purchaseObserverRegistered = false;
                purchaseCancelled = false;
            }
        });
        // Starts re-downloading the selected purchases. With no connection the tap does nothing.
        // Otherwise it refuses while isTelechargeAllTraite reports true or while an article
        // download or either service is busy, names the current traite when TelechargerTraite is
        // set, and else asks for confirmation worded for zero, one or several selected rows.
        purchasesStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onClick(View view) {
                if (AppUtils.checkInternetConnection(getApplicationContext())) {
                    if (AppUtils.isTelechargeAllTraite(MonEMCActivity.this)) {
                        AlertDialog dialog = new AlertDialog.Builder(MonEMCActivity.this).create();
                        dialog.setTitle(null);
                        dialog.setMessage(getString(2131755235));
                        // Button code -1 is DialogInterface.BUTTON_POSITIVE; the dialog has that
                        // single button, which only closes it.
                        dialog.setButton(-1, getString(2131755107), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning
                            && !ServiceRetelechargerAchats.isRunning) {
                        // When TelechargerTraite is set, an alert formatted with the libelle of
                        // AppUtils.traiteCourant is shown instead of starting anything.
                        if (AppUtils.TelechargerTraite) {
                            AppUtils.showAlertNoConnexion(MonEMCActivity.this, "",
                                    String.format(getString(2131755411), AppUtils.traiteCourant.libelle));
                        } else {
                            // The popup views are cleared before any dialog appears, so the popup
                            // opens with no figures left from an earlier job.
                            purchaseProgressBar.setProgress(0);
                            purchaseLabelText.setText("");
                            purchaseNumberLabel.setText("");
                            purchaseTotalLabel.setText("");
                            // With nothing selected the user gets only an informational dialog;
                            // its neutral button does nothing beyond closing it.
                            if (purchasesAdapter.getSelectedPositions().isEmpty()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                                builder.setTitle(getString(2131755392));
                                builder.setMessage(getString(2131755158));
                                builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {}
                                });
                                builder.show();
                            } else if (purchasesAdapter.getSelectedPositions().size() == 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                                builder.setTitle(getString(2131755399));
                                builder.setMessage(getString(2131755318));
                                builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {}
                                });
                                builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The connection is checked again at confirmation because
                                        // the dialog may have stayed open while the network
                                        // changed. The service's static context, activity and
                                        // alert are assigned before startService, and the intent
                                        // is kept so the popup cancel button and the receiver stop
                                        // the same one.
                                        if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                            ServiceRetelechargerAchats.context = getApplicationContext();
                                            ServiceRetelechargerAchats.activite = MonEMCActivity.this;
                                            ServiceRetelechargerAchats.alert = new AlertDialog.Builder(MonEMCActivity.this)
                                                    .create();
                                            purchaseServiceIntent = new Intent(getApplicationContext(),
                                                    ServiceRetelechargerAchats.class);
                                            startService(purchaseServiceIntent);
                                            View root = findViewById(2131296944);
                                            purchaseProgressBar.setProgress(0);
                                            purchaseLabelText.setText("");
                                            purchaseNumberLabel.setText("");
                                            purchaseTotalLabel.setText("");
                                            AppUtils.disableAutoUpdate(getApplicationContext());
                                            purchasePopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                                            AutoUpdatePopup popup = purchasePopup;
                                            AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    AppUtils.enableAutoUpdate(getApplicationContext());
                                                }
                                            };
                                            popup.setOnDismissListener(popup);
                                            popup.dismissListener = listener;
                                            // Selection mode ends and only the progress part of
                                            // the page stays visible while the job runs;
                                            // purchaseCancelled is cleared so progress broadcasts
                                            // keep the panel shown.
                                            SelectionAdapter adapter = purchasesAdapter;
                                            adapter.selectionMode = false;
                                            adapter.notifyDataSetChanged();
                                            purchaseProgressPanel.setVisibility(View.VISIBLE);
                                            purchaseButtonsPanel.setVisibility(View.VISIBLE);
                                            purchasesCancelButton.setVisibility(View.GONE);
                                            purchasesStartButton.setVisibility(View.GONE);
                                            purchaseDeselectView.setVisibility(View.GONE);
                                            purchaseSelectAllBox.setChecked(false);
                                            purchasesEditButton.setVisibility(View.GONE);
                                            purchaseCancelled = false;
                                        } else {
                                            AppUtils.showAlertNoConnexion(MonEMCActivity.this);
                                        }
                                    }
                                });
                                builder.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                                builder.setTitle(getString(2131755398));
                                // The count is placed between two strings; with three rows
                                // selected the message is the first string, then " 3 ", then the
                                // second string.
                                builder.setMessage(getString(2131755316) + " "
                                        + purchasesAdapter.getSelectedPositions().size() + " "
                                        + getString(2131755317));
                                builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {}
                                });
                                builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Same start sequence as for a single selected purchase;
                                        // only the confirmation wording depended on the count.
                                        if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                            ServiceRetelechargerAchats.context = getApplicationContext();
                                            ServiceRetelechargerAchats.activite = MonEMCActivity.this;
                                            ServiceRetelechargerAchats.alert = new AlertDialog.Builder(MonEMCActivity.this)
                                                    .create();
                                            purchaseServiceIntent = new Intent(getApplicationContext(),
                                                    ServiceRetelechargerAchats.class);
                                            startService(purchaseServiceIntent);
                                            View root = findViewById(2131296944);
                                            purchaseProgressBar.setProgress(0);
                                            purchaseLabelText.setText("");
                                            purchaseNumberLabel.setText("");
                                            purchaseTotalLabel.setText("");
                                            AppUtils.disableAutoUpdate(getApplicationContext());
                                            purchasePopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                                            AutoUpdatePopup popup = purchasePopup;
                                            AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    AppUtils.enableAutoUpdate(getApplicationContext());
                                                }
                                            };
                                            popup.setOnDismissListener(popup);
                                            popup.dismissListener = listener;
                                            SelectionAdapter adapter = purchasesAdapter;
                                            adapter.selectionMode = false;
                                            adapter.notifyDataSetChanged();
                                            purchaseProgressPanel.setVisibility(View.VISIBLE);
                                            purchaseButtonsPanel.setVisibility(View.VISIBLE);
                                            purchasesCancelButton.setVisibility(View.GONE);
                                            purchasesStartButton.setVisibility(View.GONE);
                                            purchaseDeselectView.setVisibility(View.GONE);
                                            purchaseSelectAllBox.setChecked(false);
                                            purchasesEditButton.setVisibility(View.GONE);
                                            purchaseCancelled = false;
                                        } else {
                                            AppUtils.showAlertNoConnexion(MonEMCActivity.this);
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        // Reached when an article download is recorded in ArticleDownloadCourant
                        // or one of the two services is running.
                        AlertDialog dialog = new AlertDialog.Builder(MonEMCActivity.this).create();
                        dialog.setTitle(null);
                        dialog.setMessage(getString(2131755241));
                        dialog.setButton(-1, getString(2131755107), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        // Reopens the download progress popup while a job runs; unlike the purchase version it
        // first hides the keyboard.
        downloadsProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                if (!downloadObserverRegistered) {
                    downloadsAdapter.registerDataSetObserver(downloadObserver);
                }
                downloadObserverRegistered = true;
                View root = findViewById(2131296944);
                AppUtils.disableAutoUpdate(getApplicationContext());
                downloadPopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                AutoUpdatePopup popup = downloadPopup;
                AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        AppUtils.enableAutoUpdate(getApplicationContext());
                    }
                };
                popup.setOnDismissListener(popup);
                popup.dismissListener = listener;
            }
        });
        // Enters download selection mode. filterActive is cleared so downloadObserver copies the
        // checked titles into AppUtils.pathRetelecharger again; start and delete stay disabled
        // until a row is checked.
        downloadsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                SelectableEntryAdapter adapter = downloadsAdapter;
                if (adapter != null) {
                    adapter.filterActive = false;
                }
                downloadsCancelButton.setVisibility(View.VISIBLE);
                downloadsEditButton.setVisibility(View.GONE);
                downloadButtonsPanel.setVisibility(View.VISIBLE);
                downloadsStartButton.setVisibility(View.VISIBLE);
                downloadDeselectView.setVisibility(View.VISIBLE);
                downloadsStartButton.setEnabled(false);
                downloadsDeleteButton.setVisibility(View.VISIBLE);
                downloadsDeleteButton.setEnabled(false);
                SelectableEntryAdapter adapter1 = downloadsAdapter;
                if (adapter1 != null) {
                    adapter1.selectionMode = true;
                    adapter1.notifyDataSetChanged();
                }
                // Registration sits in a try block because a second registration of the same
                // observer throws IllegalStateException; the flag is set to true either way.
                try {
                    downloadsAdapter.registerDataSetObserver(downloadObserver);
                } catch (Exception e) {}
                downloadObserverRegistered = true;
            }
        });
        // Leaves download selection mode. After clearing the selection, edit is enabled only when
        // entries exist and ServiceRetelecharger reports no re-download total, and disabled when
        // the adapter counts no rows; in other cases its enabled state is left as it was.
        downloadsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                downloadsCancelButton.setVisibility(View.GONE);
                downloadsEditButton.setVisibility(View.VISIBLE);
                downloadButtonsPanel.setVisibility(View.GONE);
                downloadProgressPanel.setVisibility(View.GONE);
                downloadsStartButton.setVisibility(View.GONE);
                downloadDeselectView.setVisibility(View.GONE);
                downloadSelectAllBox.setChecked(false);
                downloadsDeleteButton.setVisibility(View.GONE);
                // Unregistering an observer that is not registered throws IllegalStateException;
                // the empty catch absorbs that.
                try {
                    downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                } catch (Exception e) {}
                SelectableEntryAdapter adapter = downloadsAdapter;
                if (adapter != null) {
                    adapter.selectionMode = false;
                    adapter.notifyDataSetChanged();
                    downloadSelectAllBox.setTag(null);
                    downloadsAdapter.clearSelection();
                    if (!downloadsAdapter.hasNoEntries() && ServiceRetelecharger.totalRetelecharger == 0) {
                        downloadsEditButton.setEnabled(true);
                    } else if (downloadsAdapter.getCount() == 0) {
                        downloadsEditButton.setEnabled(false);
                    }
                }
                downloadsDeleteButton.setText(getString(R.string.clr_sel_items));
                downloadsStartButton.setText(getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                downloadObserverRegistered = false;
                downloadCancelled = false;
            }
        });
        // Deletes the checked downloads after a confirmation worded for one or several rows; with
        // nothing checked only an informational dialog appears and nothing is deleted.
        downloadsDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                if (downloadsAdapter.getCheckedPositions().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                    builder.setTitle(getString(2131755393));
                    builder.setMessage(getString(2131755159));
                    builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    });
                    builder.show();
                } else if (downloadsAdapter.getCheckedPositions().size() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                    builder.setTitle(getString(2131755401));
                    builder.setMessage(getString(2131755322));
                    builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    });
                    builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Positions and the adapter's visibleEntries list are captured before
                            // removeSelected changes the adapter, because the background task maps
                            // each position to a title through that list.
                            List checkedItems = downloadsAdapter.getCheckedPositions();
                            SelectableEntryAdapter adapter = downloadsAdapter;
                            List visibleEntries = adapter.visibleEntries;
                            if (adapter != null) {
                                // With filterActive set, downloadObserver still updates the
                                // buttons on the coming change notices but leaves
                                // AppUtils.pathRetelecharger as it was.
                                adapter.filterActive = true;
                            }
                            downloadsAdapter.removeSelected(checkedItems);
                            // Edit is disabled straight away and re-enabled below only when the
                            // remaining list allows it.
                            downloadsEditButton.setEnabled(false);
                            downloadsAdapter.notifyDataSetChanged();
                            // After removal the page shows one of three states: no entries at all
                            // gives the connect text and hides search; a zero visible count gives
                            // the other empty text; otherwise edit is re-enabled when no
                            // re-download total is pending.
                            if (downloadsAdapter.hasNoEntries()) {
                                AppUtils.hide_keyboard_from(getApplicationContext(), searchLayout);
                                downloadsListView.setVisibility(View.GONE);
                                downloadsEditButton.setVisibility(View.INVISIBLE);
                                downloadsEmptyText.setVisibility(View.VISIBLE);
                                downloadsEmptyText.setText(getString(R.string.fav_telech_connecter));
                                searchLayout.setVisibility(View.GONE);
                            } else if (downloadsAdapter.getCount() == 0) {
                                downloadsListView.setVisibility(View.GONE);
                                downloadsEmptyText.setVisibility(View.VISIBLE);
                                downloadsEmptyText.setText(getString(R.string.telech_need_Life));
                            } else if (ServiceRetelecharger.totalRetelecharger == 0) {
                                downloadsEditButton.setEnabled(true);
                            }
                            // Whatever the outcome, the page returns to idle and the observer is
                            // detached; if it was not attached, the exception is printed and the
                            // code goes on.
                            downloadsCancelButton.setVisibility(View.GONE);
                            downloadsEditButton.setVisibility(View.VISIBLE);
                            downloadsStartButton.setVisibility(View.GONE);
                            downloadDeselectView.setVisibility(View.GONE);
                            downloadSelectAllBox.setChecked(false);
                            downloadsDeleteButton.setVisibility(View.GONE);
                            SelectableEntryAdapter adapter1 = downloadsAdapter;
                            adapter1.selectionMode = false;
                            adapter1.notifyDataSetChanged();
                            downloadButtonsPanel.setVisibility(View.GONE);
                            try {
                                downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            downloadsDeleteButton.setText(getString(R.string.clr_sel_items));
                            downloadsStartButton.setText(getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                            downloadObserverRegistered = false;
                            // Removes the deleted entries from the database and their files from storage
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Each position becomes a title through the captured list;
                                    // then the database row and the stored file are deleted. The
                                    // file sits under AppUtils.pathData() in a folder whose name
                                    // ends with an underscore and the current language code, so
                                    // for language fr and title A12 the path ends in _fr/A12. A
                                    // failed file delete is printed and the loop goes on.
                                    Context context = getApplicationContext();
                                    DownloadDao downloadDao = new DownloadDao(context);
                                    downloadDao.open();
                                    int i = 0;
                                    try {
                                        for (; i < checkedItems.size(); i++) {
                                            String title = ((Entry) visibleEntries.get((Integer) checkedItems.get(i))).title;
                                            downloadDao.deleteByArticle(title);
                                            try {
                                                String path = AppUtils.pathData() + "/EMCArticleGratuit_"
                                                        + LanguageManager.getInstance().currentLanguage + "/" + title;
                                                ObbFileCopier.delete(new File(path));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {}
                                    downloadDao.close();
                                    return null;
                                }
                            }.execute();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                    builder.setTitle(getString(2131755400));
                    builder.setMessage(getString(2131755319) + " "
                            + downloadsAdapter.getCheckedPositions().size() + " "
                            + getString(2131755320));
                    builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    });
                    builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Same deletion as for one row; only the confirmation text differs,
                            // built as first string, count, second string.
                            List checkedItems = downloadsAdapter.getCheckedPositions();
                            SelectableEntryAdapter adapter = downloadsAdapter;
                            List visibleEntries = adapter.visibleEntries;
                            if (adapter != null) {
                                adapter.filterActive = true;
                            }
                            downloadsAdapter.removeSelected(checkedItems);
                            downloadsEditButton.setEnabled(false);
                            downloadsAdapter.notifyDataSetChanged();
                            if (downloadsAdapter.hasNoEntries()) {
                                AppUtils.hide_keyboard_from(getApplicationContext(), searchLayout);
                                downloadsListView.setVisibility(View.GONE);
                                downloadsEditButton.setVisibility(View.INVISIBLE);
                                downloadsEmptyText.setVisibility(View.VISIBLE);
                                downloadsEmptyText.setText(getString(R.string.fav_telech_connecter));
                                searchLayout.setVisibility(View.GONE);
                            } else if (downloadsAdapter.getCount() == 0) {
                                downloadsListView.setVisibility(View.GONE);
                                downloadsEmptyText.setVisibility(View.VISIBLE);
                                downloadsEmptyText.setText(getString(R.string.telech_need_Life));
                            } else if (ServiceRetelecharger.totalRetelecharger == 0) {
                                downloadsEditButton.setEnabled(true);
                            }
                            downloadsCancelButton.setVisibility(View.GONE);
                            downloadsEditButton.setVisibility(View.VISIBLE);
                            downloadsStartButton.setVisibility(View.GONE);
                            downloadDeselectView.setVisibility(View.GONE);
                            downloadSelectAllBox.setChecked(false);
                            downloadsDeleteButton.setVisibility(View.GONE);
                            downloadButtonsPanel.setVisibility(View.GONE);
                            SelectableEntryAdapter adapter1 = downloadsAdapter;
                            adapter1.selectionMode = false;
                            adapter1.notifyDataSetChanged();
                            try {
                                downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            downloadsDeleteButton.setText(getString(R.string.clr_sel_items));
                            downloadsStartButton.setText(getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                            downloadObserverRegistered = false;
                            // Removes the deleted entries from the database and their files from storage
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    Context context = getApplicationContext();
                                    DownloadDao downloadDao = new DownloadDao(context);
                                    downloadDao.open();
                                    int i = 0;
                                    try {
                                        for (; i < checkedItems.size(); i++) {
                                            String title = ((Entry) visibleEntries.get((Integer) checkedItems.get(i))).title;
                                            downloadDao.deleteByArticle(title);
                                            try {
                                                String path = AppUtils.pathData() + "/EMCArticleGratuit_"
                                                        + LanguageManager.getInstance().currentLanguage + "/" + title;
                                                ObbFileCopier.delete(new File(path));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {}
                                    downloadDao.close();
                                    return null;
                                }
                            }.execute();
                        }
                    });
                    builder.show();
                }
            }
        });
        // Starts re-downloading the checked downloads. Unlike the purchase start it has no outer
        // connection check; the connection is tested only when the user confirms. The busy and
        // pending-traite checks and the zero, one or several wording match the purchase start.
        downloadsStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                if (AppUtils.isTelechargeAllTraite(MonEMCActivity.this)) {
                    AlertDialog dialog = new AlertDialog.Builder(MonEMCActivity.this).create();
                    dialog.setTitle(null);
                    dialog.setMessage(getString(2131755235));
                    dialog.setButton(-1, getString(2131755107), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning
                        && !ServiceRetelechargerAchats.isRunning) {
                    if (AppUtils.TelechargerTraite) {
                        AppUtils.showAlertNoConnexion(MonEMCActivity.this, "",
                                String.format(getString(2131755411), AppUtils.traiteCourant.libelle));
                    } else {
                        articleProgress.setProgress(0);
                        articleTitle.setText("");
                        articleStatus.setText("");
                        articleDetail.setText("");
                        // Checked positions come from getCheckedPositions, the same list
                        // downloadObserver copied into AppUtils.pathRetelecharger.
                        if (downloadsAdapter.getCheckedPositions().isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                            builder.setTitle(getString(2131755392));
                            builder.setMessage(getString(2131755158));
                            builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {}
                            });
                            builder.show();
                        } else if (downloadsAdapter.getCheckedPositions().size() == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                            builder.setTitle(getString(2131755399));
                            builder.setMessage(getString(2131755318));
                            builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {}
                            });
                            builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The service's static fields are assigned before
                                    // startService, and the intent is kept so the popup cancel
                                    // button and the receiver stop the same one.
                                    if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                        ServiceRetelecharger.context = getApplicationContext();
                                        ServiceRetelecharger.activite = MonEMCActivity.this;
                                        ServiceRetelecharger.alert = new AlertDialog.Builder(MonEMCActivity.this).create();
                                        downloadServiceIntent = new Intent(getApplicationContext(),
                                                ServiceRetelecharger.class);
                                        startService(downloadServiceIntent);
                                        View root = findViewById(2131296944);
                                        articleProgress.setProgress(0);
                                        articleTitle.setText("");
                                        articleStatus.setText("");
                                        articleDetail.setText("");
                                        AppUtils.disableAutoUpdate(getApplicationContext());
                                        downloadPopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                                        AutoUpdatePopup popup = downloadPopup;
                                        AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                // This dismiss listener passes currentActivity to
                                                // enableAutoUpdate, while the other progress popups
                                                // pass the application context.
                                                AppUtils.enableAutoUpdate(currentActivity);
                                            }
                                        };
                                        popup.setOnDismissListener(popup);
                                        popup.dismissListener = listener;
                                        // Selection mode ends, the delete and edit buttons are
                                        // hidden, and only the progress panel stays visible while
                                        // the job runs.
                                        SelectableEntryAdapter adapter = downloadsAdapter;
                                        adapter.selectionMode = false;
                                        adapter.notifyDataSetChanged();
                                        downloadProgressPanel.setVisibility(View.VISIBLE);
                                        downloadButtonsPanel.setVisibility(View.VISIBLE);
                                        downloadsCancelButton.setVisibility(View.GONE);
                                        downloadsStartButton.setVisibility(View.GONE);
                                        downloadDeselectView.setVisibility(View.GONE);
                                        downloadSelectAllBox.setChecked(false);
                                        downloadsDeleteButton.setVisibility(View.GONE);
                                        downloadsEditButton.setVisibility(View.GONE);
                                        downloadCancelled = false;
                                    } else {
                                        AppUtils.showAlertNoConnexion(MonEMCActivity.this);
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                            builder.setTitle(getString(2131755398));
                            builder.setMessage(getString(2131755316) + " "
                                    + downloadsAdapter.getCheckedPositions().size() + " "
                                    + getString(2131755317));
                            builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {}
                            });
                            builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                        ServiceRetelecharger.context = getApplicationContext();
                                        ServiceRetelecharger.activite = MonEMCActivity.this;
                                        ServiceRetelecharger.alert = new AlertDialog.Builder(MonEMCActivity.this).create();
                                        downloadServiceIntent = new Intent(getApplicationContext(),
                                                ServiceRetelecharger.class);
                                        startService(downloadServiceIntent);
                                        View root = findViewById(2131296944);
                                        articleProgress.setProgress(0);
                                        articleTitle.setText("");
                                        articleStatus.setText("");
                                        articleDetail.setText("");
                                        AppUtils.disableAutoUpdate(getApplicationContext());
                                        downloadPopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
                                        AutoUpdatePopup popup = downloadPopup;
                                        AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                AppUtils.enableAutoUpdate(getApplicationContext());
                                            }
                                        };
                                        popup.setOnDismissListener(popup);
                                        popup.dismissListener = listener;
                                        SelectableEntryAdapter adapter = downloadsAdapter;
                                        adapter.selectionMode = false;
                                        adapter.notifyDataSetChanged();
                                        downloadProgressPanel.setVisibility(View.VISIBLE);
                                        downloadButtonsPanel.setVisibility(View.VISIBLE);
                                        downloadsCancelButton.setVisibility(View.GONE);
                                        downloadsStartButton.setVisibility(View.GONE);
                                        downloadDeselectView.setVisibility(View.GONE);
                                        downloadSelectAllBox.setChecked(false);
                                        downloadsDeleteButton.setVisibility(View.GONE);
                                        downloadsEditButton.setVisibility(View.GONE);
                                        downloadCancelled = false;
                                    } else {
                                        AppUtils.showAlertNoConnexion(MonEMCActivity.this);
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(MonEMCActivity.this).create();
                    dialog.setTitle(null);
                    dialog.setMessage(getString(2131755241));
                    dialog.setButton(-1, getString(2131755107), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        TextView menuItemText = (TextView) layoutInflater.inflate(R.layout.string_row, (ViewGroup) findViewById(2131297134))
                .findViewById(R.id.itemText);
        (connexionListView = (ListView) findViewById(R.id.labelsListV)).setSelector(2131166032);
        achatsListView = (ListView) findViewById(2131296892);
        (purchaseDeselectView = findViewById(2131296755)).setVisibility(View.GONE);
        (purchaseSelectAllBox = (CheckBox) purchaseDeselectView.findViewById(2131296552)).setChecked(false);
        // Checking the box selects every purchase. Unchecking clears the selection only when the
        // tag is null, meaning the user did it; when purchaseObserver unchecked it after one row
        // was deselected, the tag is "silent" and the remaining selection is kept. The tag is
        // reset to null in both cases.
        purchaseSelectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    purchasesAdapter.selectAll();
                } else if (purchaseSelectAllBox.getTag() == null) {
                    purchasesAdapter.clearSelection();
                }
                purchaseSelectAllBox.setTag(null);
            }
        });
        // notesListView, favorisListView and downloadsListView are static fields, replaced by each
        // onCreate.
        notesListView = (ListView) findViewById(R.id.downloadListTel);
        favorisListView = (ListView) findViewById(2131296898);
        downloadsListView = (ListView) findViewById(2131296909);
        (downloadDeselectView = findViewById(2131296758)).setVisibility(View.GONE);
        (downloadSelectAllBox = (CheckBox) downloadDeselectView.findViewById(2131296552)).setChecked(false);
        // Same rule for downloads. Worked case: three rows all checked leave the box checked;
        // unchecking one row makes downloadObserver see 2 of 3, tag the box "silent" and uncheck
        // it, and this listener then skips clearSelection, so the two remaining rows stay checked.
        downloadSelectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                AppUtils.hide_keyboard_from(getApplicationContext(), button);
                if (isChecked) {
                    SelectableEntryAdapter adapter = downloadsAdapter;
                    if (adapter != null) {
                        adapter.selectAll();
                    }
                } else if (downloadSelectAllBox.getTag() == null) {
                    SelectableEntryAdapter adapter = downloadsAdapter;
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                }
                downloadSelectAllBox.setTag(null);
            }
        });
        traitesListView = (ListView) findViewById(R.id.traitesList);
        purchasesEmptyText = (TextView) findViewById(R.id.inactive_purchases_layout);
        notesEmptyText = (TextView) findViewById(R.id.inactive_traites_layout);
        favoritesEmptyText = (TextView) findViewById(2131297365);
        traitesEmptyText = (TextView) findViewById(2131297356);
        downloadsEmptyText = (TextView) findViewById(R.id.inactive_login_layout);
        // Search field; the search icon is drawn as its right drawable while it is empty and
        // removed while it has text.
        searchLayout = (RelativeLayout) findViewById(2131296305);
        (searchEdit = (EditText) findViewById(2131297089))
                .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(2131165765), null);
        (searchClearButton = (Button) findViewById(2131296568)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                view.setVisibility(View.INVISIBLE);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(2131165765), null);
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // count is the number of characters inserted by this edit, not the length of the
                // text.
                if (count > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(2131165765), null);
                }
                // Every edit refilters the downloads adapter with the whole current text; the
                // adapter is dereferenced without a check, so it must exist before the user types.
                SelectableEntryAdapter adapter = downloadsAdapter;
                // The adapter's filter (an ItemFilter) belongs to it, so filtering acts on its
                // entries.
                adapter.getFilter().filter(sequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        // The edit buttons of favorites and notes are looked up again whenever their pages are
        // opened, so these references are replaced later.
        notesEditButton = (Button) findViewById(R.id.action_button2);
        favoritesEditButton = (Button) findViewById(R.id.action_button1);
        (viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper)).setDisplayedChild(0);
        // The back and close buttons share one listener below, which tells them apart by view id.
        flipperBackButton = (Button) findViewById(2131297120);
        traitesCloseButton = (Button) findViewById(2131297125);
        favoritesCloseButton = (Button) findViewById(2131297119);
        purchasesCloseButton = (Button) findViewById(2131297117);
        downloadsCloseButton = (Button) findViewById(2131297124);
        notesCloseButton = (Button) findViewById(2131297123);
        // Created once here and shared with LoginManager and ConnexionChecker; messageHandler
        // shows them for codes 1 and 2.
        loginAlertDialog = new AlertDialog.Builder(this).create();
        loginAlertBuilder = new AlertDialog.Builder(this);
        // The email field is prefilled with the last login.
        EditText emailEdit = (EditText) findViewById(2131296680);
        emailEdit.clearFocus();
        emailEdit.setText(AppUtils.getLastUserConnexion(getApplicationContext()));
        // The cursor is placed after the prefilled last login.
        emailEdit.setSelection(emailEdit.getText().length());
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(emailEdit, InputMethodManager.SHOW_IMPLICIT);
        EditText passwordEdit = (EditText) findViewById(2131297030);
        passwordEdit.clearFocus();
        // Custom transformation that masks the password text.
        passwordEdit.setTransformationMethod(new MyPasswordTransformationMethod());
        passwordEdit.setSelection(passwordEdit.getText().length());
        TextView loginText = (TextView) findViewById(2131296457);
        ((TextView) findViewById(2131297367)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoginManager(getApplicationContext(), null, null, null, MonEMCActivity.this, null,
                        null, null, null, null).showPasswordResetDialog(MonEMCActivity.this, emailEdit.getText().toString());
            }
        });
        ((RelativeLayout) findViewById(2131296583)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                passwordEdit.clearFocus();
                emailEdit.clearFocus();
                return false;
            }
        });
        // One LoginManager serves every tap on the login text; it receives the alert dialog, the
        // builder and messageHandler, through which it can report back.
        LoginManager loginManager = new LoginManager(getApplicationContext(), loginAlertBuilder, loginAlertDialog, null,
                this, null, null, "MonEMC", null, messageHandler);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                loginManager.submitEmail(emailEdit.getText().toString());
            }
        });
        // The three fields are read at tap time and handed in order to
        // ConnexionChecker.validateAndConnect.
        EditText fieldOne = (EditText) findViewById(2131296671);
        EditText fieldTwo = (EditText) findViewById(2131296672);
        EditText fieldThree = (EditText) findViewById(2131296673);
        ConnexionChecker connexionChecker = new ConnexionChecker(getApplicationContext(), loginAlertDialog, null, this,
                null, null, "MonEMC", null, messageHandler);
        ((Button) findViewById(2131296497)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                connexionChecker.validateAndConnect(fieldOne.getText().toString(), fieldTwo.getText().toString(),
                        fieldThree.getText().toString());
            }
        });
        // Handles the back and close buttons of the flipper pages
        View.OnClickListener flipperListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and close return with the push_left animations. Closing the purchases or
                // downloads page simulates a tap on that page's cancel button so selection mode is
                // left first; closing favorites or notes taps the edit button when it shows the
                // text the edit handlers set on entering delete mode, so that mode is left too.
                Animation inAnimation = AnimationUtils.loadAnimation(MonEMCActivity.this, R.anim.push_left_in);
                Animation outAnimation = AnimationUtils.loadAnimation(MonEMCActivity.this, R.anim.push_left_out);
                viewFlipper.setInAnimation(inAnimation);
                viewFlipper.setOutAnimation(outAnimation);
                switch (view.getId()) {
                    case 2131297117:
                        {
                            purchasesCancelButton.performClick();
                            viewFlipper.setDisplayedChild(0);
                            break;
                        }
                    case 2131297119:
                        if (favoritesEditButton.getText().equals(getString(2131755544))) {
                            favoritesEditButton.performClick();
                        }
                        viewFlipper.setDisplayedChild(0);
                        break;
                    case 2131297120:
                        // The back button steps one page back instead of jumping to the menu.
                        viewFlipper.showPrevious();
                        AppUtils.hide_keyboard_from(getApplicationContext(), view);
                        break;
                    case 2131297123:
                        if (notesEditButton.getText().equals(getString(2131755544))) {
                            notesEditButton.performClick();
                        }
                        viewFlipper.setDisplayedChild(0);
                        break;
                    case 2131297124:
                        {
                            downloadsCancelButton.performClick();
                            viewFlipper.setDisplayedChild(0);
                            break;
                        }
                    case 2131297125:
                        viewFlipper.setDisplayedChild(0);
                        break;
                    default:
                        break;
                }
            }
        };
        flipperBackButton.setOnClickListener(flipperListener);
        traitesCloseButton.setOnClickListener(flipperListener);
        favoritesCloseButton.setOnClickListener(flipperListener);
        purchasesCloseButton.setOnClickListener(flipperListener);
        downloadsCloseButton.setOnClickListener(flipperListener);
        notesCloseButton.setOnClickListener(flipperListener);
        // Menu labels are rebuilt, and the connected zone or the login prompt is shown from the
        // connection state at creation.
        menuLabels.clear();
        if (!AppUtils.getConnectedState(getApplicationContext())) {
            ((ConstraintLayout) findViewById(R.id.lay_zone_connexion)).setVisibility(View.GONE);
            connexionMessageView.setVisibility(View.VISIBLE);
        } else {
            ((ConstraintLayout) findViewById(R.id.lay_zone_connexion)).setVisibility(View.VISIBLE);
            connexionMessageView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.mailUserTitleTel)).setText(AppUtils.getLastUserConnexion(getApplicationContext()));
        }
        menuLabels.add(getString(R.string.mon_emc_traites));
        menuLabels.add(getString(R.string.mon_emc_favoris));
        menuLabels.add(getString(R.string.mon_emc_achats));
        menuLabels.add(getString(R.string.mon_emc_downloads));
        menuLabels.add(getString(R.string.mon_emc_notes));
        // Built over menuLabels itself, so later clears and refills of that list change what this
        // adapter shows.
        ArrayAdapter menuAdapter = new ArrayAdapter<>(this, R.layout.string_row, R.id.itemText, menuLabels);
        TextView helpText = (RegularNexusTextViewCustom) findViewById(2131297258);
        String languageCode = PreferenceStore.getInstance().getString(this, "language");
        // Opens a support page in the browser, one page when the stored language code is fr and
        // another otherwise.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                browserIntent.addCategory("android.intent.category.BROWSABLE");
                if (languageCode.equals("fr")) {
                    browserIntent.setData(Uri.parse("https://fr.support.example/app/contact/supporthub/access/"));
                } else {
                    browserIntent.setData(Uri.parse("https://support.example/app/answers/detail/a_id/21596/supporthub/access/"));
                }
                startActivity(browserIntent);
            }
        });
        connexionListView.setAdapter(menuAdapter);
        if (!AppUtils.getConnectedState(getApplicationContext())) {
            // Attached only while logged out at creation; refreshTabConnexion and refreshView
            // later hide this view once connected.
            connexionMessageView.setOnClickListener(view -> AuthHelper.ssoLogin(this));
        }
        // Opens one of the five pages. While connected, traites and favorites build their adapters
        // once, purchases rebuild on every tap, downloads load through DownloadListTask and notes
        // build once. While logged out, traites and downloads show empty pages and the other three
        // load lazily as when connected.
        connexionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Menu navigation uses the code-built slide animations rather than the XML ones
                // used for going back.
                viewFlipper.setInAnimation(MonEMCActivity.inFromRightAnimation());
                viewFlipper.setOutAnimation(MonEMCActivity.outToLeftAnimation());
                if (AppUtils.getConnectedState(getApplicationContext())) {
                    if (position == 0) {
                        // My traites
                        if (traitesAdapter == null) {
                            // Owned traites are turned into ids, fetched with TraiteDao2 and
                            // sorted by libelle without case, so Alpha comes before beta.
                            ownedTraites = ContentSync.getInstance().findNewItems(getApplicationContext());
                            productCodes = new ArrayList<>();
                            for (int i = 0; i < ownedTraites.size(); i++) {
                                productCodes.add(ownedTraites.get(i).id);
                            }
                            TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                            traiteDao.open();
                            traites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                            traiteDao.close();
                            Collections.sort(traites, new Comparator<Traite>() {
                                @Override
                                public int compare(Traite first, Traite second) {
                                    return first.libelle.compareToIgnoreCase(second.libelle);
                                }
                            });
                            traitesAdapter = new TraiteListAdapter(getApplicationContext(), traites);
                            traitesListView.setAdapter(traitesAdapter);
                            // Tapping a traite opens FicheTraiteSmart on its traite sheet, with
                            // the traite id added under "label" and this screen named as the
                            // previous one.
                            traitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                    StringUtils.addString(StringUtils.toLabel(""), traites.get(position).id, intent,
                                            "label");
                                    intent.putExtra("ecran", "fichetraite");
                                    intent.putExtra("precedant", "MonEmcActivity");
                                    startActivity(intent);
                                }
                            });
                            ownedTraites.size();
                        }
                        ownedTraites.size();
                        // The empty check uses ownedTraites rather than the fetched list, and the
                        // view hidden at creation is shown only beside a non-empty list.
                        if (ownedTraites.size() == 0) {
                            ownedTraites.size();
                            traitesListView.setVisibility(View.GONE);
                            traitesEmptyText.setVisibility(View.VISIBLE);
                            findViewById(2131296730).setVisibility(View.GONE);
                        } else {
                            traitesListView.setVisibility(View.VISIBLE);
                            traitesEmptyText.setVisibility(View.INVISIBLE);
                            findViewById(2131296730).setVisibility(View.VISIBLE);
                        }
                        // Each page logs its screen path to AnalyticsTracker when it is opened.
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_traites");
                        viewFlipper.setDisplayedChild(2);
                    } else if (position == 1) {
                        // My favorites
                        if (favoritesAdapter == null) {
                            // Favorites are matched to articles by article id in favorites order,
                            // keeping the first match. For favorites pointing to A, X and B with
                            // articles found for B and A, favoriteArticles becomes A, B,
                            // favoriteItems keeps the first and third favorite, and productCodes
                            // gets the codes of A and B.
                            FavorisDao favorisDao = new FavorisDao(getApplicationContext());
                            favorisDao.open();
                            List<Item> items = favorisDao.findAll();
                            favorisDao.close();
                            productCodes.clear();
                            ArticleDao articleDao = new ArticleDao(getApplicationContext());
                            articleDao.open();
                            favoriteArticles = new ArrayList<>();
                            List<Article> articles = articleDao.findByFavoris(items);
                            articleDao.close();
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < articles.size(); j++) {
                                    if (articles.get(j).id.equals(items.get(i).article)) {
                                        favoriteArticles.add(articles.get(j));
                                        break;
                                    }
                                }
                            }
                            favoriteItems = new ArrayList<>();
                            for (int i = 0; i < favoriteArticles.size(); i++) {
                                productCodes.add(favoriteArticles.get(i).codeProduit);
                            }
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < favoriteArticles.size(); j++) {
                                    if (favoriteArticles.get(j).id.equals(items.get(i).article)) {
                                        favoriteItems.add(items.get(i));
                                        break;
                                    }
                                }
                            }
                            TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                            traiteDao.open();
                            favoriteTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                            traiteDao.close();
                            favoritesAdapter = new FavoriteAdapter(favoriteItems, favoriteArticles, favoriteTraites,
                                    MonEMCActivity.this);
                            // supp is static, so leaving delete mode here affects every
                            // FavoriteAdapter.
                            FavoriteAdapter.supp = false;
                            favoritesAdapter.notifyDataSetChanged();
                            favorisListView.setAdapter(favoritesAdapter);
                            // The DAO result lists are emptied once their contents have been
                            // copied into the page's own lists.
                            articles.clear();
                            items.clear();
                        }
                        // Set on every visit: the adapter may come from DataLoadTask, which sets no listener
                        favorisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                    StringUtils.addString(StringUtils.toLabel(""),
                                            favoritesAdapter.traites.get(position).id, intent, "label");
                                    intent.putExtra("ecran", "fichearticle");
                                    intent.putExtra("idArticle", favoritesAdapter.articles.get(position).id);
                                    intent.putExtra("precedant", "MonEmcActivity");
                                    intent.putExtra("note", "note");
                                    startActivity(intent);
                                }
                            });
                        favoritesEditButton = (Button) findViewById(R.id.action_button1);
                        favoritesActionLayout = (RelativeLayout) findViewById(2131296473);
                        // refreshFavoris runs on every visit, not only when the adapter was just
                        // built.
                        FavoriteAdapter.refreshFavoris(MonEMCActivity.this, favoriteItems, false);
                        // Toggles delete mode: when the button shows the delete-mode text it
                        // returns to the select text and clears supp, otherwise it shows the
                        // delete-mode text and sets supp; the adapter redraws in both cases.
                        favoritesEditButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                favoriteItems.size();
                                if (favoritesEditButton.getText().equals(getString(2131755544))) {
                                    favoritesEditButton.setText(R.string.select);
                                    FavoriteAdapter.supp = false;
                                    favoritesAdapter.notifyDataSetChanged();
                                } else {
                                    favoritesEditButton.setText(2131755544);
                                    FavoriteAdapter.supp = true;
                                    favoritesAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // Opens the action popup over the favorites, with the adapter passed in so
                        // the popup can act on it.
                        favoritesActionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 6);
                                popup.showFlagOrRating(MonEMCActivity.this, false, null, null, favoritesAdapter, "", "");
                                popup.showAtAnchorOffset(view);
                            }
                        });
                        viewFlipper.setDisplayedChild(3);
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_favoris");
                    } else if (position == 2) {
                        // My purchases
                        PurchaseDao purchaseDao = new PurchaseDao(getApplicationContext());
                        purchaseDao.open();
                        List<Record> records = purchaseDao.findAll();
                        purchaseDao.close();
                        productNames.clear();
                        productCodes.clear();
                        purchaseArticles = new ArrayList<>();
                        ArticleDao articleDao = new ArticleDao(getApplicationContext());
                        articleDao.open();
                        List<Article> articles = articleDao.findByAchats(records);
                        articleDao.close();
                        purchaseRecords = new ArrayList<>();
                        for (int i = 0; i < records.size(); i++) {
                            for (int j = 0; j < articles.size(); j++) {
                                if (articles.get(j).id.equals(records.get(i).title)) {
                                    purchaseArticles.add(articles.get(j));
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < purchaseArticles.size(); i++) {
                            productCodes.add(purchaseArticles.get(i).codeProduit);
                        }
                        for (int i = 0; i < records.size(); i++) {
                            for (int j = 0; j < purchaseArticles.size(); j++) {
                                if (purchaseArticles.get(j).id.equals(records.get(i).title)) {
                                    purchaseRecords.add(records.get(i));
                                    break;
                                }
                            }
                        }
                        TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                        traiteDao.open();
                        purchaseTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                        traiteDao.close();
                        // A new SelectionAdapter replaces the earlier one, so any selection made
                        // on the old adapter is gone.
                        purchasesAdapter = new SelectionAdapter(getApplicationContext(),
                                (ArrayList<Record>) purchaseRecords, purchaseArticles, purchaseTraites);
                        achatsListView.setAdapter(purchasesAdapter);
                        // An empty purchase list hides the list and the edit button and shows the
                        // empty text.
                        if (purchaseRecords.size() == 0) {
                            achatsListView.setVisibility(View.GONE);
                            purchasesEmptyText.setVisibility(View.VISIBLE);
                            purchasesEditButton.setVisibility(View.INVISIBLE);
                        } else {
                            achatsListView.setVisibility(View.VISIBLE);
                            purchasesEmptyText.setVisibility(View.INVISIBLE);
                            purchasesEditButton.setVisibility(View.VISIBLE);
                        }
                        articles.clear();
                        records.clear();
                        // While the start button is visible the page is in selection mode and a
                        // tap toggles the row; otherwise it opens the article sheet of that
                        // purchase.
                        achatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                if (purchasesStartButton.isShown()) {
                                    purchasesAdapter.toggleSelection(position);
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                    StringUtils.addString(StringUtils.toLabel(""), purchaseTraites.get(position).id,
                                            intent, "label");
                                    intent.putExtra("ecran", "fichearticle");
                                    intent.putExtra("idArticle", purchaseArticles.get(position).id);
                                    intent.putExtra("precedant", "MonEmcActivity");
                                    intent.putExtra("note", "note");
                                    startActivity(intent);
                                }
                            }
                        });
                        viewFlipper.setDisplayedChild(4);
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_achats");
                    } else if (position == 3) {
                        // My downloads
                        AppUtils.telechargementIsChanged = true;
                        new DownloadListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (position == 4) {
                        // My notes
                        if (AppUtils.getConnectedState(getApplicationContext())) {
                            System.out.println("tester user is connected");
                            if (notadap == null) {
                                NoteDao noteDao = new NoteDao(getApplicationContext());
                                noteDao.open();
                                List<Link> links = noteDao.findAll();
                                noteDao.close();
                                noteArticles = new ArrayList<>();
                                ArticleDao articleDao = new ArticleDao(getApplicationContext());
                                articleDao.open();
                                List<Article> articles = articleDao.findByNotes(links);
                                articleDao.close();
                                // Links are matched to articles like favorites; product codes are
                                // added as strings by concatenating with an empty string.
                                for (int i = 0; i < links.size(); i++) {
                                    for (int j = 0; j < articles.size(); j++) {
                                        if (articles.get(j).id.equals(links.get(i).article)) {
                                            noteArticles.add(articles.get(j));
                                            break;
                                        }
                                    }
                                }
                                productCodes.clear();
                                for (int i = 0; i < noteArticles.size(); i++) {
                                    productCodes.add("" + noteArticles.get(i).codeProduit);
                                }
                                noteLinks = new ArrayList<>();
                                for (int i = 0; i < links.size(); i++) {
                                    for (int j = 0; j < noteArticles.size(); j++) {
                                        if (noteArticles.get(j).id.equals(links.get(i).article)) {
                                            noteLinks.add(links.get(i));
                                            break;
                                        }
                                    }
                                }
                                TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                                traiteDao.open();
                                noteTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                                traiteDao.close();
                                // supp is reset to false so a new notes adapter opens out of
                                // delete mode.
                                notadap = new NoteListAdapter((ArrayList<Link>) noteLinks, noteArticles, noteTraites,
                                        MonEMCActivity.this);
                                NoteListAdapter.supp = false;
                                notesListView.setAdapter(notadap);
                                articles.clear();
                                links.clear();
                                notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                        Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                        StringUtils.addString(StringUtils.toLabel(""), noteTraites.get(position).id,
                                                intent, "label");
                                        intent.putExtra("ecran", "fichearticle");
                                        intent.putExtra("idArticle", noteArticles.get(position).id);
                                        intent.putExtra("precedant", "MonEmcActivity");
                                        intent.putExtra("note", "note");
                                        startActivity(intent);
                                    }
                                });
                            }
                            notesEditButton = (Button) findViewById(R.id.action_button2);
                            // noteLinks must already be set here, either by the block above or by
                            // DataLoadTask.
                            if (noteLinks.size() == 0) {
                                notesEditButton.setVisibility(View.INVISIBLE);
                                notesListView.setVisibility(View.GONE);
                                notesEmptyText.setVisibility(View.VISIBLE);
                            } else {
                                notesListView.setVisibility(View.VISIBLE);
                                notesEmptyText.setVisibility(View.INVISIBLE);
                                notesEditButton.setVisibility(View.VISIBLE);
                            }
                            // Toggling notes: leaving delete mode rebuilds the adapter from the
                            // current lists, while entering it sets the static supp flag and sets
                            // the same adapter again so its rows redraw.
                            notesEditButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (notesEditButton.getText().equals(getString(2131755544))) {
                                        notesEditButton.setText(R.string.select);
                                        notadap = new NoteListAdapter((ArrayList<Link>) noteLinks, noteArticles,
                                                noteTraites, MonEMCActivity.this);
                                        NoteListAdapter.supp = false;
                                        notesListView.setAdapter(notadap);
                                    } else {
                                        notesEditButton.setText(2131755544);
                                        NoteListAdapter.supp = true;
                                        notesListView.setAdapter(notadap);
                                    }
                                }
                            });
                            viewFlipper.setDisplayedChild(6);
                            AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_notes");
                        } else {
                            System.out.println("tester user not connected");
                            viewFlipper.setDisplayedChild(5);
                            downloadsEditButton.setVisibility(View.INVISIBLE);
                            downloadsEmptyText.setText(getString(R.string.fav_telech_connecter));
                            downloadsEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (position != 0) {
                    // Logged-out branch, reached through nested position checks; it treats 4, 3, 2
                    // and 1 in that order and falls to the empty traites page for 0.
                    if (position != 1) {
                        if (position != 2) {
                            if (position != 3) {
                                if (position == 4) {
                                    // My notes
                                    if (notadap == null) {
                                        NoteDao noteDao = new NoteDao(getApplicationContext());
                                        noteDao.open();
                                        List<Link> links = noteDao.findAll();
                                        noteDao.close();
                                        noteArticles = new ArrayList<>();
                                        ArticleDao articleDao = new ArticleDao(getApplicationContext());
                                        articleDao.open();
                                        List<Article> articles = articleDao.findByNotes(links);
                                        articleDao.close();
                                        for (int i = 0; i < links.size(); i++) {
                                            for (int j = 0; j < articles.size(); j++) {
                                                if (articles.get(j).id.equals(links.get(i).article)) {
                                                    noteArticles.add(articles.get(j));
                                                    break;
                                                }
                                            }
                                        }
                                        productCodes.clear();
                                        for (int i = 0; i < noteArticles.size(); i++) {
                                            productCodes.add("" + noteArticles.get(i).codeProduit);
                                        }
                                        noteLinks = new ArrayList<>();
                                        for (int i = 0; i < links.size(); i++) {
                                            for (int j = 0; j < noteArticles.size(); j++) {
                                                if (noteArticles.get(j).id.equals(links.get(i).article)) {
                                                    noteLinks.add(links.get(i));
                                                    break;
                                                }
                                            }
                                        }
                                        TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                                        traiteDao.open();
                                        noteTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                                        traiteDao.close();
                                        notadap = new NoteListAdapter((ArrayList<Link>) noteLinks, noteArticles,
                                                noteTraites, MonEMCActivity.this);
                                        NoteListAdapter.supp = false;
                                        notesListView.setAdapter(notadap);
                                        articles.clear();
                                        links.clear();
                                        notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                                    long id) {
                                                Intent intent = new Intent(getApplicationContext(),
                                                        FicheTraiteSmart.class);
                                                StringUtils.addString(StringUtils.toLabel(""),
                                                        noteTraites.get(position).id, intent, "label");
                                                intent.putExtra("ecran", "fichearticle");
                                                intent.putExtra("idArticle", noteArticles.get(position).id);
                                                intent.putExtra("precedant", "MonEmcActivity");
                                                intent.putExtra("note", "note");
                                                // Unlike the connected notes listener, this one sets
                                                // AppUtils.NotesPopUp before opening the article
                                                // sheet.
                                                AppUtils.NotesPopUp = "true";
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    notesEditButton = (Button) findViewById(R.id.action_button2);
                                    if (noteLinks.size() == 0) {
                                        notesEditButton.setVisibility(View.INVISIBLE);
                                        notesListView.setVisibility(View.GONE);
                                        notesEmptyText.setVisibility(View.VISIBLE);
                                    } else {
                                        notesListView.setVisibility(View.VISIBLE);
                                        notesEmptyText.setVisibility(View.INVISIBLE);
                                        notesEditButton.setVisibility(View.VISIBLE);
                                    }
                                    notesEditButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (notesEditButton.getText().equals(getString(2131755544))) {
                                                notesEditButton.setText(R.string.select);
                                                notadap = new NoteListAdapter((ArrayList<Link>) noteLinks, noteArticles,
                                                        noteTraites, MonEMCActivity.this);
                                                NoteListAdapter.supp = false;
                                                notesListView.setAdapter(notadap);
                                            } else {
                                                notesEditButton.setText(2131755544);
                                                NoteListAdapter.supp = true;
                                                notesListView.setAdapter(notadap);
                                            }
                                        }
                                    });
                                    viewFlipper.setDisplayedChild(6);
                                    AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_notes");
                                }
                            } else {
                                // My downloads, empty while disconnected
                                try {
                                    downloadsListView.setVisibility(View.GONE);
                                    downloadsEmptyText.setVisibility(View.VISIBLE);
                                    searchLayout.setVisibility(View.GONE);
                                    downloadsEditButton.setVisibility(View.INVISIBLE);
                                    downloadsEmptyText.setText(getString(R.string.fav_telech_connecter));
                                    viewFlipper.setDisplayedChild(5);
                                    AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_telechargements");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    viewFlipper.setDisplayedChild(5);
                                }
                            }
                        } else {
                            // My purchases
                            if (purchasesAdapter == null) {
                                PurchaseDao purchaseDao = new PurchaseDao(getApplicationContext());
                                purchaseDao.open();
                                List<Record> records = purchaseDao.findAll();
                                purchaseDao.close();
                                productNames.clear();
                                productCodes.clear();
                                purchaseArticles = new ArrayList<>();
                                ArticleDao articleDao = new ArticleDao(getApplicationContext());
                                articleDao.open();
                                List<Article> articles = articleDao.findByAchats(records);
                                articleDao.close();
                                purchaseRecords = new ArrayList<>();
                                for (int i = 0; i < records.size(); i++) {
                                    for (int j = 0; j < articles.size(); j++) {
                                        if (articles.get(j).id.equals(records.get(i).title)) {
                                            purchaseArticles.add(articles.get(j));
                                            break;
                                        }
                                    }
                                }
                                for (int i = 0; i < purchaseArticles.size(); i++) {
                                    productCodes.add(purchaseArticles.get(i).codeProduit);
                                }
                                for (int i = 0; i < records.size(); i++) {
                                    for (int j = 0; j < purchaseArticles.size(); j++) {
                                        if (purchaseArticles.get(j).id.equals(records.get(i).title)) {
                                            purchaseRecords.add(records.get(i));
                                            break;
                                        }
                                    }
                                }
                                TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                                traiteDao.open();
                                purchaseTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                                traiteDao.close();
                                purchasesAdapter = new SelectionAdapter(getApplicationContext(),
                                        (ArrayList<Record>) purchaseRecords, purchaseArticles, purchaseTraites);
                                achatsListView.setAdapter(purchasesAdapter);
                                if (purchaseRecords.size() == 0) {
                                    achatsListView.setVisibility(View.GONE);
                                    purchasesEmptyText.setVisibility(View.VISIBLE);
                                    purchasesEditButton.setVisibility(View.INVISIBLE);
                                } else {
                                    achatsListView.setVisibility(View.VISIBLE);
                                    purchasesEmptyText.setVisibility(View.INVISIBLE);
                                    purchasesEditButton.setVisibility(View.VISIBLE);
                                }
                                articles.clear();
                                records.clear();
                                achatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                        if (purchasesStartButton.isShown()) {
                                            purchasesAdapter.toggleSelection(position);
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                            StringUtils.addString(StringUtils.toLabel(""),
                                                    purchaseTraites.get(position).id, intent, "label");
                                            intent.putExtra("ecran", "fichearticle");
                                            intent.putExtra("idArticle", purchaseArticles.get(position).id);
                                            intent.putExtra("precedant", "MonEmcActivity");
                                            intent.putExtra("note", "note");
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                            viewFlipper.setDisplayedChild(4);
                            AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_achats");
                        }
                    } else {
                        // My favorites
                        if (favoritesAdapter == null) {
                            FavorisDao favorisDao = new FavorisDao(getApplicationContext());
                            favorisDao.open();
                            List<Item> items = favorisDao.findAll();
                            favorisDao.close();
                            productCodes.clear();
                            ArticleDao articleDao = new ArticleDao(getApplicationContext());
                            articleDao.open();
                            favoriteArticles = new ArrayList<>();
                            List<Article> articles = articleDao.findByFavoris(items);
                            articleDao.close();
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < articles.size(); j++) {
                                    if (articles.get(j).id.equals(items.get(i).article)) {
                                        favoriteArticles.add(articles.get(j));
                                        break;
                                    }
                                }
                            }
                            favoriteItems = new ArrayList<>();
                            for (int i = 0; i < favoriteArticles.size(); i++) {
                                productCodes.add(favoriteArticles.get(i).codeProduit);
                            }
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < favoriteArticles.size(); j++) {
                                    if (favoriteArticles.get(j).id.equals(items.get(i).article)) {
                                        favoriteItems.add(items.get(i));
                                        break;
                                    }
                                }
                            }
                            TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                            traiteDao.open();
                            favoriteTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                            traiteDao.close();
                            favoritesAdapter = new FavoriteAdapter(favoriteItems, favoriteArticles, favoriteTraites,
                                    MonEMCActivity.this);
                            FavoriteAdapter.supp = false;
                            favoritesAdapter.notifyDataSetChanged();
                            favorisListView.setAdapter(favoritesAdapter);
                            articles.clear();
                            items.clear();
                        }
                        // Set on every visit: the adapter may come from DataLoadTask, which sets no listener
                        favorisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                    StringUtils.addString(StringUtils.toLabel(""),
                                            favoritesAdapter.traites.get(position).id, intent, "label");
                                    intent.putExtra("ecran", "fichearticle");
                                    intent.putExtra("idArticle", favoritesAdapter.articles.get(position).id);
                                    intent.putExtra("precedant", "MonEmcActivity");
                                    intent.putExtra("note", "note");
                                    startActivity(intent);
                                }
                            });
                        favoritesEditButton = (Button) findViewById(R.id.action_button1);
                        favoritesActionLayout = (RelativeLayout) findViewById(2131296473);
                        FavoriteAdapter.refreshFavoris(MonEMCActivity.this, favoriteItems, false);
                        favoritesEditButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                favoriteItems.size();
                                if (favoritesEditButton.getText().equals(getString(2131755544))) {
                                    favoritesEditButton.setText(R.string.select);
                                    FavoriteAdapter.supp = false;
                                    favoritesAdapter.notifyDataSetChanged();
                                } else {
                                    favoritesEditButton.setText(2131755544);
                                    FavoriteAdapter.supp = true;
                                    favoritesAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        favoritesActionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 6);
                                popup.showFlagOrRating(MonEMCActivity.this, false, null, null, favoritesAdapter, "", "");
                                popup.showAtAnchorOffset(view);
                            }
                        });
                        viewFlipper.setDisplayedChild(3);
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_favoris");
                    }
                } else {
                    // My traites, empty while disconnected
                    traitesListView.setVisibility(View.GONE);
                    findViewById(2131296730).setVisibility(View.GONE);
                    traitesEmptyText.setVisibility(View.VISIBLE);
                    AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_traites");
                    viewFlipper.setDisplayedChild(2);
                }
            }
        });
        // While connected at creation, the download-all button is shown as soon as one article of
        // an active traite has no download entry with a title. The labelled break leaves both
        // loops at the first such article: with two active traites, if the first is fully
        // downloaded and the second's first article is missing, the scan stops there.
        if (AppUtils.getConnectedState(getApplicationContext())) {
            // Shows the "download all" button while an article of a favorite traite is not downloaded
            TraiteDao traiteDao = new TraiteDao(getApplicationContext());
            DownloadDao downloadDao = new DownloadDao(getApplicationContext());
            ArticleDao articleDao = new ArticleDao(getApplicationContext());
            articleDao.open();
            downloadDao.open();
            traiteDao.open();
            Iterator iterator = traiteDao.findActive(new Date()).iterator();
            // Stays true when there are no active traites or articles, which hides the button.
            boolean allDownloaded = true;
            search:
            while (iterator.hasNext()) {
                for (Article article : articleDao.findActiveByProduct(((Favorite) iterator.next()).id)) {
                    // A download entry counts only when it exists and has a title.
                    Entry entry = downloadDao.findByArticle(article.id);
                    if (entry != null && entry.title != null) {
                        continue;
                    }
                    allDownloaded = false;
                    break search;
                }
            }
            // All three DAOs are closed before the button is set.
            articleDao.close();
            downloadDao.close();
            traiteDao.close();
            if (allDownloaded) {
                downloadAllButton.setVisibility(View.GONE);
                return;
            }
            downloadAllButton.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Keeps the download controls in step with the checked rows each time the adapter reports a
     * change.
     */
    public DataSetObserver downloadObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Assumes getCheckedPositions returns an ArrayList of adapter positions. Each position
            // is passed back to downloadsAdapter.getItem below.
            final int selectedCount = ((ArrayList<Integer>) downloadsAdapter.getCheckedPositions()).size();

            // While filterActive is false, the checked titles are copied into
            // AppUtils.pathRetelecharger in checked order; checked positions 0 and 2 give a
            // two-element array with the titles of rows 0 and 2. After a delete, filterActive is
            // true and the array is left as it was.
            if (!downloadsAdapter.filterActive) {
                AppUtils.pathRetelecharger = new String[selectedCount];
                for (int idx = 0; idx < selectedCount; idx++) {
                    AppUtils.pathRetelecharger[idx] = downloadsAdapter.getItem(((ArrayList<Integer>) downloadsAdapter.getCheckedPositions()).get(idx)).title;
                }
            }

            // The tag is set before the check state changes, so the select-all listener keeps the
            // user's remaining selection.
            downloadSelectAllBox.setTag("silent");
            // The box is checked only when at least one row is checked and every row is; 0 of 0
            // leaves it unchecked.
            if (!(selectedCount == 0 || selectedCount != downloadsAdapter.getCount())) {
                downloadSelectAllBox.setChecked(true);
            } else {
                downloadSelectAllBox.setChecked(false);
            }

            // Labels carry the count in parentheses, such as the delete text followed by (2), and
            // each button is enabled only when something is checked; hidden buttons are left
            // untouched.
            if (downloadsDeleteButton.isShown()) {
                if (selectedCount != 0) {
                    downloadsDeleteButton.setText(MonEMCActivity.this.getString(R.string.clr_sel_items) + "(" + selectedCount + ")");
                    downloadsDeleteButton.setEnabled(true);
                } else {
                    downloadsDeleteButton.setText(MonEMCActivity.this.getString(R.string.clr_sel_items));
                    downloadsDeleteButton.setEnabled(false);
                }
            }

            if (downloadsStartButton.isShown()) {
                if (selectedCount != 0) {
                    downloadsStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone) + "(" + selectedCount + ")");
                    downloadsStartButton.setEnabled(true);
                } else {
                    downloadsStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                    downloadsStartButton.setEnabled(false);
                }
            }
        }
    };
    /**
     * Same bookkeeping for purchases, always rebuilding AppUtils.pathRetelechargerAchats from the
     * titles of the selected records.
     */
    public DataSetObserver purchaseObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            final int selectedCount = ((ArrayList<Integer>) purchasesAdapter.getSelectedPositions()).size();

            AppUtils.pathRetelechargerAchats = new String[selectedCount];
            for (int idx = 0; idx < selectedCount; idx++) {
                AppUtils.pathRetelechargerAchats[idx] = purchasesAdapter.getRecord(((ArrayList<Integer>) purchasesAdapter.getSelectedPositions()).get(idx)).title;
            }

            purchaseSelectAllBox.setTag("silent");
            // Here the box is checked whenever the selected count equals the row count, so 0 of 0
            // also checks it.
            if (selectedCount != purchasesAdapter.getCount()) {
                purchaseSelectAllBox.setChecked(false);
            } else {
                purchaseSelectAllBox.setChecked(true);
            }

            if (purchasesStartButton.isShown()) {
                if (selectedCount != 0) {
                    purchasesStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone) + "(" + selectedCount + ")");
                    purchasesStartButton.setEnabled(true);
                } else {
                    purchasesStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                    purchasesStartButton.setEnabled(false);
                }
            }
        }
    };
    /**
     * Handles progress broadcasts of ServiceRetelecharger. The label extra carries either a
     * control word or the current item's label: finish and noMemory stop the service and return
     * the page to idle, noMemory also shows an alert, error changes nothing, and any other label
     * is a progress update.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("es.tempos21.sync.client.RetelechargerReceiver")) {
                // Every broadcast with this action needs a label extra, since it is compared
                // before anything else.
                if (intent.getStringExtra("label").equals("finish")) {
                    downloadPopup.dismiss();
                    if (downloadServiceIntent == null)
                        stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
                    else
                        stopService(downloadServiceIntent);
                    // The page returns to idle as after a cancel from the popup, but
                    // downloadCancelled is left unchanged here.
                    downloadButtonsPanel.setVisibility(View.GONE);
                    downloadProgressPanel.setVisibility(View.GONE);
                    downloadsCancelButton.setVisibility(View.GONE);
                    downloadsEditButton.setVisibility(View.VISIBLE);
                    downloadsStartButton.setVisibility(View.GONE);
                    downloadDeselectView.setVisibility(View.GONE);
                    downloadSelectAllBox.setChecked(false);
                    downloadsDeleteButton.setVisibility(View.GONE);
                    // The observer is detached only when the flag says it is attached, and before
                    // clearSelection so the cleared selection does not rewrite the button labels.
                    if (downloadObserverRegistered) downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                    downloadsAdapter.selectionMode = false;
                    downloadsAdapter.notifyDataSetChanged();
                    downloadSelectAllBox.setTag(null);
                    downloadsAdapter.clearSelection();
                    downloadsDeleteButton.setText(MonEMCActivity.this.getString(R.string.clr_sel_items));
                    downloadsStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                    downloadObserverRegistered = false;
                } else if (intent.getStringExtra("label").equals("noMemory")) {
                    downloadPopup.dismiss();
                    if (downloadServiceIntent == null)
                        stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
                    else
                        stopService(downloadServiceIntent);
                    // noMemory also shows the out-of-memory alert of AppUtils on this activity.
                    AppUtils.showAlertNoMemory(MonEMCActivity.this);
                    downloadProgressPanel.setVisibility(View.GONE);
                    downloadButtonsPanel.setVisibility(View.GONE);
                    downloadsCancelButton.setVisibility(View.GONE);
                    downloadsEditButton.setVisibility(View.VISIBLE);
                    downloadsStartButton.setVisibility(View.GONE);
                    downloadDeselectView.setVisibility(View.GONE);
                    downloadSelectAllBox.setChecked(false);
                    downloadsDeleteButton.setVisibility(View.GONE);
                    if (downloadObserverRegistered) downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                    downloadsAdapter.selectionMode = false;
                    downloadsAdapter.notifyDataSetChanged();
                    downloadSelectAllBox.setTag(null);
                    downloadsAdapter.clearSelection();
                    downloadsDeleteButton.setText(MonEMCActivity.this.getString(R.string.clr_sel_items));
                    downloadsStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                    downloadObserverRegistered = false;
                } else if (intent.getStringExtra("label").equals("error")) {
                } else if (intent.equals(null)) {
                    articleProgress.setProgress(0);
                    articleTitle.setText("");
                    articleStatus.setText("");
                    articleDetail.setText("");
                } else {
                    // progress is parsed with Integer.parseInt, so it must be a whole number; with
                    // the bar's maximum of 100, 40 fills 40 percent. number is shown as is, and
                    // the detail reads / followed by the service total, such as /10.
                    int progress = Integer.parseInt(intent.getStringExtra("progress"));
                    articleProgress.setProgress(progress);
                    articleTitle.setText(intent.getStringExtra("label"));
                    articleStatus.setText(intent.getStringExtra("number"));
                    articleDetail.setText("/" + ServiceRetelecharger.totalRetelecharger);
                    // Unless the user cancelled from the popup, each update puts the page into its
                    // running state.
                    if (!downloadCancelled) {
                        downloadProgressPanel.setVisibility(View.VISIBLE);
                        downloadButtonsPanel.setVisibility(View.VISIBLE);
                        downloadsCancelButton.setVisibility(View.GONE);
                        downloadsStartButton.setVisibility(View.GONE);
                        downloadDeselectView.setVisibility(View.GONE);
                        downloadSelectAllBox.setChecked(false);
                        downloadSelectAllBox.setTag(null);
                        downloadsDeleteButton.setVisibility(View.GONE);
                        downloadsEditButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Same protocol for ServiceRetelechargerAchats on its own action; this page has no delete
     * button.
     */
    public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("es.tempos21.sync.client.RetelechargerAchatReceiver")) {
                if (intent.getStringExtra("label").equals("finish")) {
                    purchasePopup.dismiss();
                    if (purchaseServiceIntent == null)
                        stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
                    else
                        stopService(purchaseServiceIntent);
                    purchaseProgressPanel.setVisibility(View.GONE);
                    purchaseButtonsPanel.setVisibility(View.GONE);
                    purchasesCancelButton.setVisibility(View.GONE);
                    purchasesEditButton.setVisibility(View.VISIBLE);
                    purchasesStartButton.setVisibility(View.GONE);
                    purchaseDeselectView.setVisibility(View.GONE);
                    purchaseSelectAllBox.setChecked(false);
                    if (purchaseObserverRegistered)
                        purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
                    purchasesAdapter.selectionMode = false;
                    purchasesAdapter.notifyDataSetChanged();
                    purchaseSelectAllBox.setTag(null);
                    purchasesAdapter.clearSelection();
                    purchasesStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                    purchaseObserverRegistered = false;
                } else if (intent.getStringExtra("label").equals("noMemory")) {
                    purchasePopup.dismiss();
                    if (purchaseServiceIntent == null)
                        stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
                    else
                        stopService(purchaseServiceIntent);
                    AppUtils.showAlertNoMemory(MonEMCActivity.this);
                    purchaseProgressPanel.setVisibility(View.GONE);
                    purchaseButtonsPanel.setVisibility(View.GONE);
                    purchasesCancelButton.setVisibility(View.GONE);
                    purchasesEditButton.setVisibility(View.VISIBLE);
                    purchasesStartButton.setVisibility(View.GONE);
                    purchaseDeselectView.setVisibility(View.GONE);
                    purchaseSelectAllBox.setChecked(false);
                    if (purchaseObserverRegistered)
                        purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
                    purchasesAdapter.selectionMode = false;
                    purchasesAdapter.notifyDataSetChanged();
                    purchaseSelectAllBox.setTag(null);
                    purchasesAdapter.clearSelection();
                    purchasesStartButton.setText(MonEMCActivity.this.getString(R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));
                    purchaseObserverRegistered = false;
                } else if (intent.getStringExtra("label").equals("error")) {
                } else if (intent.equals(null)) {
                    purchaseProgressBar.setProgress(0);
                    purchaseLabelText.setText("");
                    purchaseNumberLabel.setText("");
                    purchaseTotalLabel.setText("");
                } else {
                    int progress = Integer.parseInt(intent.getStringExtra("progress"));
                    purchaseProgressBar.setProgress(progress);
                    purchaseLabelText.setText(intent.getStringExtra("label"));
                    purchaseNumberLabel.setText(intent.getStringExtra("number"));
                    purchaseTotalLabel.setText("/" + ServiceRetelechargerAchats.totalRetelecharger);
                    // purchaseCancelled keeps progress updates from re-showing the panel after
                    // it was hidden.
                    if (!purchaseCancelled) {
                        purchaseProgressPanel.setVisibility(View.VISIBLE);
                        purchaseButtonsPanel.setVisibility(View.VISIBLE);
                        purchasesCancelButton.setVisibility(View.GONE);
                        purchasesStartButton.setVisibility(View.GONE);
                        purchaseDeselectView.setVisibility(View.GONE);
                        purchaseSelectAllBox.setChecked(false);
                        purchaseSelectAllBox.setTag(null);
                        purchasesEditButton.setVisibility(View.GONE);
                    }
                }

            }

        }
    };

    /**
     * Receives codes from the login helpers and adapters. Each case posts a Runnable back to this
     * handler, so the work runs on a later turn of the looper rather than inside the sender's
     * call. Codes not listed are ignored, and code 0 posts an empty Runnable.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case 1:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loginAlertDialog is created in onCreate, before code 1
                        // can be sent.
                        loginAlertDialog.show();
                    }
                });
                break;
            case 2:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // AlertDialog.Builder.show creates and shows a new dialog each time code 2
                        // arrives.
                        loginAlertBuilder.show();
                    }
                });
                break;
            case 10:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The logo is disabled before the help popup is built, so it stops
                        // responding to taps while the popup is up.
                        logoImage.setEnabled(false);

                        try {
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                    .getSystemService(
                                            LAYOUT_INFLATER_SERVICE);
                            View popUpLayout = inflater
                                    .inflate(
                                            R.layout.help_popup,
                                            (ViewGroup) findViewById(
                                                    2131296760));

                            helpPopup = new AutoUpdatePopup(
                                    popUpLayout,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    true);

                            View anchor = findViewById(
                                    R.id.parent);
                            helpPopup.setAnimationStyle(
                                    R.style.MenuAnimationFadeSmartphone);
                            // Automatic updates stay disabled while the help popup is shown; its
                            // DismissListener receives this activity.
                            AppUtils.disableAutoUpdate(
                                    currentActivity);

                            helpPopup.showAtLocation(
                                    anchor,
                                    android.view.Gravity.NO_GRAVITY,
                                    0, 0);

                            // the popup listens to its own dismissal and forwards it
                            AutoUpdatePopup popup = helpPopup;
                            DismissListener dismissListener = new DismissListener(
                                    MonEMCActivity.this);
                            popup.setOnDismissListener(
                                    popup);
                            popup.dismissListener = dismissListener;

                            ImageView imageView1Copy = (ImageView) popUpLayout
                                    .findViewById(
                                            R.id.imageView1Copy);
                            ImageView imageView2Copy = (ImageView) popUpLayout
                                    .findViewById(
                                            R.id.imageView2Copy);
                            ImageView imageView3Copy = (ImageView) popUpLayout
                                    .findViewById(
                                            R.id.imageView3Copy);

                            TextView version = (TextView) popUpLayout
                                    .findViewById(
                                            R.id.version);
                            version.setText(
                                    "3.4.6");

                            imageView1Copy
                                    .setBackgroundResource(
                                            R.drawable.screen_2);

                            // The switcher gets the three indicator images; three pages follow,
                            // each a language-specific help image centred in a wrap-content
                            // LinearLayout, added in home, navigate, search order.
                            RealViewSwitcherSmartphone vs = new RealViewSwitcherSmartphone(
                                    getApplicationContext(),
                                    imageView1Copy,
                                    imageView2Copy,
                                    imageView3Copy);

                            ImageView image_1_0 = new ImageView(
                                    getApplicationContext());
                            image_1_0.setImageResource(
                                    AppUtils.getHelpHomeDrawable(
                                            LanguageManager.getInstance().currentLanguage));
                            LinearLayout layout_1_0 = new LinearLayout(
                                    getApplicationContext());
                            layout_1_0.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                            layout_1_0.setGravity(
                                    Gravity.CENTER);
                            layout_1_0.addView(
                                    image_1_0);

                            ImageView image_1_1 = new ImageView(
                                    getApplicationContext());
                            image_1_1.setImageResource(
                                    AppUtils.getHelpNavigateDrawable(
                                            LanguageManager.getInstance().currentLanguage));
                            LinearLayout layout_1_1 = new LinearLayout(
                                    getApplicationContext());
                            layout_1_1.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                            layout_1_1.setGravity(
                                    Gravity.CENTER);
                            layout_1_1.addView(
                                    image_1_1);

                            ImageView image_1_2 = new ImageView(
                                    getApplicationContext());
                            image_1_2.setImageResource(
                                    AppUtils.getHelpSearchDrawable(
                                            LanguageManager.getInstance().currentLanguage));
                            LinearLayout layout_1_2 = new LinearLayout(
                                    getApplicationContext());
                            layout_1_2.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                            layout_1_2.setGravity(
                                    Gravity.CENTER);
                            layout_1_2.addView(
                                    image_1_2);

                            vs.addView(layout_1_0);
                            vs.addView(layout_1_1);
                            vs.addView(layout_1_2);

                            FrameLayout layout = (FrameLayout) popUpLayout
                                    .findViewById(
                                            R.id.helpAnimation);
                            layout.addView(vs);

                            Button buttonAu = (Button) popUpLayout
                                    .findViewById(
                                            R.id.buttonAu);
                            // The close button gets HelpCloseListener with this activity. Any
                            // exception while building the popup is printed, and the popup may
                            // then already be showing.
                            buttonAu.setOnClickListener(
                                    new HelpCloseListener(
                                            MonEMCActivity.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 11:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 11 rebuilds the connected menu and reloads the lists.
                        refreshTabConnexion(MonEMCActivity.this);
                    }
                });
                break;
            case 12:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Code 12 leaves selection mode and redraws the downloads page from
                            // the adapter's current state.
                            downloadSelectAllBox
                                    .setChecked(false);
                            downloadsAdapter.selectionMode = false;
                            downloadsAdapter.notifyDataSetChanged();
                            downloadsAdapter
                                    .notifyDataSetChanged();
                            // The single & evaluates hasNoEntries() even
                            // when ServiceRetelecharger is running. This branch
                            // is taken only when every download is complete and
                            // the service is not running.
                            if ((downloadsAdapter
                                    .hasNoEntries()
                                    & !ServiceRetelecharger.isRunning)) {
                                downloadsEditButton
                                        .setEnabled(
                                                false);

                                // The keyboard is hidden while searchLayout is
                                // still visible, before that layout is set to GONE a
                                // few lines below.
                                AppUtils.hide_keyboard_from(
                                        getApplicationContext(),
                                        searchLayout);
                                downloadsListView
                                        .setVisibility(
                                                View.GONE);
                                downloadsEmptyText
                                        .setVisibility(
                                                View.VISIBLE);
                                downloadsEmptyText
                                        .setText(
                                                getString(
                                                        R.string.action_retelecharger_smartPhone_desc));
                                searchLayout
                                        .setVisibility(
                                                View.GONE);

                                downloadButtonsPanel
                                        .setVisibility(
                                                View.GONE);
                                downloadsCancelButton.setVisibility(
                                        View.GONE);
                                downloadsEditButton
                                        .setVisibility(
                                                View.VISIBLE);
                                downloadsStartButton
                                        .setVisibility(
                                                View.GONE);
                                downloadDeselectView
                                        .setVisibility(
                                                View.GONE);
                                downloadsDeleteButton.setVisibility(
                                        View.GONE);

                                try {
                                    downloadsAdapter.unregisterDataSetObserver(
                                            downloadObserver);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // s'il n y a plus
                                // d'elements à
                                // télécharger
                                if (downloadsAdapter
                                        .getCount() == 0) {
                                    downloadsListView
                                            .setVisibility(
                                                    View.GONE);
                                    downloadsEmptyText
                                            .setVisibility(
                                                    View.VISIBLE);
                                    downloadButtonsPanel
                                            .setVisibility(
                                                    View.GONE);
                                    downloadsEmptyText
                                            .setText(
                                                    getString(
                                                            R.string.action_no_articles));

                                    if (!ServiceRetelecharger.isRunning) {
                                        if (downloadsEditButton != null) {
                                            downloadsEditButton
                                                    .setEnabled(
                                                            false);
                                        }

                                        downloadsCancelButton
                                                .setVisibility(
                                                        View.GONE);
                                        downloadsEditButton
                                                .setVisibility(
                                                        View.VISIBLE);
                                        downloadsStartButton
                                                .setVisibility(
                                                        View.GONE);
                                        downloadDeselectView
                                                .setVisibility(
                                                        View.GONE);
                                        downloadsDeleteButton
                                                .setVisibility(
                                                        View.GONE);

                                        try {
                                            downloadsAdapter.unregisterDataSetObserver(
                                                    downloadObserver);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    // s'il reste des
                                    // elements à
                                    // télécharger
                                    if (downloadsAdapter
                                            .getCount() != 0) {

                                        // on active le
                                        // boutton
                                        downloadsEditButton
                                                .setEnabled(
                                                        true);

                                        // on met à
                                        // jour la liste
                                        downloadsListView
                                                .setVisibility(
                                                        View.VISIBLE);
                                        downloadsEmptyText
                                                .setVisibility(
                                                        View.GONE);

                                        // If the user was in selection mode, shown by a visible
                                        // cancel button, selection mode is turned back on after
                                        // being cleared above.
                                        if (downloadsCancelButton
                                                .isShown()) {
                                            downloadsAdapter.selectionMode = true;
                                            downloadsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                            }

                            // Labels lose any count suffix.
                            downloadsDeleteButton.setText(
                                    getString(
                                            R.string.clr_sel_items));
                            downloadsStartButton
                                    .setText(
                                            getString(
                                                    R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
            }
        }
    };
    /**
     * Returns the static instance, constructing one with the no-argument constructor the first
     * time.
     */
    public static MonEMCActivity getInstance() {
        if (MonEMCActivity.instance == null) {
            MonEMCActivity.instance = new MonEMCActivity();
        }
        return MonEMCActivity.instance;
    }

    /**
     * Slides a page in from one parent width to the right to its place over 300 ms, speeding up as
     * it goes.
     */
    public static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        inFromRight.setDuration(300);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Slides the old page from its place to one parent width to the left, also over 300 ms and
     * accelerating.
     */
    public static Animation outToLeftAnimation() {

        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        outtoLeft.setDuration(300);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Unregisters the receivers if onStop has not, then drops the references the screen held,
     * including the static notadap, downloadsAdapter and favoriteItems shared with any other
     * instance, and asks for a garbage collection before the framework teardown.
     */
    @Override
    public void onDestroy() {
        if (receiversRegistered) {
            unregisterReceiver(downloadReceiver);
            unregisterReceiver(purchaseReceiver);
            receiversRegistered = false;
        }
        AppUtils.activityRefeshMonEMC = null;
        viewFlipper = null;
        notadap = null;
        traitesAdapter = null;
        downloadsAdapter = null;
        purchasesAdapter = null;
        favoritesAdapter = null;
        menuLabels = null;
        productCodes = null;
        productNames = null;
        favoriteTraites = null;
        noteTraites = null;
        purchaseTraites = null;
        downloadTraites = null;
        favoriteArticles = null;
        noteArticles = null;
        purchaseArticles = null;
        articlesD = null;
        favoriteItems = null;
        purchaseRecords = null;
        accounts = null;
        noteLinks = null;
        ownedTraites = null;
        
        System.gc();
        super.onDestroy();
    }

    /**
     * The back key returns true in every case: away from the menu it slides back to page 0, and on
     * the menu it does nothing, so back does not leave this screen through this method. Other keys
     * return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            if (viewFlipper.getDisplayedChild() != 0) {
                Animation anim1 = AnimationUtils.loadAnimation(this,
                        R.anim.push_left_in);
                Animation anim2 = AnimationUtils.loadAnimation(this,
                        R.anim.push_left_out);
                viewFlipper.setInAnimation(anim1);
                viewFlipper.setOutAnimation(anim2);
                viewFlipper.setDisplayedChild(0);
            }

            return true;
        }

    }

    /**
     * Hides the soft keyboard when a hardware keyboard is present, registers both receivers on
     * their handlers, then reloads through refreshView, so every return to the screen marks
     * traites and downloads as changed and reloads them.
     */
    @Override
    public void onResume() {

        if (this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow()
                    .getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onResume();

        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter
                .addAction("es.tempos21.sync.client.RetelechargerReceiver");
        registerReceiver(downloadReceiver, downloadFilter, null, downloadReceiverHandler);

        IntentFilter purchaseFilter = new IntentFilter();
        purchaseFilter
                .addAction("es.tempos21.sync.client.RetelechargerAchatReceiver");
        registerReceiver(purchaseReceiver, purchaseFilter, null,
                purchaseReceiverHandler);

        // onResume is the one place that registers the receivers; this flag tells onStop and
        // onDestroy there is something to unregister.
        receiversRegistered = true;

        refreshView(MonEMCActivity.this);

    }

    /**
     * Unregisters both receivers, so broadcasts sent while the screen is stopped are not received.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (receiversRegistered) {
            unregisterReceiver(downloadReceiver);
            unregisterReceiver(purchaseReceiver);
            receiversRegistered = false;
        }

    }

    /**
     * Run for message code 11: shows the connected zone with the last login, hides the prompt
     * whose id onCreate gave connexionMessageView, rebuilds the menu and finishes on the menu
     * page.
     */
    public void refreshTabConnexion(Activity act) {

        // The menu labels are this instance's; act supplies the views.
        menuLabels.clear();
        
        ConstraintLayout layConnexion = (ConstraintLayout) act.findViewById(R.id.lay_zone_connexion);
        View layConIfConnected = act.findViewById(2131296516);
        
        layConnexion.setVisibility(View.VISIBLE);
        layConIfConnected.setVisibility(View.GONE);
        
        
        final TextView txtMailTel = (TextView) act.findViewById(R.id.mailUserTitleTel);

        AppUtils.getConnectedState(act);
        txtMailTel.setText(AppUtils.getLastUserConnexion(act));
        
        menuLabels.add(act.getApplicationContext().getString(
                R.string.mon_emc_traites));
        menuLabels.add(act.getApplicationContext().getString(
                R.string.mon_emc_favoris));
        menuLabels.add(act.getApplicationContext().getString(
                R.string.mon_emc_achats));
        menuLabels.add(act.getApplicationContext().getString(
                R.string.mon_emc_downloads));
        menuLabels.add(act.getApplicationContext().getString(
                R.string.mon_emc_notes));

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(act,
                R.layout.string_row, R.id.itemText, menuLabels);
        
        
        
        connexionListView = (ListView) act.findViewById(R.id.labelsListV);
        connexionListView.setAdapter(mAdapter);

        // refreshView rebuilds the same labels and adapter and starts a DataLoadTask on the screen
        // itself (callers may hold another instance); the flipper is then reset to its first page.
        ((MonEMCActivity) act).refreshView(act);
    
         // The flipper field is read again from act before the reset.
         viewFlipper = (ViewFlipper) act.findViewById(R.id.viewflipper);
        
        viewFlipper.setDisplayedChild(0);
    
    }

    /**
     * Loads the downloads page: onPreExecute shows page 5 behind a spinner, doInBackground
     * rebuilds the entry lists when needed, and onPostExecute creates or reuses the adapter and
     * sets which controls are visible.
     */
    public class DownloadListTask extends AsyncTask<Void, Void, Void> {

        public DownloadListTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            downloadsEmptyText.setVisibility(View.GONE);

            viewFlipper.setDisplayedChild(5);

            // Blocking dialog that only shows a spinner while the list loads
            ProgressBar progressBar = new ProgressBar(MonEMCActivity.this);
            loadingDialog = new ProgressDialog(MonEMCActivity.this, 2131820826);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingDialog.setContentView(progressBar);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Holds the activity's monitor, the same lock DataLoadTask takes. This task runs on
            // the thread pool while DataLoadTask uses the serial executor, so the lock is what
            // keeps them from rebuilding the shared lists at once.
            synchronized (MonEMCActivity.this) {

            AnalyticsTracker.getInstance().logScreen(
                    "/3.4.6/MonEMC/mes_telechargements");

            // The lists are rebuilt when there is no adapter yet or telechargementIsChanged is
            // set; this task leaves the flag set, and DataLoadTask.onPostExecute clears it.
            if ((downloadsAdapter == null) || (AppUtils.telechargementIsChanged == true)) {

                firstLoad = true;

                List<Entry> entries = new ArrayList<Entry>();

                // Any exception ends the loop; entries keeps what was added before it. A download
                // whose article is missing is skipped.
                try {
                    DownloadDao downloadDao = new DownloadDao(
                            getApplicationContext());
                    downloadDao.open();

                    AppUtils.getConnectedState(getApplicationContext());
                    // The entries belong to the last stored login, read through
                    // getLastUserConnexion after refreshing the connected state.
                    final String userId = AppUtils.getLastUserConnexion(getApplicationContext());

                    List<Entry> downloads = downloadDao
                            .findAllByEmail(userId);
                    downloadDao.close();

                    // Each download is checked in turn. Entries marked selected are looked up as
                    // promos by product code and the rest as traites; a record whose hash of id
                    // and subtitle equals its title decides the entry, kept if not expired or,
                    // once expired, if the record is enabled.
                    for (Entry download : downloads) {
                        boolean isMonPromo = false;
                        ArticleDao articleDao = new ArticleDao(
                                getApplicationContext());
                        articleDao.open();
                        Article a = articleDao.findById(download.title);
                        articleDao.close();
                        if (a == null) {
                            continue;
                        }

                        if (download.selected) {

                            PromoDao promoDao = new PromoDao(
                                    getApplicationContext());
                            promoDao.open();
                            Bookmark bookmark = promoDao.findByTraite(a.codeProduit);
                            promoDao.close();

                            if (bookmark != null) {

                                String hashTraite = PromoDao.generateHashKey(
                                        bookmark.id,
                                        bookmark.subtitle);

                                if (hashTraite.equals(bookmark.title)) {

                                    Date day = new Date();
                                    if (PromoDao.isMonPromosNoExpired(
                                            bookmark.url, day)) {
                                        entries.add(download);
                                    } else {
                                        if (bookmark.enabled) {
                                            entries.add(download);
                                        }
                                    }

                                    isMonPromo = true;

                                }
                            }
                        } else {
                            // verification si c'est un promo ou traité
                            {
                                TraiteDao traiteDao = new TraiteDao(
                                        getApplicationContext());
                                traiteDao.open();
                                Favorite bestSeller = traiteDao
                                        .findByTraite(a.codeProduit);
                                traiteDao.close();

                                if (bestSeller != null) {
                                    String hashTraite = TraiteDao.generateHashKey(
                                            bestSeller.id,
                                            bestSeller.subtitle);

                                    if (hashTraite.equals(bestSeller.title)) {
                                        Date day = new Date();
                                        if (TraiteDao.isMonTraiteNoExpired(
                                                bestSeller.url, day)) {
                                            entries.add(download);
                                        } else {
                                            if (bestSeller.enabled) {
                                                entries.add(download);
                                            }
                                        }

                                        isMonPromo = true;

                                    }
                                }
                            }

                        }

                        // Without a deciding record, the entry's own enabled flag decides. For
                        // example, an unselected download with no traite record is kept exactly
                        // when it is enabled.
                        if (isMonPromo == false) {

                            if (download.enabled) {
                                entries.add(download);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // productCodes and productNames are emptied and articlesD replaced even when
                // filtering stopped on an exception, so the page shows what was gathered up to
                // that point.
                MonEMCActivity.this.productCodes.clear();
                MonEMCActivity.this.productNames.clear();
                MonEMCActivity.this.articlesD = new ArrayList<Article>();

                ArticleDao articleDaos = new ArticleDao(getApplicationContext());
                articleDaos.open();
                List<Article> articles = articleDaos.findByTelechargements(entries);
                articleDaos.close();

                // No break here: an entry whose title matches several returned articles adds each
                // of them to articlesD.
                for (int i = 0; i < entries.size(); i++) {
                    for (int j = 0; j < articles.size(); j++) {
                        if (articles.get(j).id.equals(entries.get(i).title)) {
                            articlesD.add(articles.get(j));
                        }
                    }
                }

                for (int i = 0; i < articlesD.size(); i++) {
                    productCodes.add(articlesD.get(i).codeProduit);
                }

                accounts = new ArrayList<Entry>();

                // accounts keeps entries that have an article, compared without case, so an entry
                // titled a12 matches article A12.
                for (int i = 0; i < entries.size(); i++) {
                    boolean boo = false;
                    for (int j = 0; j < articlesD.size(); j++) {
                        if (articlesD
                                .get(j)
                                .id
                                .toString()
                                .equalsIgnoreCase(
                                        entries.get(i).title.toString())) {
                            boo = true;
                            break;
                        }
                    }

                    if (boo) {
                        accounts.add(entries.get(i));
                    }
                }

                articles.clear();
                entries.clear();

                TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                traiteDao.open();
                downloadTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
                traiteDao.close();


            } else {
                // firstLoad false makes onPostExecute keep the current adapter.
                firstLoad = false;
            }

            return null;

            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A fresh adapter is built from the rebuilt lists. The connect text wins when there
            // are no entries or the user is logged out; a zero visible count shows the other empty
            // text; otherwise the list and search appear, and edit is enabled only when no
            // re-download total is pending.
            if (firstLoad) {
                
                MonEMCActivity.downloadsAdapter = new SelectableEntryAdapter(
                        getApplicationContext(), (ArrayList<Entry>) accounts,
                        articlesD, downloadTraites, MonEMCActivity.this,
                        messageHandler);

            
                downloadsListView.setAdapter(downloadsAdapter);
                downloadsEditButton.setEnabled(false);
                
                if (downloadsAdapter.hasNoEntries()
                        || (AppUtils.getConnectedState(getApplicationContext()) == false)) {

                    downloadsListView.setVisibility(View.GONE);
                    downloadsEmptyText.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    
                    downloadsEditButton.setVisibility(View.INVISIBLE);
                    
                    downloadsEmptyText
                            .setText(getString(R.string.fav_telech_connecter));
                } else {
                    if ((downloadsAdapter.getCount() == 0)) {

                        downloadsListView.setVisibility(View.GONE);
                        downloadsEmptyText.setVisibility(View.VISIBLE);
                        downloadsEmptyText
                                .setText(getString(R.string.telech_need_Life));
                        
                    } else {
                        
                        if (ServiceRetelecharger.totalRetelecharger == 0) {
                            downloadsEditButton.setEnabled(true);
                        }

                        downloadsEditButton.setVisibility(View.VISIBLE);
                        
                        downloadsListView.setVisibility(View.VISIBLE);
                        downloadsEmptyText.setVisibility(View.INVISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);


                    }
                }

                // Row taps go to ArticleItemClickListener.
                downloadsListView.setOnItemClickListener(new ArticleItemClickListener(
                        MonEMCActivity.this));

            } else {
                // Reusing the adapter: when the list has rows and no re-download is pending, edit
                // stays hidden while the page is mid-selection, shown by a visible cancel button,
                // and is re-enabled otherwise.
                downloadsEditButton.setEnabled(false);

                if (downloadsAdapter.hasNoEntries()
                        || (AppUtils.getConnectedState(getApplicationContext()) == false)) {
                    downloadsListView.setVisibility(View.GONE);
                    downloadsEmptyText.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    downloadsEditButton.setVisibility(View.INVISIBLE);
                    downloadsEmptyText
                            .setText(getString(R.string.fav_telech_connecter));
                } else {

                    if ((downloadsAdapter.getCount() == 0)) {

                        downloadsListView.setVisibility(View.GONE);

                        downloadsEmptyText
                                .setText(getString(R.string.telech_need_Life));
                        downloadsEmptyText.setVisibility(View.VISIBLE);
                        
                    } else {

                        if (ServiceRetelecharger.totalRetelecharger == 0) {
                            downloadsListView.setVisibility(View.VISIBLE);
                            downloadsEmptyText.setVisibility(View.INVISIBLE);
                            searchLayout.setVisibility(View.VISIBLE);
                            
                            if(downloadsCancelButton.getVisibility()==View.VISIBLE){
                                downloadsEditButton.setVisibility(View.GONE);
                            } else {
                                downloadsEditButton.setVisibility(View.VISIBLE);

                                downloadsEditButton.setEnabled(true);
                            }
                        }
                    }
                }
            }

            // When edit is visible the page is idle, so the selection controls and the progress
            // panel are hidden.
            if (downloadsEditButton.isShown()) {
                downloadProgressPanel.setVisibility(View.GONE);
                downloadsCancelButton.setVisibility(View.GONE);
                downloadsStartButton.setVisibility(View.GONE);
                downloadDeselectView.setVisibility(View.GONE);
                downloadSelectAllBox.setChecked(false);
                downloadsDeleteButton.setVisibility(View.GONE);

            }

            
            AnalyticsTracker.getInstance().logScreen(
                    "/3.4.6/MonEMC/mes_telechargements");

            if ((loadingDialog != null)
                    && (loadingDialog.isShowing())) {
                loadingDialog.dismiss();
            }
            
            
            if (downloadsEditButton.isShown()) {
                downloadProgressPanel.setVisibility(View.GONE);
                downloadsCancelButton.setVisibility(View.GONE);
                downloadsStartButton.setVisibility(View.GONE);
                downloadDeselectView.setVisibility(View.GONE);
                downloadSelectAllBox.setChecked(false);
                downloadsDeleteButton.setVisibility(View.GONE);

            }

        
            AnalyticsTracker.getInstance().logScreen(
                    "/3.4.6/MonEMC/mes_telechargements");

            if ((loadingDialog != null)
                    && (loadingDialog.isShowing())) {
                loadingDialog.dismiss();
            }

        }
    }

    // Rebuilds the account menu for the current connection state, then reloads the lists
    public void refreshView(final Activity act) {

        // Connecter decides the branch here, while onCreate uses getConnectedState. Both branches
        // build the same five labels; only the connected zone and the prompt swap. Marking traites
        // and downloads as changed makes DataLoadTask reload them; other lists reload only if
        // their own flag is already set.
        traitesListView = (ListView) act.findViewById(R.id.traitesList);

        if ((AppUtils.Connecter == false)) {

            
            ((ConstraintLayout) act.findViewById(R.id.lay_zone_connexion)).setVisibility(View.GONE);
            this.connexionMessageView.setVisibility(View.VISIBLE);
            
            
            menuLabels.clear();
            
            menuLabels.add(act.getString(R.string.mon_emc_traites));
            menuLabels.add(act.getString(R.string.mon_emc_favoris));
            menuLabels.add(act.getString(R.string.mon_emc_achats));
            menuLabels.add(act.getString(R.string.mon_emc_downloads));
            menuLabels.add(act.getString(R.string.mon_emc_notes));

        } else {

            menuLabels.clear();
            
            menuLabels.add(act.getString(R.string.mon_emc_traites));
            menuLabels.add(act.getString(R.string.mon_emc_favoris));
            menuLabels.add(act.getString(R.string.mon_emc_achats));
            menuLabels.add(act.getString(R.string.mon_emc_downloads));
            menuLabels.add(act.getString(R.string.mon_emc_notes));

            ((ConstraintLayout) act.findViewById(R.id.lay_zone_connexion)).setVisibility(View.VISIBLE);
            this.connexionMessageView.setVisibility(View.GONE);

            final TextView txtMailTel = (TextView) act.findViewById(R.id.mailUserTitleTel);
            AppUtils.getConnectedState(act);
            txtMailTel.setText(AppUtils.getLastUserConnexion(act));
            
        }

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(act,
                R.layout.string_row, R.id.itemText, menuLabels);
        
        connexionListView = (ListView) act.findViewById(R.id.labelsListV);
        connexionListView.setAdapter(mAdapter);

        AppUtils.mesTraitesIsChanged = true;
        AppUtils.telechargementIsChanged = true;

        // execute runs DataLoadTask on the serial executor.
        DataLoadTask refr = new DataLoadTask(act);
        refr.execute();
    }

    /**
     * Rebuilds the notes adapter from the given lists. An empty list hides the list and the notes
     * button and shows the empty text; the new adapter is set on the list view only when there are
     * notes.
     */
    public void removeNotes(Activity act,ArrayList<Link> contracts,ArrayList<Article> articlesList,ArrayList<Traite>BestSellers ){

        notesListView = (ListView) act.findViewById(R.id.downloadListTel);
        notadap = new NoteListAdapter(contracts,articlesList,BestSellers,act);
        
        if(contracts.size()==0){
            act.findViewById(R.id.boutonViewNote).setVisibility(View.INVISIBLE);
            ((Button) act.findViewById(R.id.boutonViewNote)).setText(R.string.telech_need_note);

            notesListView.setVisibility(View.GONE);
            act.findViewById(R.id.y_w_L_text).setVisibility(View.VISIBLE);
        }else{
            act.findViewById(R.id.y_w_L_text).setVisibility(View.INVISIBLE);
            notesListView.setVisibility(View.VISIBLE);
            notesListView.setAdapter(notadap);
            
        }


    }

    /**
     * Reloads in the background the lists whose change flag is set,
     * then refreshes their views.
     */
    public class DataLoadTask extends AsyncTask<Void, Integer, String> {
        /** An activity to get hold of a context, resources, database, etc. */
        public Activity activity;
        /** The screen whose lists this task fills (the ui listeners read them through it). */
        public final MonEMCActivity emcActivity = MonEMCActivity.this;

        /**
         * Construct a new asynchronous task which reloads the data.
         * @param activity   an activity used to get the application context,
         * find views, etc.
         */
        public DataLoadTask(Activity activity) {
            // The activity passed in supplies contexts and views; the lists loaded are this
            // screen's fields.
            this.activity = activity;
        }

        /**
         * Load the lists whose change flag is set.
         * @return "done" when loading succeeded, null otherwise
         */
        public String loadData() {
            // Each flag selects one list to reload, in the order traites, favorites, purchases,
            // notes, downloads, and productCodes is reused between them. Any exception returns
            // null, which leaves every flag set so the next refresh tries again.
            try {
                // One TraiteDao2 is opened and closed around each traite lookup for purchases,
                // notes and downloads.
                TraiteDao2 subscription = new TraiteDao2(activity.getApplicationContext());
                        if(AppUtils.mesTraitesIsChanged){

                        // Ids are read through getId here, where the menu handler reads the id
                        // field directly.
                        ownedTraites = ContentSync.getInstance().findNewItems(activity.getApplicationContext());
                        productCodes = new ArrayList<String>();

                        TraiteDao2 pending = new TraiteDao2(activity.getApplicationContext());
                        pending.open();
                        for(int i=0; i<ownedTraites.size(); i++){
                            productCodes.add(ownedTraites.get(i).getId());
                        }
                        traites = (ArrayList) pending.findByIds(productCodes);
                        pending.close();

                        if(traites != null){
                            // Sorted with TraiteNameComparator only when the lookup returned a
                            // list.
                            Collections.sort(traites, new TraiteNameComparator(this));
                        }

                    }

                    if(AppUtils.favorisIsChanged){
                        FavorisDao management = new FavorisDao(activity.getApplicationContext());
                        management.open();
                        List<Item> favorites = management.findAll();
                        management.close();
                        // The local list named favoriteArticles, declared below, shadows the
                        // field; matches go into owner.favoriteArticles, which is this screen's
                        // list when activity is this screen, and the local list is cleared
                        // afterwards.
                        MonEMCActivity owner = (MonEMCActivity) activity;
                        productCodes.clear();

                        ArticleDao articles = new ArticleDao(activity.getApplicationContext());
                        articles.open();
                        favoriteArticles = new ArrayList<Article>();

                        // Articles are matched by id against each favorite's article.
                        List<Article> favoriteArticles = articles.findByFavoris(favorites);
                        articles.close();


                        for(int j=0; j<favorites.size(); j++){

                                for(int i=0; i<favoriteArticles.size(); i++){
                                    if(favoriteArticles.get(i).getId().equals(favorites.get(j).getArticle())){
                                        owner.favoriteArticles.add(favoriteArticles.get(i));
                                        break;
                                    }
                                }
                        }
                        favoriteItems = new ArrayList<Item>();
                        for(int i =0 ; i<owner.favoriteArticles.size();i++){
                            productCodes.add(owner.favoriteArticles.get(i).getCodeProduit());
                        }
                        for(int j=0; j<favorites.size(); j++){

                            for(int i=0; i<owner.favoriteArticles.size(); i++){
                                if(owner.favoriteArticles.get(i).getId().equals(favorites.get(j).getArticle())){
                                    favoriteItems.add(favorites.get(j));
                                    break;
                                }
                            }
                        }


                        // the temporary lists are no longer needed
                        favoriteArticles.clear();

                        favorites.clear();

                        TraiteDao2 pending2 = new TraiteDao2(activity.getApplicationContext());
                        pending2.open();
                        favoriteTraites = (ArrayList) pending2.findByIds(productCodes);
                        pending2.close();

                    }


                    // Purchases use the same matching as the menu handler; productCodes is emptied
                    // again once their traites are fetched.
                    if(AppUtils.achatsIsChanged){

                        PurchaseDao management3 = new PurchaseDao(activity.getApplicationContext());

                        management3.open();
                        List<Record> subscriptions3 = management3.findAll();
                        management3.close();

                        productNames.clear();
                        productCodes.clear();

                        purchaseArticles = new ArrayList<Article>();
                        ArticleDao articles3 = new ArticleDao(activity.getApplicationContext());
                        articles3.open();

                        List<Article> purchasedArticles = articles3.findByAchats(subscriptions3);
                        articles3.close();

                        purchaseRecords = new ArrayList<Record>();

                        for(int j=0; j<subscriptions3.size(); j++){

                                for(int i=0; i<purchasedArticles.size(); i++){
                                    if(purchasedArticles.get(i).getId().equals(subscriptions3.get(j).getTitle())){
                                        purchaseArticles.add(purchasedArticles.get(i));
                                        break;
                                    }
                                }
                        }

                        for(int i=0; i<purchaseArticles.size(); i++){

                            productCodes.add(purchaseArticles.get(i).getCodeProduit());

                        }

                        for(int j=0; j<subscriptions3.size(); j++){

                            for(int i=0; i<purchaseArticles.size(); i++){
                            if(purchaseArticles.get(i).getId().equals(subscriptions3.get(j).getTitle())){
                                purchaseRecords.add(subscriptions3.get(j));
                                break;
                                }
                            }
                        }


                        // the temporary lists are no longer needed
                        purchasedArticles.clear();

                        subscriptions3.clear();

                        subscription.open();
                        purchaseTraites = (ArrayList) subscription.findByIds(productCodes);
                        subscription.close();

                        productCodes.clear();

                    }

                    // Notes are matched by article id, and their product codes are appended to
                    // productCodes as strings.
                    if(AppUtils.noteIsChanged){

                        NoteDao management2 = new NoteDao(activity.getApplicationContext());

                        management2.open();
                        List<Link> subscriptions2 = management2.findAll();
                        management2.close();

                        noteArticles = new ArrayList<Article>();
                        ArticleDao articles2 = new ArticleDao(activity.getApplicationContext());

                        articles2.open();
                        List<Article> articlesright = articles2.findByNotes(subscriptions2);
                        articles2.close();


                        for(int j=0; j<subscriptions2.size(); j++){

                                        for(int i=0; i<articlesright.size(); i++){
                                    if(articlesright.get(i).getId().equals(subscriptions2.get(j).getArticle())){
                                    noteArticles.add(articlesright.get(i));
                                    break;
                                }
                            }
                        }
                        for(int i=0; i< noteArticles.size(); i++){
                            productCodes.add(noteArticles.get(i).getCodeProduit()+"");
                        }


                        noteLinks = new ArrayList<Link>();

                        for(int j=0; j<subscriptions2.size(); j++){
                                for(int i=0; i<noteArticles.size(); i++){
                                if(noteArticles.get(i).getId().equals(subscriptions2.get(j).getArticle())){
                                noteLinks.add(subscriptions2.get(j));
                                break;
                            }
                        }
                    }
                        // the temporary lists are no longer needed
                        articlesright.clear();
                        subscriptions2.clear();

                        subscription.open();
                        noteTraites = (ArrayList) subscription.findByIds(productCodes);
                        subscription.close();
                    }

                    // Downloads use the same promo and traite checks as DownloadListTask, over the
                    // last logged-in user's entries.
                    if(AppUtils.telechargementIsChanged){


                        DownloadDao management2 = new DownloadDao(activity.getApplicationContext());

                        management2.open();
                        AppUtils.getConnectedState(activity.getApplicationContext());
                        List<Entry> subscriptions2 = management2.findAllByEmail(AppUtils.getLastUserConnexion(activity));

                        management2.close();

                        List<Entry> monTraitesSubList = new ArrayList<Entry>();
                        for(Entry sub : subscriptions2){
                            ArticleDao article = new ArticleDao(activity.getApplicationContext());
                            article.open();
                            Article ar = article.findById(sub.getTitle());
                            article.close();
                            if (ar == null) {
                                continue;
                            }
                            boolean disableSeparateurs = false;
                            // promo entries are checked against the promos, the others against the traites
                            if(sub.isSelected()){
                                PromoDao url = new PromoDao(activity.getApplicationContext());
                                url.open();
                                Bookmark url1 = url.findByTraite(ar.getCodeProduit());
                                url.close();
                                if(url1!=null ){
                                String prefix = PromoDao.generateHashKey(url1.getId(), url1.getSubtitle());
                                
                                if(prefix.equals(url1.getTitle())){

                                    disableSeparateurs = true;
                                    if(PromoDao.isMonPromosNoExpired(url1.getUrl(), new Date())) {
                                        monTraitesSubList.add(sub);
                                    } else {
                                        if (url1.isEnabled())
                                        monTraitesSubList.add(sub);
                                    }

                                }
                            }

                            }
                            else{
                                TraiteDao url2= new TraiteDao(activity.getApplicationContext());
                                url2.open();
                                Favorite favorite= url2.findByTraite(ar.getCodeProduit());
                                url2.close();
                                if(favorite!=null){
                                String prefix = TraiteDao.generateHashKey(favorite.getId(), favorite.getSubtitle());
                                
                                if(prefix.equals(favorite.getTitle())){
                                    
                                    disableSeparateurs = true;
                                    if(TraiteDao.isMonTraiteNoExpired(favorite.getUrl(), new Date())) {
                                        monTraitesSubList.add(sub);
                                    } else {
                                        if(favorite.isEnabled())
                                            monTraitesSubList.add(sub);
                                    }

                                    }
                                }
                        }

                            // Entries without a deciding record fall back to their own enabled
                            // flag.
                            if( (!disableSeparateurs) && sub.isEnabled() )
                                monTraitesSubList.add(sub);
                        }

                        productCodes.clear();
                         productNames.clear();
                        articlesD = new ArrayList<Article>();

                        ArticleDao articlesright = new ArticleDao(activity.getApplicationContext());
                        articlesright.open();
                         List<Article> mesArticlesList = articlesright.findByTelechargements(monTraitesSubList);
                        articlesright.close();


                         for(int j=0; j<monTraitesSubList.size(); j++){
                             for (Article oneArticlesSub : mesArticlesList) {
                                if(oneArticlesSub.getId().equals(monTraitesSubList.get(j).getTitle()))
                                    articlesD.add(oneArticlesSub);
                            }
                        }

                        for(int i=0; i<articlesD.size(); i++){
                            productCodes.add(articlesD.get(i).getCodeProduit());
                        }

                        accounts = new ArrayList<Entry>();
                        for(int j=0; j<monTraitesSubList.size(); j++){
                            for(int i=0; i<articlesD.size(); i++){
                                if(articlesD.get(i).getId().toString().equalsIgnoreCase(monTraitesSubList.get(j).getTitle().toString())){
                                    accounts.add(monTraitesSubList.get(j));
                                    break;
                                    }
                                }
                            }

                        // the temporary lists are no longer needed
                        mesArticlesList.clear();
                        monTraitesSubList.clear();

                        subscription.open();
                        downloadTraites = (ArrayList) subscription.findByIds(productCodes);
                        subscription.close();
                    }

                    return "done";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Loads the data on a background thread.
         * @param params  no parameter: may be left empty
         */
        @Override
        public String doInBackground(Void... params) {
            // Same lock as DownloadListTask.doInBackground.
            synchronized (MonEMCActivity.this) { return loadData(); }
        }

        /**
         * Initialize the UI given the results loaded in doInBackground().
         * @param result  a non-null result means loading data completed successfully
         * @see #doInBackground(Void...)
         */
        @Override
        public void onPostExecute(String result) {
            // Each flag is cleared only here, after its views are rebuilt, so a failed load keeps
            // it set.
            super.onPostExecute(result);
            // we only initialize UI if data was loaded properly
            if(result != null){

                    // traitesAdapter is replaced only when the lookup returned a list, but the
                    // click listener is attached again either way.
                    if (AppUtils.mesTraitesIsChanged) {
                        AppUtils.mesTraitesIsChanged = false;
                        purchaseNumberText = (TextView) activity.findViewById(R.id.purchase_textview_number);
                        if(traites != null){
                             traitesAdapter = new TraiteListAdapter(activity, traites);
                             traitesListView.setAdapter(traitesAdapter);
                        }
                        traitesListView.setOnItemClickListener(new TraiteItemClickListener(this));
                    }

                    notesEditButton =(Button)activity.findViewById(R.id.action_button2);

                    favoritesEditButton = (Button) activity.findViewById(R.id.action_button1);
                    // The downloads list shows when there are entries and the user is connected;
                    // the edit button, empty text and search layout are reached by id through
                    // activity.
                    if(AppUtils.telechargementIsChanged){
                        AppUtils.telechargementIsChanged = false;
                        downloadsAdapter = new SelectableEntryAdapter(activity.getApplicationContext(), (ArrayList<Entry>) accounts, articlesD, downloadTraites, activity, messageHandler);
                        downloadsListView.setAdapter(downloadsAdapter);

                        if(MonEMCActivity.this.accounts.size() != 0 && AppUtils.getConnectedState(activity.getApplicationContext())){
                            downloadsListView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.inactive_login_layout).setVisibility(View.INVISIBLE);
                            activity.findViewById(R.id.syncButton).setEnabled(true);
                            activity.findViewById(2131296305).setVisibility(View.VISIBLE);
                        } else {
                            downloadsListView.setVisibility(View.GONE);
                            activity.findViewById(R.id.inactive_login_layout).setVisibility(View.VISIBLE);
                            activity.findViewById(2131296305).setVisibility(View.GONE);
                            activity.findViewById(R.id.syncButton).setEnabled(false);
                        }
                        downloadsListView.setOnItemClickListener(new TraiteFicheClickListener(this));
                    }

                            if(AppUtils.favorisIsChanged){
                            AppUtils.favorisIsChanged = false;

                            // keep the filter that was selected before the adapter is rebuilt
                            int filterId = 0;
                            if (((MonEMCActivity) activity).favoritesAdapter != null) {
                                filterId = ((MonEMCActivity) activity).favoritesAdapter.filterId;
                            }

                            // instantiate and use our custom feed adapter
                            MonEMCActivity owner = (MonEMCActivity) activity;
                            owner.favoritesAdapter = new FavoriteAdapter(favoriteItems, owner.favoriteArticles, owner.favoriteTraites, activity);
                            FavoriteAdapter.supp = false;
                            owner.favoritesAdapter.notifyDataSetChanged();
                            owner.favoritesAdapter.getFilter().filter("" + filterId);

                            favorisListView.setAdapter(owner.favoritesAdapter);
                            ((Button) activity.findViewById(R.id.action_button1)).setText(R.string.select);

                            }


                    // An empty notes list also resets the notes button text to select.
                    if(AppUtils.noteIsChanged){
                        AppUtils.noteIsChanged = false;

                         notadap = new NoteListAdapter((ArrayList<Link>) noteLinks, noteArticles, noteTraites, activity);
                         NoteListAdapter.supp = false;
                        notesListView.setAdapter(notadap);
                        if(MonEMCActivity.this.noteLinks.size() == 0){
                            activity.findViewById(R.id.action_button2).setVisibility(View.INVISIBLE);
                            ((Button)activity.findViewById(R.id.action_button2)).setText(R.string.select);
                            notesListView.setVisibility(View.GONE);
                            activity.findViewById(R.id.inactive_traites_layout).setVisibility(View.VISIBLE);
                        }
                        else{
                            activity.findViewById(R.id.inactive_traites_layout).setVisibility(View.INVISIBLE);
                            notesListView.setVisibility(View.VISIBLE);
                        }
                        notesListView.setOnItemClickListener(new TraiteNoteClickListener(this));


                        notesEditButton.setOnClickListener(new ViewToggleListener(this));
                    }

                    // Purchases show the list or the empty text and edit button by record count;
                    // taps go to ProductItemClickListener.
                    if(AppUtils.achatsIsChanged){
                        AppUtils.achatsIsChanged = false;
                        purchasesAdapter = new SelectionAdapter(activity.getApplicationContext(), (ArrayList<Record>) purchaseRecords, purchaseArticles, purchaseTraites);
                        achatsListView.setAdapter(purchasesAdapter);
                        if(MonEMCActivity.this.purchaseRecords.size() == 0){
                            achatsListView.setVisibility(View.GONE);
                            activity.findViewById(R.id.inactive_purchases_layout).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.action_button).setVisibility(View.INVISIBLE);
                        }
                        else{
                            achatsListView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.inactive_purchases_layout).setVisibility(View.INVISIBLE);
                            activity.findViewById(R.id.action_button).setVisibility(View.VISIBLE);
                        }
                        achatsListView.setOnItemClickListener(new ProductItemClickListener(this));
                    }

            }
        }
    }
}
