package com.emc.smartphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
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
import app.database.PurchaseDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.download.TraiteDownloader;
import app.language.AppUtils;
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

/**
 * Screen with a menu list, a ViewFlipper of pages (traites, favorites, purchases, downloads,
 * notes) and a login form, all wired in onCreate. Page adapters are built on first open, except
 * purchases while connected. Downloads and purchases can be re-fetched through two services with
 * progress popups.
 */
public class MonEMCActivity extends BaseActivityStatus {
    public static ListView notesListView;
    public static ListView favorisListView;
    public static ListView achatsListView;
    public static ListView downloadsListView;
    public static SelectableEntryAdapter downloadsAdapter;
    public static NoteListAdapter notadap;
    public static List<Item> favoriteItems;
    public ProgressBar articleProgress;
    public TextView notesEmptyText;
    public ProgressBar purchaseProgressBar;
    public TextView favoritesEmptyText;
    public TextView articleStatus;
    public TextView traitesEmptyText;
    public TextView articleDetail;
    public TextView downloadsEmptyText;
    public TextView articleTitle;
    public AlertDialog loginAlertDialog;
    public TextView purchaseNumberLabel;
    public AlertDialog.Builder loginAlertBuilder;
    public TextView purchaseTotalLabel;
    public Button downloadsEditButton;
    public TextView purchaseLabelText;
    public Button downloadsCancelButton;
    public FavoriteAdapter favoritesAdapter;
    public Button downloadsDeleteButton;
    public Button downloadsStartButton;
    public TextView connexionMessageView;
    public Button downloadsProgressButton;
    public Activity currentActivity;
    public Button downloadAllButton;
    public RelativeLayout downloadProgressPanel;
    public CheckBox purchaseSelectAllBox;
    public LinearLayout downloadButtonsPanel;
    public CheckBox downloadSelectAllBox;
    public AutoUpdatePopup downloadPopup;
    public AutoUpdatePopup purchasePopup;
    public View purchaseDeselectView;
    public View downloadDeselectView;
    public TextView websiteLinkText;
    public ListView connexionListView;
    public Button purchasesEditButton;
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
    public List<Link> noteLinks;
    public List<Record> purchaseRecords;
    public ArrayList<Favorite> ownedTraites;
    public TextView purchasesEmptyText;
    /**
     * Created during field initialisation, so they use the Looper of the thread that constructs
     * the activity.
     */
    public final Handler downloadReceiverHandler = new Handler();
    public final Handler purchaseReceiverHandler = new Handler();
    public Intent downloadServiceIntent = null;
    public Intent purchaseServiceIntent = null;
    public TraiteListAdapter traitesAdapter = null;
    public SelectionAdapter purchasesAdapter = null;
    /**
     * Shared by the favorites, purchases and notes pages. Each page fills it before calling
     * findByCodes.
     */
    public ArrayList<String> productCodes = new ArrayList<>();
    public ArrayList<String> productNames = new ArrayList<>();
    public ArrayList<String> menuLabels = new ArrayList<>();
    public ArrayList<Traite> favoriteTraites = null;
    public ArrayList<Traite> noteTraites = null;
    public ArrayList<Traite> purchaseTraites = null;
    public ArrayList<Traite> traites = null;
    public ArrayList<Article> favoriteArticles = null;
    public ArrayList<Article> noteArticles = null;
    public ArrayList<Article> purchaseArticles = null;
    public boolean receiversRegistered = false;
    /**
     * These flags record whether each adapter currently holds its data set observer.
     * DataSetObservable throws on a second registration and on unregistering an observer that is
     * absent, so every register and unregister call keeps them in step.
     */
    public boolean downloadObserverRegistered = false;
    public boolean downloadCancelled = false;
    public boolean purchaseObserverRegistered = false;
    public boolean purchaseCancelled = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The locale is applied before setContentView, so the inflated layout and the strings read
        // below use the saved language.
        AppData.getInstance().setAppLocale(this, LanguageManager.getInstance()
                .languageFromCode(PreferenceStore.getInstance().getString2(this, "language")).code);
        setContentView(2131492963);
        TraiteDownloader.getInstance().setup(this);
        AuthHelper.getInstance().attachKeyboardHider(findViewById(2131296944), getApplicationContext());
        connexionMessageView = (TextView) findViewById(2131296516);
        // The connection check runs only when a previous login is stored. An empty value means
        // there is none.
        if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("")) {
            new ConnexionCheck(getApplicationContext(), this, null, null, "MonEMC", null, messageHandler, false)
                    .checkConnexion();
        }
        websiteLinkText = (TextView) findViewById(2131297291);
        SpannableString string = new SpannableString(getResources().getString(2131755378) + " "
                + getResources().getString(2131755379));
        URLSpanNoUnderline underline = new URLSpanNoUnderline("https://www.emc-site.example");
        // The span starts after the first string and the separating space. For a first string of 5
        // characters it starts at offset 6. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        int start = getResources().getString(2131755378).length() + 1;
        int length = getResources().getString(2131755378).length();
        string.setSpan(underline, start, getResources().getString(2131755379).length() + length, 17);
        // LinkMovementMethod is what makes the span react to taps.
        websiteLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        websiteLinkText.setText(string);
        downloadAllButton = (Button) findViewById(2131296508);
        // The download-all container starts hidden. The traites page shows it again when its list
        // is not empty.
        findViewById(2131296730).setVisibility(8);
        TraiteDownloader.getInstance().showDownloadingState();
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TraiteDownloader.getInstance().startDownload((Traite) null);
            }
        });
        // 1 is Configuration.KEYBOARDHIDDEN_NO, meaning a hardware keyboard is available, so the
        // soft keyboard is hidden. Flag 2 is HIDE_NOT_ALWAYS.
        if (getResources().getConfiguration().keyboardHidden == 1) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);
        }
        currentActivity = this;
        AppUtils.activityRefeshMonEMC = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("es.tempos21.sync.client.RetelechargerReceiver");
        // Each receiver gets its callbacks on its Handler. Both Handlers were created with the
        // activity, on the thread that built it. receiversRegistered records that both
        // registrations were made.
        registerReceiver(downloadReceiver, filter, null, downloadReceiverHandler);
        IntentFilter achatFilter = new IntentFilter();
        achatFilter.addAction("es.tempos21.sync.client.RetelechargerAchatReceiver");
        registerReceiver(purchaseReceiver, achatFilter, null, purchaseReceiverHandler);
        receiversRegistered = true;
        getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
        (logoImage = (ImageView) findViewById(2131296469)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 17);
                popup.showHelpMenu(MonEMCActivity.this, messageHandler, logoImage);
                popup.showAtAnchorPlain(view);
            }
        });
        // The same layout is inflated twice so the download and purchase popups each own separate
        // progress bars and texts. Width and height -1 are MATCH_PARENT.
        View downloadPopupView = layoutInflater.inflate(2131493067, (ViewGroup) findViewById(2131296632));
        View purchasePopupView = layoutInflater.inflate(2131493067, (ViewGroup) findViewById(2131296632));
        downloadPopup = new AutoUpdatePopup(downloadPopupView, -1, -1, true);
        purchasePopup = new AutoUpdatePopup(purchasePopupView, -1, -1, true);
        downloadPopup.setAnimationStyle(2131820563);
        purchasePopup.setAnimationStyle(2131820563);
        articleProgress = (ProgressBar) downloadPopupView.findViewById(2131297072);
        articleTitle = (TextView) downloadPopupView.findViewById(2131297263);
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
                downloadPopup.dismiss();
                // Cancelling puts the downloads page back in its non-edit state and stops the
                // service. downloadCancelled stays true until the cancel button or a new start
                // clears it.
                downloadCancelled = true;
                downloadsCancelButton.setVisibility(8);
                downloadsEditButton.setVisibility(0);
                downloadProgressPanel.setVisibility(8);
                downloadButtonsPanel.setVisibility(8);
                downloadsStartButton.setVisibility(8);
                downloadDeselectView.setVisibility(8);
                downloadSelectAllBox.setChecked(false);
                downloadsDeleteButton.setVisibility(8);
                // DataSetObservable throws IllegalStateException when an observer is registered
                // twice or unregistered while not registered. downloadObserverRegistered tracks
                // the current state and guards this call.
                if (downloadObserverRegistered) {
                    downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                }
                SelectableEntryAdapter adapter = downloadsAdapter;
                adapter.selectionMode = false;
                adapter.notifyDataSetChanged();
                // The tag is reset so the next uncheck of the select-all box clears the selection
                // again.
                downloadSelectAllBox.setTag(null);
                downloadsAdapter.clearSelection();
                downloadsDeleteButton.setText(getString(2131755559));
                downloadsStartButton.setText(getString(2131755064));
                downloadObserverRegistered = false;
                Intent intent = downloadServiceIntent;
                if (intent == null) {
                    // Without a kept intent, an explicit intent for the same service class is
                    // built. stopService matches by component, so either form stops the running
                    // service.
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
                purchasePopup.dismiss();
                purchaseCancelled = true;
                purchaseProgressPanel.setVisibility(8);
                purchaseButtonsPanel.setVisibility(8);
                purchasesCancelButton.setVisibility(8);
                purchasesEditButton.setVisibility(0);
                purchasesStartButton.setVisibility(8);
                purchaseDeselectView.setVisibility(8);
                purchaseSelectAllBox.setChecked(false);
                // Guarded by the flag, because unregistering an observer that is not registered
                // throws IllegalStateException.
                if (purchaseObserverRegistered) {
                    purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
                }
                SelectionAdapter adapter = purchasesAdapter;
                adapter.selectionMode = false;
                adapter.notifyDataSetChanged();
                purchaseSelectAllBox.setTag(null);
                purchasesAdapter.clearSelection();
                purchasesStartButton.setText(getString(2131755064));
                purchaseObserverRegistered = false;
                Intent intent = purchaseServiceIntent;
                if (intent == null) {
                    // Without a kept intent, an explicit intent for the same service class is
                    // built. stopService matches by component, so either form stops the running
                    // service.
                    stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
                } else {
                    stopService(intent);
                }
            }
        });
        downloadsEditButton = (Button) findViewById(2131296477);
        downloadsCancelButton = (Button) findViewById(2131296462);
        downloadsDeleteButton = (Button) findViewById(2131296504);
        downloadsStartButton = (Button) findViewById(2131296499);
        downloadsProgressButton = (Button) findViewById(2131296506);
        downloadProgressPanel = (RelativeLayout) findViewById(2131297016);
        downloadButtonsPanel = (LinearLayout) findViewById(2131297018);
        purchasesEditButton = (Button) findViewById(2131296476);
        purchasesCancelButton = (Button) findViewById(2131296461);
        purchasesStartButton = (Button) findViewById(2131296498);
        purchasesProgressButton = (Button) findViewById(2131296505);
        purchaseProgressPanel = (RelativeLayout) findViewById(2131297017);
        purchaseButtonsPanel = (LinearLayout) findViewById(2131297019);
        purchasesProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the progress popup of a running purchase download. The observer is
                // registered only when the flag says it is absent, since a second registration
                // throws.
                if (!purchaseObserverRegistered) {
                    purchasesAdapter.registerDataSetObserver(purchaseObserver);
                }
                purchaseObserverRegistered = true;
                View root = findViewById(2131296944);
                // Auto update is switched off while the progress popup is shown. The listener
                // stored in dismissListener switches it back on when the popup closes.
                AppUtils.disableAutoUpdate(getApplicationContext());
                purchasePopup.showAtLocation(root, 0, 0, 0);
                AutoUpdatePopup popup = purchasePopup;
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
        purchasesEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasesCancelButton.setVisibility(0);
                purchaseButtonsPanel.setVisibility(0);
                purchasesEditButton.setVisibility(8);
                purchasesStartButton.setVisibility(0);
                purchaseDeselectView.setVisibility(0);
                // Start begins disabled, since nothing is selected yet when selection mode opens.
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
        purchasesCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasesCancelButton.setVisibility(8);
                purchasesEditButton.setVisibility(8);
                purchaseButtonsPanel.setVisibility(8);
                purchasesStartButton.setVisibility(8);
                purchaseDeselectView.setVisibility(8);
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
                    // The edit button comes back only when there are purchases to select. It is
                    // hidden above in every case.
                    if (purchasesAdapter.getCount() != 0) {
                        purchasesEditButton.setVisibility(0);
                    }
                }
                purchasesStartButton.setText(getString(2131755064));
                purchaseObserverRegistered = false;
                purchaseCancelled = false;
            }
        });
        purchasesStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onClick(View view) {
                // Without a connection the tap does nothing at all. Every branch below needs the
                // network.
                if (AppUtils.checkInternetConnection(getApplicationContext())) {
                    // Guard order: an all-traites download in progress shows one message. A
                    // running article download or either re-download service shows another message
                    // in the else branch at the end. The selection dialogs open only when all of
                    // these are idle.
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
                        // A running traite download also blocks the start. String.format puts the
                        // libelle of AppUtils.traiteCourant into the message.
                        if (AppUtils.TelechargerTraite) {
                            AppUtils.showAlertNoConnexion(MonEMCActivity.this, "",
                                    String.format(getString(2131755411), AppUtils.traiteCourant.libelle));
                        } else {
                            purchaseProgressBar.setProgress(0);
                            purchaseLabelText.setText("");
                            purchaseNumberLabel.setText("");
                            purchaseTotalLabel.setText("");
                            // Zero, one and several selected rows each get their own dialog. Only
                            // the one and several cases can start the service.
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
                                        // The connection is checked again on confirmation, since
                                        // it can drop while the dialog is open.
                                        if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                            // The service's static context, activity and alert
                                            // fields are assigned before startService, so they are
                                            // in place when the service starts.
                                            ServiceRetelechargerAchats.context = getApplicationContext();
                                            ServiceRetelechargerAchats.activite = MonEMCActivity.this;
                                            ServiceRetelechargerAchats.alert = new AlertDialog.Builder(MonEMCActivity.this)
                                                    .create();
                                            // The intent is kept in a field so the popup's cancel
                                            // button stops this same service.
                                            purchaseServiceIntent = new Intent(getApplicationContext(),
                                                    ServiceRetelechargerAchats.class);
                                            startService(purchaseServiceIntent);
                                            View root = findViewById(2131296944);
                                            purchaseProgressBar.setProgress(0);
                                            purchaseLabelText.setText("");
                                            purchaseNumberLabel.setText("");
                                            purchaseTotalLabel.setText("");
                                            // Auto update stays off for as long as the progress
                                            // popup is open. The dismissListener below turns it
                                            // back on.
                                            AppUtils.disableAutoUpdate(getApplicationContext());
                                            purchasePopup.showAtLocation(root, 0, 0, 0);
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
                                            // The list leaves selection mode and the progress
                                            // panel takes the place of the edit controls. This
                                            // lasts until the popup's cancel button or the
                                            // purchases cancel button resets the page.
                                            purchaseProgressPanel.setVisibility(0);
                                            purchaseButtonsPanel.setVisibility(0);
                                            purchasesCancelButton.setVisibility(8);
                                            purchasesStartButton.setVisibility(8);
                                            purchaseDeselectView.setVisibility(8);
                                            purchaseSelectAllBox.setChecked(false);
                                            purchasesEditButton.setVisibility(8);
                                            // Reset so a new run does not start marked as
                                            // cancelled. The popup's cancel button is the only
                                            // place that sets it to true.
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
                                // The message puts the selected count between two strings. For
                                // example, 3 selected rows give the first string, " 3 ", then the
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
                                        // The connection is checked again on confirmation, since
                                        // it can drop while the dialog is open.
                                        if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                            // The service's static context, activity and alert
                                            // fields are assigned before startService, so they are
                                            // in place when the service starts.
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
                                            // Auto update stays off for as long as the progress
                                            // popup is open. The dismissListener below turns it
                                            // back on.
                                            AppUtils.disableAutoUpdate(getApplicationContext());
                                            purchasePopup.showAtLocation(root, 0, 0, 0);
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
                                            purchaseProgressPanel.setVisibility(0);
                                            purchaseButtonsPanel.setVisibility(0);
                                            purchasesCancelButton.setVisibility(8);
                                            purchasesStartButton.setVisibility(8);
                                            purchaseDeselectView.setVisibility(8);
                                            purchaseSelectAllBox.setChecked(false);
                                            purchasesEditButton.setVisibility(8);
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
        downloadsProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                // Reopens the progress popup of a running download. The observer is registered
                // only when the flag says it is absent, since a second registration throws.
                if (!downloadObserverRegistered) {
                    downloadsAdapter.registerDataSetObserver(downloadObserver);
                }
                downloadObserverRegistered = true;
                View root = findViewById(2131296944);
                // Auto update is switched off while the progress popup is shown. The listener
                // stored in dismissListener switches it back on when the popup closes.
                AppUtils.disableAutoUpdate(getApplicationContext());
                downloadPopup.showAtLocation(root, 0, 0, 0);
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
        downloadsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                SelectableEntryAdapter adapter = downloadsAdapter;
                if (adapter != null) {
                    adapter.filterActive = false;
                }
                downloadsCancelButton.setVisibility(0);
                downloadsEditButton.setVisibility(8);
                downloadButtonsPanel.setVisibility(0);
                downloadsStartButton.setVisibility(0);
                downloadDeselectView.setVisibility(0);
                // Start and delete begin disabled, since nothing is selected yet when selection
                // mode opens.
                downloadsStartButton.setEnabled(false);
                downloadsDeleteButton.setVisibility(0);
                downloadsDeleteButton.setEnabled(false);
                SelectableEntryAdapter adapter1 = downloadsAdapter;
                if (adapter1 != null) {
                    adapter1.selectionMode = true;
                    adapter1.notifyDataSetChanged();
                }
                try {
                    // Registered without checking the flag. The exception an already registered
                    // observer raises is swallowed, and the flag is set either way.
                    downloadsAdapter.registerDataSetObserver(downloadObserver);
                } catch (Exception e) {}
                downloadObserverRegistered = true;
            }
        });
        downloadsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                downloadsCancelButton.setVisibility(8);
                downloadsEditButton.setVisibility(0);
                downloadButtonsPanel.setVisibility(8);
                downloadProgressPanel.setVisibility(8);
                downloadsStartButton.setVisibility(8);
                downloadDeselectView.setVisibility(8);
                downloadSelectAllBox.setChecked(false);
                downloadsDeleteButton.setVisibility(8);
                try {
                    // Unregistering an observer that is not registered throws. The exception is
                    // swallowed, so cancel works whether or not selection mode had registered it.
                    downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                } catch (Exception e) {}
                SelectableEntryAdapter adapter = downloadsAdapter;
                if (adapter != null) {
                    adapter.selectionMode = false;
                    adapter.notifyDataSetChanged();
                    downloadSelectAllBox.setTag(null);
                    downloadsAdapter.clearSelection();
                    // Edit is re-enabled only when the list has entries and
                    // ServiceRetelecharger.totalRetelecharger is 0. It is disabled when no row is
                    // shown, and in every other case it keeps its current state.
                    if (!downloadsAdapter.isListEmpty() && ServiceRetelecharger.totalRetelecharger == 0) {
                        downloadsEditButton.setEnabled(true);
                    } else if (downloadsAdapter.getCount() == 0) {
                        downloadsEditButton.setEnabled(false);
                    }
                }
                downloadsDeleteButton.setText(getString(2131755559));
                downloadsStartButton.setText(getString(2131755064));
                downloadObserverRegistered = false;
                downloadCancelled = false;
            }
        });
        downloadsDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                if (downloadsAdapter.getSelectedPositions().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                    builder.setTitle(getString(2131755393));
                    builder.setMessage(getString(2131755159));
                    builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    });
                    builder.show();
                } else if (downloadsAdapter.getSelectedPositions().size() == 1) {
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
                            // The selection and the visible list are read before removeSelected.
                            // This way the background task below still knows which titles were
                            // chosen after the adapter drops those rows.
                            List checkedItems = downloadsAdapter.getSelectedPositions();
                            SelectableEntryAdapter adapter = downloadsAdapter;
                            List visibleEntries = adapter.visibleEntries;
                            if (adapter != null) {
                                adapter.filterActive = true;
                            }
                            downloadsAdapter.removeSelected(checkedItems);
                            downloadsEditButton.setEnabled(false);
                            downloadsAdapter.notifyDataSetChanged();
                            // isListEmpty looks at the whole download list, while getCount counts
                            // only the rows the search filter leaves. An empty list and an empty
                            // filter result therefore show different messages. Only the fully
                            // empty case hides the search bar and leaves the edit button
                            // INVISIBLE.
                            if (downloadsAdapter.isListEmpty()) {
                                AppUtils.hide_keyboard_from(getApplicationContext(), searchLayout);
                                downloadsListView.setVisibility(8);
                                downloadsEditButton.setVisibility(4);
                                downloadsEmptyText.setVisibility(0);
                                downloadsEmptyText.setText(getString(2131755563));
                                searchLayout.setVisibility(8);
                            } else if (downloadsAdapter.getCount() == 0) {
                                downloadsListView.setVisibility(8);
                                downloadsEmptyText.setVisibility(0);
                                downloadsEmptyText.setText(getString(2131755054));
                            } else if (ServiceRetelecharger.totalRetelecharger == 0) {
                                downloadsEditButton.setEnabled(true);
                            }
                            downloadsCancelButton.setVisibility(8);
                            downloadsEditButton.setVisibility(0);
                            downloadsStartButton.setVisibility(8);
                            downloadDeselectView.setVisibility(8);
                            downloadSelectAllBox.setChecked(false);
                            downloadsDeleteButton.setVisibility(8);
                            SelectableEntryAdapter adapter1 = downloadsAdapter;
                            adapter1.selectionMode = false;
                            adapter1.notifyDataSetChanged();
                            downloadButtonsPanel.setVisibility(8);
                            try {
                                // Unregistering an absent observer throws. It is caught and
                                // printed so the reset of the page still completes.
                                downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            downloadsDeleteButton.setText(getString(2131755559));
                            downloadsStartButton.setText(getString(2131755064));
                            downloadObserverRegistered = false;
                            // Removes the deleted entries from the database and their files from storage
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Runs on a background thread, so database and file deletion
                                    // do not block the UI. The list on screen has already been
                                    // updated above.
                                    Context context = getApplicationContext();
                                    DownloadDao downloadDao = new DownloadDao(context);
                                    downloadDao.open();
                                    int i = 0;
                                    try {
                                        for (; i < checkedItems.size(); i++) {
                                            // Positions come from the selection read before
                                            // removeSelected ran, and they index visibleEntries as
                                            // it was captured then. The first position outside
                                            // that list throws IndexOutOfBoundsException, which
                                            // ends the loop and skips the titles after it. The DAO
                                            // is still closed below because the catch sits outside
                                            // the loop.
                                            String title = ((Entry) visibleEntries.get((Integer) checkedItems.get(i))).title;
                                            downloadDao.deleteByTitle(title);
                                            try {
                                                // The path is pathData(), then the folder prefix
                                                // joined to the current language code, then the
                                                // entry title. With code "fr" and title "abc" it
                                                // ends in the prefix plus "fr/abc". An IOException
                                                // on one file is printed, and the loop goes on with
                                                // the next title.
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
                    // The message puts the selected count between two strings. For example, 4
                    // selected rows give the first string, " 4 ", then the second string.
                    builder.setMessage(getString(2131755319) + " "
                            + downloadsAdapter.getSelectedPositions().size() + " "
                            + getString(2131755320));
                    builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    });
                    builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The selection and the visible list are read before removeSelected.
                            // This way the background task below still knows which titles were
                            // chosen after the adapter drops those rows.
                            List checkedItems = downloadsAdapter.getSelectedPositions();
                            SelectableEntryAdapter adapter = downloadsAdapter;
                            List visibleEntries = adapter.visibleEntries;
                            if (adapter != null) {
                                adapter.filterActive = true;
                            }
                            downloadsAdapter.removeSelected(checkedItems);
                            downloadsEditButton.setEnabled(false);
                            downloadsAdapter.notifyDataSetChanged();
                            // isListEmpty looks at the whole download list, while getCount counts
                            // only the rows the search filter leaves. Only the fully empty case
                            // hides the search bar. Edit is re-enabled only when rows remain and
                            // ServiceRetelecharger.totalRetelecharger is 0.
                            if (downloadsAdapter.isListEmpty()) {
                                AppUtils.hide_keyboard_from(getApplicationContext(), searchLayout);
                                downloadsListView.setVisibility(8);
                                downloadsEditButton.setVisibility(4);
                                downloadsEmptyText.setVisibility(0);
                                downloadsEmptyText.setText(getString(2131755563));
                                searchLayout.setVisibility(8);
                            } else if (downloadsAdapter.getCount() == 0) {
                                downloadsListView.setVisibility(8);
                                downloadsEmptyText.setVisibility(0);
                                downloadsEmptyText.setText(getString(2131755054));
                            } else if (ServiceRetelecharger.totalRetelecharger == 0) {
                                downloadsEditButton.setEnabled(true);
                            }
                            downloadsCancelButton.setVisibility(8);
                            downloadsEditButton.setVisibility(0);
                            downloadsStartButton.setVisibility(8);
                            downloadDeselectView.setVisibility(8);
                            downloadSelectAllBox.setChecked(false);
                            downloadsDeleteButton.setVisibility(8);
                            downloadButtonsPanel.setVisibility(8);
                            SelectableEntryAdapter adapter1 = downloadsAdapter;
                            adapter1.selectionMode = false;
                            adapter1.notifyDataSetChanged();
                            try {
                                downloadsAdapter.unregisterDataSetObserver(downloadObserver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            downloadsDeleteButton.setText(getString(2131755559));
                            downloadsStartButton.setText(getString(2131755064));
                            downloadObserverRegistered = false;
                            // Removes the deleted entries from the database and their files from storage
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Runs on a background thread, so database and file deletion
                                    // do not block the UI. The list on screen has already been
                                    // updated above.
                                    Context context = getApplicationContext();
                                    DownloadDao downloadDao = new DownloadDao(context);
                                    downloadDao.open();
                                    int i = 0;
                                    try {
                                        for (; i < checkedItems.size(); i++) {
                                            // Positions come from the selection read before
                                            // removeSelected ran, and they index visibleEntries as
                                            // it was captured then. The first position outside
                                            // that list throws IndexOutOfBoundsException, which
                                            // ends the loop and skips the titles after it. The DAO
                                            // is still closed below.
                                            String title = ((Entry) visibleEntries.get((Integer) checkedItems.get(i))).title;
                                            downloadDao.deleteByTitle(title);
                                            try {
                                                // Same path as the single delete: pathData(), the
                                                // folder prefix joined to the current language code,
                                                // then the title. An IOException on one file is
                                                // printed and the loop continues.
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
        downloadsStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                // Guard order: an all-traites download in progress shows one message. A running
                // article download or either re-download service shows another message in the else
                // branch at the end. Only when all are idle is the selection checked.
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
                    // A running traite download also blocks the start. String.format puts the
                    // libelle of AppUtils.traiteCourant into the message.
                    if (AppUtils.TelechargerTraite) {
                        AppUtils.showAlertNoConnexion(MonEMCActivity.this, "",
                                String.format(getString(2131755411), AppUtils.traiteCourant.libelle));
                    } else {
                        articleProgress.setProgress(0);
                        articleTitle.setText("");
                        articleStatus.setText("");
                        articleDetail.setText("");
                        // Zero, one and several selected rows each get their own dialog. Only the
                        // one and several cases can start ServiceRetelecharger.
                        if (downloadsAdapter.getSelectedPositions().isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MonEMCActivity.this);
                            builder.setTitle(getString(2131755392));
                            builder.setMessage(getString(2131755158));
                            builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {}
                            });
                            builder.show();
                        } else if (downloadsAdapter.getSelectedPositions().size() == 1) {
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
                                    // The connection is checked again on confirmation, since it
                                    // can drop while the dialog is open.
                                    if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                        // The service's static context, activity and alert fields
                                        // are assigned before startService, so they are in place
                                        // when the service starts.
                                        ServiceRetelecharger.context = getApplicationContext();
                                        ServiceRetelecharger.activite = MonEMCActivity.this;
                                        ServiceRetelecharger.alert = new AlertDialog.Builder(MonEMCActivity.this).create();
                                        // The intent is kept in a field so the popup's cancel
                                        // button stops this same service.
                                        downloadServiceIntent = new Intent(getApplicationContext(),
                                                ServiceRetelecharger.class);
                                        startService(downloadServiceIntent);
                                        View root = findViewById(2131296944);
                                        articleProgress.setProgress(0);
                                        articleTitle.setText("");
                                        articleStatus.setText("");
                                        articleDetail.setText("");
                                        // Auto update stays off for as long as the progress popup
                                        // is open. The dismissListener below turns it back on.
                                        AppUtils.disableAutoUpdate(getApplicationContext());
                                        downloadPopup.showAtLocation(root, 0, 0, 0);
                                        AutoUpdatePopup popup = downloadPopup;
                                        AutoUpdatePopup.DismissListener listener = new AutoUpdatePopup.DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                AppUtils.enableAutoUpdate(currentActivity);
                                            }
                                        };
                                        popup.setOnDismissListener(popup);
                                        popup.dismissListener = listener;
                                        SelectableEntryAdapter adapter = downloadsAdapter;
                                        adapter.selectionMode = false;
                                        adapter.notifyDataSetChanged();
                                        // The list leaves selection mode and the progress panel
                                        // takes the place of the edit controls. This lasts until
                                        // the popup's cancel button or the downloads cancel button
                                        // resets the page.
                                        downloadProgressPanel.setVisibility(0);
                                        downloadButtonsPanel.setVisibility(0);
                                        downloadsCancelButton.setVisibility(8);
                                        downloadsStartButton.setVisibility(8);
                                        downloadDeselectView.setVisibility(8);
                                        downloadSelectAllBox.setChecked(false);
                                        downloadsDeleteButton.setVisibility(8);
                                        downloadsEditButton.setVisibility(8);
                                        // Reset so a new run does not start marked as cancelled.
                                        // The popup's cancel button is the only place that sets it
                                        // to true.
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
                            // The message puts the selected count between two strings. For
                            // example, 3 selected rows give the first string, " 3 ", then the
                            // second string.
                            builder.setMessage(getString(2131755316) + " "
                                    + downloadsAdapter.getSelectedPositions().size() + " "
                                    + getString(2131755317));
                            builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {}
                            });
                            builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The connection is checked again on confirmation, since it
                                    // can drop while the dialog is open.
                                    if (AppUtils.checkInternetConnection(MonEMCActivity.this)) {
                                        // The service's static context, activity and alert fields
                                        // are assigned before startService, so they are in place
                                        // when the service starts.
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
                                        // Auto update stays off for as long as the progress popup
                                        // is open. The dismissListener below turns it back on.
                                        AppUtils.disableAutoUpdate(getApplicationContext());
                                        downloadPopup.showAtLocation(root, 0, 0, 0);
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
                                        downloadProgressPanel.setVisibility(0);
                                        downloadButtonsPanel.setVisibility(0);
                                        downloadsCancelButton.setVisibility(8);
                                        downloadsStartButton.setVisibility(8);
                                        downloadDeselectView.setVisibility(8);
                                        downloadSelectAllBox.setChecked(false);
                                        downloadsDeleteButton.setVisibility(8);
                                        downloadsEditButton.setVisibility(8);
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
        TextView menuItemText = (TextView) layoutInflater.inflate(2131493053, (ViewGroup) findViewById(2131297134))
                .findViewById(2131297136);
        (connexionListView = (ListView) findViewById(2131296897)).setSelector(2131166032);
        achatsListView = (ListView) findViewById(2131296892);
        (purchaseDeselectView = findViewById(2131296755)).setVisibility(8);
        (purchaseSelectAllBox = (CheckBox) purchaseDeselectView.findViewById(2131296552)).setChecked(false);
        purchaseSelectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    purchasesAdapter.selectAll();
                } else if (purchaseSelectAllBox.getTag() == null) {
                    purchasesAdapter.clearSelection();
                }
                // A non-null tag marks an uncheck that must keep the current selection. The tag is
                // cleared after every change, so it affects only a single event.
                purchaseSelectAllBox.setTag(null);
            }
        });
        notesListView = (ListView) findViewById(2131296905);
        favorisListView = (ListView) findViewById(2131296898);
        downloadsListView = (ListView) findViewById(2131296909);
        (downloadDeselectView = findViewById(2131296758)).setVisibility(8);
        (downloadSelectAllBox = (CheckBox) downloadDeselectView.findViewById(2131296552)).setChecked(false);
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
                // The tag is cleared after every change. A tag set before an uncheck therefore
                // protects the selection for that one event only.
                downloadSelectAllBox.setTag(null);
            }
        });
        traitesListView = (ListView) findViewById(2131296910);
        purchasesEmptyText = (TextView) findViewById(2131297357);
        notesEmptyText = (TextView) findViewById(2131297379);
        favoritesEmptyText = (TextView) findViewById(2131297365);
        traitesEmptyText = (TextView) findViewById(2131297356);
        downloadsEmptyText = (TextView) findViewById(2131297384);
        searchLayout = (RelativeLayout) findViewById(2131296305);
        (searchEdit = (EditText) findViewById(2131297089))
                .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(2131165765), null);
        (searchClearButton = (Button) findViewById(2131296568)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                AppUtils.hide_keyboard_from(getApplicationContext(), view);
                // INVISIBLE rather than GONE keeps the button's space, so the field does not
                // shift.
                view.setVisibility(4);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    searchClearButton.setVisibility(0);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    searchClearButton.setVisibility(4);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(2131165765), null);
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // count is the number of characters just inserted, not the text length, so a
                // deletion hides the clear button here. afterTextChanged runs next and sets the
                // final state from the full length.
                if (count > 0) {
                    searchClearButton.setVisibility(0);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    searchClearButton.setVisibility(4);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(2131165765), null);
                }
                // Every change builds a new filter bound to downloadsAdapter. The adapter must
                // exist once text can be typed into the search field.
                SelectableEntryAdapter adapter = downloadsAdapter;
                // The adapter's filter (an ItemFilter) belongs to it, so filtering acts on its
                // entries.
                adapter.getFilter().filter(sequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        notesEditButton = (Button) findViewById(2131296488);
        favoritesEditButton = (Button) findViewById(2131296487);
        (viewFlipper = (ViewFlipper) findViewById(2131296408)).setDisplayedChild(0);
        flipperBackButton = (Button) findViewById(2131297120);
        traitesCloseButton = (Button) findViewById(2131297125);
        favoritesCloseButton = (Button) findViewById(2131297119);
        purchasesCloseButton = (Button) findViewById(2131297117);
        downloadsCloseButton = (Button) findViewById(2131297124);
        notesCloseButton = (Button) findViewById(2131297123);
        loginAlertDialog = new AlertDialog.Builder(this).create();
        loginAlertBuilder = new AlertDialog.Builder(this);
        EditText emailEdit = (EditText) findViewById(2131296680);
        emailEdit.clearFocus();
        emailEdit.setText(AppUtils.getLastUserConnexion(getApplicationContext()));
        // The cursor is placed after the prefilled last login. Flag 1 is SHOW_IMPLICIT.
        emailEdit.setSelection(emailEdit.getText().length());
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(emailEdit, 1);
        EditText passwordEdit = (EditText) findViewById(2131297030);
        passwordEdit.clearFocus();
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
                // Returning false lets the layout handle the touch as usual once the keyboard is
                // hidden and focus cleared.
                return false;
            }
        });
        // A single LoginManager, built here, serves every tap on the login text.
        LoginManager loginManager = new LoginManager(getApplicationContext(), loginAlertBuilder, loginAlertDialog, null,
                this, null, null, "MonEMC", null, messageHandler);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(MonEMCActivity.this.getCurrentFocus().getWindowToken(), 2);
                loginManager.submitEmail(emailEdit.getText().toString());
            }
        });
        EditText fieldOne = (EditText) findViewById(2131296671);
        EditText fieldTwo = (EditText) findViewById(2131296672);
        EditText fieldThree = (EditText) findViewById(2131296673);
        ConnexionChecker connexionChecker = new ConnexionChecker(getApplicationContext(), loginAlertDialog, null, this,
                null, null, "MonEMC", null, messageHandler);
        ((Button) findViewById(2131296497)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(MonEMCActivity.this.getCurrentFocus().getWindowToken(), 2);
                connexionChecker.validateAndConnect(fieldOne.getText().toString(), fieldTwo.getText().toString(),
                        fieldThree.getText().toString());
            }
        });
        // Handles the back and close buttons of the flipper pages
        View.OnClickListener flipperListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation inAnimation = AnimationUtils.loadAnimation(MonEMCActivity.this, 2130772001);
                Animation outAnimation = AnimationUtils.loadAnimation(MonEMCActivity.this, 2130772002);
                viewFlipper.setInAnimation(inAnimation);
                viewFlipper.setOutAnimation(outAnimation);
                // Close buttons first leave any edit or delete mode through performClick, so that
                // cleanup lives in one place, and then return to menu child 0. The back button
                // steps to the previous child.
                switch (view.getId()) {
                    case 2131297117:
                        {
                            purchasesCancelButton.performClick();
                            viewFlipper.setDisplayedChild(0);
                            break;
                        }
                    case 2131297119:
                        // The edit button carries this label only in delete mode. Clicking it
                        // switches delete mode off before the page closes.
                        if (favoritesEditButton.getText().equals(getString(2131755544))) {
                            favoritesEditButton.performClick();
                        }
                        viewFlipper.setDisplayedChild(0);
                        break;
                    case 2131297120:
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
        menuLabels.clear();
        // Connected users see the account panel with their last login. Others see the connection
        // message instead.
        if (!AppUtils.getConnectedState(getApplicationContext())) {
            ((ConstraintLayout) findViewById(2131296602)).setVisibility(8);
            connexionMessageView.setVisibility(0);
        } else {
            ((ConstraintLayout) findViewById(2131296602)).setVisibility(0);
            connexionMessageView.setVisibility(8);
            ((TextView) findViewById(2131297364)).setText(AppUtils.getLastUserConnexion(getApplicationContext()));
        }
        // The order of these labels fixes the positions handled by the item click listener below.
        menuLabels.add(getString(2131755527));
        menuLabels.add(getString(2131755525));
        menuLabels.add(getString(2131755522));
        menuLabels.add(getString(2131755524));
        menuLabels.add(getString(2131755526));
        // Each label is bound to the text view inside the given row layout.
        ArrayAdapter menuAdapter = new ArrayAdapter<>(this, 2131493053, 2131297136, menuLabels);
        TextView helpText = (RegularNexusTextViewCustom) findViewById(2131297258);
        String languageCode = PreferenceStore.getInstance().getString2(this, "language");
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                browserIntent.addCategory("android.intent.category.BROWSABLE");
                // The help link depends on the language read once in onCreate. "fr" gets its own
                // page, and every other code gets the default page.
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
            // SSO login is attached to the message only when the user is disconnected at creation.
            connexionMessageView.setOnClickListener(view -> AuthHelper.ssoLogin(this));
        }
        connexionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Entering a page slides in from the right. The back and close buttons load their
                // own animations.
                viewFlipper.setInAnimation(MonEMCActivity.inFromRightAnimation());
                viewFlipper.setOutAnimation(MonEMCActivity.outToLeftAnimation());
                // Connected users get the full pages. Disconnected users get empty states for
                // traites and downloads, and the local data for favorites, purchases and notes.
                if (AppUtils.getConnectedState(getApplicationContext())) {
                    // Positions follow the order of menuLabels: 0 traites, 1 favorites, 2
                    // purchases, 3 downloads, 4 notes. The matching flipper children are 2, 3, 4,
                    // 5 and 6.
                    if (position == 0) {
                        // My traites
                        if (traitesAdapter == null) {
                            // Built only once. Later visits reuse the adapter and only refresh the
                            // visibility from ownedTraites.
                            ownedTraites = ContentSync.getInstance().getFavoriteTraites(getApplicationContext());
                            productCodes = new ArrayList<>();
                            for (int i = 0; i < ownedTraites.size(); i++) {
                                productCodes.add(ownedTraites.get(i).id);
                            }
                            TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                            traiteDao.open();
                            traites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
                            traiteDao.close();
                            // The list is sorted by libelle, ignoring case, before it is bound.
                            // The click listener indexes the same sorted list, so rows and intents
                            // match.
                            Collections.sort(traites, new Comparator<Traite>() {
                                @Override
                                public int compare(Traite first, Traite second) {
                                    return first.libelle.compareToIgnoreCase(second.libelle);
                                }
                            });
                            traitesAdapter = new TraiteListAdapter(getApplicationContext(), traites);
                            traitesListView.setAdapter(traitesAdapter);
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
                        // With no traites, the list and the download-all container are hidden and
                        // the empty text is shown.
                        if (ownedTraites.size() == 0) {
                            ownedTraites.size();
                            traitesListView.setVisibility(8);
                            traitesEmptyText.setVisibility(0);
                            findViewById(2131296730).setVisibility(8);
                        } else {
                            traitesListView.setVisibility(0);
                            traitesEmptyText.setVisibility(4);
                            findViewById(2131296730).setVisibility(0);
                        }
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_traites");
                        viewFlipper.setDisplayedChild(2);
                    } else if (position == 1) {
                        // My favorites
                        if (favoritesAdapter == null) {
                            FavorisDao favorisDao = new FavorisDao(getApplicationContext());
                            favorisDao.open();
                            List<Item> items = favorisDao.getAll();
                            favorisDao.close();
                            productCodes.clear();
                            ArticleDao articleDao = new ArticleDao(getApplicationContext());
                            articleDao.open();
                            favoriteArticles = new ArrayList<>();
                            List<Article> articles = articleDao.findForFavorites(items);
                            articleDao.close();
                            // Articles are collected in the order of the stored favorites, with
                            // the first matching article for each favorite. Favorites without an
                            // article are dropped. For favorites A, B, C with articles found only
                            // for A and C, favoriteArticles is [a, c].
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < articles.size(); j++) {
                                    if (articles.get(j).id.equals(items.get(i).title)) {
                                        favoriteArticles.add(articles.get(j));
                                        break;
                                    }
                                }
                            }
                            favoriteItems = new ArrayList<>();
                            // One product code is added per matched article, in the same order. A
                            // code appears again when several favorites share a traite.
                            for (int i = 0; i < favoriteArticles.size(); i++) {
                                productCodes.add(favoriteArticles.get(i).codeProduit);
                            }
                            // Only favorites that have an article are kept, in the same order, so
                            // index i here matches index i in favoriteArticles. In the example
                            // above favoriteItems is [A, C].
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < favoriteArticles.size(); j++) {
                                    if (favoriteArticles.get(j).id.equals(items.get(i).title)) {
                                        favoriteItems.add(items.get(i));
                                        break;
                                    }
                                }
                            }
                            TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                            traiteDao.open();
                            favoriteTraites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
                            traiteDao.close();
                            favoritesAdapter = new FavoriteAdapter(favoriteItems, favoriteArticles, favoriteTraites,
                                    MonEMCActivity.this);
                            // supp is a static flag shared by all FavoriteAdapter instances. It is
                            // reset so the new adapter starts outside delete mode.
                            FavoriteAdapter.supp = false;
                            favoritesAdapter.notifyDataSetChanged();
                            favorisListView.setAdapter(favoritesAdapter);
                            // Only the temporary lists are cleared. The adapter holds
                            // favoriteArticles and favoriteItems, which are separate lists.
                            articles.clear();
                            items.clear();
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
                        }
                        favoritesEditButton = (Button) findViewById(2131296487);
                        // The views are looked up and the listeners set on every visit.
                        // setOnClickListener replaces the previous listener, so they do not pile
                        // up.
                        favoritesActionLayout = (RelativeLayout) findViewById(2131296473);
                        FavoriteAdapter.refreshFavoris(MonEMCActivity.this, favoriteItems, false);
                        favoritesEditButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                favoriteItems.size();
                                // The edit button shows this label while delete mode is on.
                                // Clicking it turns supp off, and otherwise turns it on.
                                if (favoritesEditButton.getText().equals(getString(2131755544))) {
                                    favoritesEditButton.setText(2131755530);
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
                    } else if (position == 2) {
                        // My purchases
                        PurchaseDao purchaseDao = new PurchaseDao(getApplicationContext());
                        // While connected, purchases are rebuilt on every visit. The disconnected
                        // branch builds them only when purchasesAdapter is null.
                        purchaseDao.open();
                        List<Record> records = purchaseDao.getAll();
                        purchaseDao.close();
                        productNames.clear();
                        productCodes.clear();
                        purchaseArticles = new ArrayList<>();
                        ArticleDao articleDao = new ArticleDao(getApplicationContext());
                        articleDao.open();
                        List<Article> articles = articleDao.findForPurchases(records);
                        articleDao.close();
                        purchaseRecords = new ArrayList<>();
                        // Purchases are matched to articles the same way as favorites. Articles
                        // follow the record order, and records without an article are dropped. The
                        // second loop keeps purchaseRecords aligned index by index with
                        // purchaseArticles.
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
                        purchaseTraites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
                        traiteDao.close();
                        purchasesAdapter = new SelectionAdapter(getApplicationContext(),
                                (ArrayList<Record>) purchaseRecords, purchaseArticles, purchaseTraites);
                        achatsListView.setAdapter(purchasesAdapter);
                        if (purchaseRecords.size() == 0) {
                            achatsListView.setVisibility(8);
                            purchasesEmptyText.setVisibility(0);
                            purchasesEditButton.setVisibility(4);
                        } else {
                            achatsListView.setVisibility(0);
                            purchasesEmptyText.setVisibility(4);
                            purchasesEditButton.setVisibility(0);
                        }
                        // Only the temporary lists are cleared. The adapter holds purchaseArticles
                        // and purchaseRecords, which are separate lists.
                        articles.clear();
                        records.clear();
                        achatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                // isShown is true only while the start button and all its parents
                                // are visible, which happens in selection mode. A tap then toggles
                                // the row instead of opening the article.
                                if (purchasesStartButton.isShown()) {
                                    purchasesAdapter.toggleSelection(position);
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                                    // The position indexes purchaseTraites and purchaseArticles
                                    // directly. Those lists must keep the adapter's row order.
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
                        // The null argument is the task's parameter array.
                        new DownloadListTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    } else if (position == 4) {
                        // My notes
                        if (AppUtils.getConnectedState(getApplicationContext())) {
                            System.out.println("tester user is connected");
                            if (notadap == null) {
                                NoteDao noteDao = new NoteDao(getApplicationContext());
                                noteDao.open();
                                List<Link> links = noteDao.getAll();
                                noteDao.close();
                                noteArticles = new ArrayList<>();
                                ArticleDao articleDao = new ArticleDao(getApplicationContext());
                                articleDao.open();
                                List<Article> articles = articleDao.findForNotes(links);
                                articleDao.close();
                                // Notes are matched to articles the same way as favorites.
                                // Articles follow the link order, links without an article are
                                // dropped, and noteLinks stays aligned with noteArticles.
                                for (int i = 0; i < links.size(); i++) {
                                    for (int j = 0; j < articles.size(); j++) {
                                        if (articles.get(j).id.equals(links.get(i).title)) {
                                            noteArticles.add(articles.get(j));
                                            break;
                                        }
                                    }
                                }
                                for (int i = 0; i < noteArticles.size(); i++) {
                                    productCodes.add("" + noteArticles.get(i).codeProduit);
                                }
                                noteLinks = new ArrayList<>();
                                for (int i = 0; i < links.size(); i++) {
                                    for (int j = 0; j < noteArticles.size(); j++) {
                                        if (noteArticles.get(j).id.equals(links.get(i).title)) {
                                            noteLinks.add(links.get(i));
                                            break;
                                        }
                                    }
                                }
                                TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                                traiteDao.open();
                                noteTraites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
                                traiteDao.close();
                                notadap = new NoteListAdapter((ArrayList<Link>) noteLinks, noteArticles, noteTraites,
                                        MonEMCActivity.this);
                                // supp is a static flag shared by all NoteListAdapter instances.
                                // It is reset so the new adapter starts outside delete mode.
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
                            notesEditButton = (Button) findViewById(2131296488);
                            // The edit button and the list appear only when there is at least one
                            // note.
                            if (noteLinks.size() == 0) {
                                notesEditButton.setVisibility(4);
                                notesListView.setVisibility(8);
                                notesEmptyText.setVisibility(0);
                            } else {
                                notesListView.setVisibility(0);
                                notesEmptyText.setVisibility(4);
                                notesEditButton.setVisibility(0);
                            }
                            notesEditButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Leaving delete mode rebuilds the adapter from the current
                                    // lists. Entering it sets the static supp flag and rebinds the
                                    // same adapter so rows redraw.
                                    if (notesEditButton.getText().equals(getString(2131755544))) {
                                        notesEditButton.setText(2131755530);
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
                            downloadsEditButton.setVisibility(4);
                            downloadsEmptyText.setText(getString(2131755563));
                            downloadsEmptyText.setVisibility(0);
                        }
                    }
                } else if (position != 0) {
                    if (position != 1) {
                        if (position != 2) {
                            if (position != 3) {
                                if (position == 4) {
                                    // My notes
                                    if (notadap == null) {
                                        NoteDao noteDao = new NoteDao(getApplicationContext());
                                        noteDao.open();
                                        List<Link> links = noteDao.getAll();
                                        noteDao.close();
                                        noteArticles = new ArrayList<>();
                                        ArticleDao articleDao = new ArticleDao(getApplicationContext());
                                        articleDao.open();
                                        List<Article> articles = articleDao.findForNotes(links);
                                        articleDao.close();
                                        // Notes are matched to articles the same way as favorites.
                                        // Articles follow the link order, links without an article
                                        // are dropped, and noteLinks stays aligned with
                                        // noteArticles.
                                        for (int i = 0; i < links.size(); i++) {
                                            for (int j = 0; j < articles.size(); j++) {
                                                if (articles.get(j).id.equals(links.get(i).title)) {
                                                    noteArticles.add(articles.get(j));
                                                    break;
                                                }
                                            }
                                        }
                                        for (int i = 0; i < noteArticles.size(); i++) {
                                            productCodes.add("" + noteArticles.get(i).codeProduit);
                                        }
                                        noteLinks = new ArrayList<>();
                                        for (int i = 0; i < links.size(); i++) {
                                            for (int j = 0; j < noteArticles.size(); j++) {
                                                if (noteArticles.get(j).id.equals(links.get(i).title)) {
                                                    noteLinks.add(links.get(i));
                                                    break;
                                                }
                                            }
                                        }
                                        TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                                        traiteDao.open();
                                        noteTraites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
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
                                                // The NotesPopUp marker is set only on this
                                                // disconnected path, just before the article opens.
                                                AppUtils.NotesPopUp = "true";
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    notesEditButton = (Button) findViewById(2131296488);
                                    if (noteLinks.size() == 0) {
                                        notesEditButton.setVisibility(4);
                                        notesListView.setVisibility(8);
                                        notesEmptyText.setVisibility(0);
                                    } else {
                                        notesListView.setVisibility(0);
                                        notesEmptyText.setVisibility(4);
                                        notesEditButton.setVisibility(0);
                                    }
                                    notesEditButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Leaving delete mode rebuilds the adapter from the
                                            // current lists. Entering it sets the static supp flag
                                            // and rebinds the same adapter so rows redraw.
                                            if (notesEditButton.getText().equals(getString(2131755544))) {
                                                notesEditButton.setText(2131755530);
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
                                    downloadsListView.setVisibility(8);
                                    downloadsEmptyText.setVisibility(0);
                                    searchLayout.setVisibility(8);
                                    downloadsEditButton.setVisibility(4);
                                    downloadsEmptyText.setText(getString(2131755563));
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
                                List<Record> records = purchaseDao.getAll();
                                purchaseDao.close();
                                productNames.clear();
                                productCodes.clear();
                                purchaseArticles = new ArrayList<>();
                                ArticleDao articleDao = new ArticleDao(getApplicationContext());
                                articleDao.open();
                                List<Article> articles = articleDao.findForPurchases(records);
                                articleDao.close();
                                purchaseRecords = new ArrayList<>();
                                // Purchases are matched to articles the same way as favorites.
                                // Articles follow the record order, and records without an article
                                // are dropped. The second loop keeps purchaseRecords aligned index
                                // by index with purchaseArticles.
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
                                purchaseTraites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
                                traiteDao.close();
                                purchasesAdapter = new SelectionAdapter(getApplicationContext(),
                                        (ArrayList<Record>) purchaseRecords, purchaseArticles, purchaseTraites);
                                achatsListView.setAdapter(purchasesAdapter);
                                if (purchaseRecords.size() == 0) {
                                    achatsListView.setVisibility(8);
                                    purchasesEmptyText.setVisibility(0);
                                    purchasesEditButton.setVisibility(4);
                                } else {
                                    achatsListView.setVisibility(0);
                                    purchasesEmptyText.setVisibility(4);
                                    purchasesEditButton.setVisibility(0);
                                }
                                articles.clear();
                                records.clear();
                                achatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                        // isShown is true only while the start button and all its
                                        // parents are visible, which happens in selection mode. A
                                        // tap then toggles the row instead of opening the article.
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
                            List<Item> items = favorisDao.getAll();
                            favorisDao.close();
                            productCodes.clear();
                            ArticleDao articleDao = new ArticleDao(getApplicationContext());
                            articleDao.open();
                            favoriteArticles = new ArrayList<>();
                            List<Article> articles = articleDao.findForFavorites(items);
                            articleDao.close();
                            // Articles are collected in the order of the stored favorites, with
                            // the first matching article for each favorite. Favorites without an
                            // article are dropped. For favorites A, B, C with articles found only
                            // for A and C, favoriteArticles is [a, c].
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < articles.size(); j++) {
                                    if (articles.get(j).id.equals(items.get(i).title)) {
                                        favoriteArticles.add(articles.get(j));
                                        break;
                                    }
                                }
                            }
                            favoriteItems = new ArrayList<>();
                            for (int i = 0; i < favoriteArticles.size(); i++) {
                                productCodes.add(favoriteArticles.get(i).codeProduit);
                            }
                            // Only favorites that have an article are kept, in the same order, so
                            // index i here matches index i in favoriteArticles. In the example
                            // above favoriteItems is [A, C].
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < favoriteArticles.size(); j++) {
                                    if (favoriteArticles.get(j).id.equals(items.get(i).title)) {
                                        favoriteItems.add(items.get(i));
                                        break;
                                    }
                                }
                            }
                            TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
                            traiteDao.open();
                            favoriteTraites = (ArrayList<Traite>) traiteDao.findByCodes(productCodes);
                            traiteDao.close();
                            favoritesAdapter = new FavoriteAdapter(favoriteItems, favoriteArticles, favoriteTraites,
                                    MonEMCActivity.this);
                            FavoriteAdapter.supp = false;
                            favoritesAdapter.notifyDataSetChanged();
                            favorisListView.setAdapter(favoritesAdapter);
                            articles.clear();
                            items.clear();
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
                        }
                        favoritesEditButton = (Button) findViewById(2131296487);
                        favoritesActionLayout = (RelativeLayout) findViewById(2131296473);
                        FavoriteAdapter.refreshFavoris(MonEMCActivity.this, favoriteItems, false);
                        favoritesEditButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                favoriteItems.size();
                                if (favoritesEditButton.getText().equals(getString(2131755544))) {
                                    favoritesEditButton.setText(2131755530);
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
                    traitesListView.setVisibility(8);
                    findViewById(2131296730).setVisibility(8);
                    traitesEmptyText.setVisibility(0);
                    AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_traites");
                    viewFlipper.setDisplayedChild(2);
                }
            }
        });
        // Runs only for connected users. Otherwise the button keeps whatever visibility it had.
        if (AppUtils.getConnectedState(getApplicationContext())) {
            // Shows the "download all" button while an article of a favorite traite is not downloaded
            TraiteDao traiteDao = new TraiteDao(getApplicationContext());
            DownloadDao downloadDao = new DownloadDao(getApplicationContext());
            ArticleDao articleDao = new ArticleDao(getApplicationContext());
            articleDao.open();
            downloadDao.open();
            traiteDao.open();
            // Favorites are looked up with the current date as argument.
            Iterator iterator = traiteDao.findFavorites(new Date()).iterator();
            boolean allDownloaded = true;
            // The labeled break leaves both loops at the first article of a favorite traite whose
            // download entry is missing or has a null title. With no favorites, or with every
            // article downloaded, allDownloaded stays true and the button is hidden.
            search:
            while (iterator.hasNext()) {
                for (Article article : articleDao.findForTraite(((Favorite) iterator.next()).id)) {
                    Entry entry = downloadDao.findByArticleId(article.id);
                    if (entry != null && entry.title != null) {
                        continue;
                    }
                    allDownloaded = false;
                    break search;
                }
            }
            articleDao.close();
            downloadDao.close();
            traiteDao.close();
            if (allDownloaded) {
                downloadAllButton.setVisibility(8);
                return;
            }
            downloadAllButton.setVisibility(0);
            return;
        }
    }
}
