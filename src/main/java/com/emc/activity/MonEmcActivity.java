/*
 * Hosts a personal-library screen with five pages (traites, favorites, purchases, downloads,
 * notes) in a ViewFlipper, switched by a five-row side menu. Each page is built by reading records
 * through DAOs, keeping only records that have a matching Article, then looking up traites for
 * those articles' product codes. The purchases and downloads pages also drive two re-download
 * services: a selection mode publishes the chosen titles into AppUtils arrays, a full-screen popup
 * shows progress, and broadcast receivers registered in onResume and unregistered in onStop feed
 * that popup and reset the controls. LoadTelechargementsTask, run on every resume, rebuilds only
 * the lists whose static AppUtils change flags are set and clears each flag once its adapter is
 * replaced. The productCodes list is shared scratch space that every loader clears and refills
 * just before its own findByIds call.
 */
package com.emc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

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
import app.language.AutoUpdateScheduler;
import app.language.MonEmcDismissListener;
import app.language.MonEmcItemClickListener;
import app.language.MonEmcListItemClickListener;
import app.language.MonEmcPopupClickListener;
import app.language.TraiteLabelComparator;
import app.language.UpdateChecker.UpdateCallback;
import app.model.Bookmark;
import app.model.Entry;
import app.model.Favorite;
import app.model.Link;
import app.model.Item;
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
import app.ui.StringListAdapter;
import app.ui.TraiteListAdapter;
import app.update.ConnexionCheck;
import app.update.ConnexionChecker;
import app.update.LoginManager;

import com.emc.BaseActivityStatus;
import com.emc.adapter.RealViewSwitcher;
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
 * Reads fromOwnActivity, inherited from BaseActivityStatus, to decide in onResume whether
 * connection checks, parameter sending and auto-update run.
 */
public class MonEmcActivity extends BaseActivityStatus {
	/**
	 * Assigned only inside getInstance; onCreate does not store the running activity here.
	 */
	public static MonEmcActivity instance;
	/**
	 * The three progress text views and the progress bar below are looked up inside the downloads
	 * popup view, not the activity layout, and are updated by telechargementReceiver.
	 */
	public TextView traiteProgressCount;
	public TextView traiteProgressTotal;
	public TextView traiteProgressLabel;
	/**
	 * Purchase counterparts of the download progress views; they are looked up inside the second
	 * popup view and updated by achatReceiver.
	 */
	public TextView achatProgressCount;
	/**
	 * Favorites that matched an Article, kept in favorite order and index-aligned with
	 * favorisArticles, because both lists are built from the same pass over the favorites.
	 */
	public List<Item> favoris;
	public TextView achatProgressTotal;
	/**
	 * Purchases that matched an Article, index-aligned with achatsArticles for the same reason as
	 * favoris; the achats item click reads both lists at the tapped position.
	 */
	public List<Record> achats;
	public TextView achatProgressLabel;
	/**
	 * Valid downloads after the subscription or promotion checks in the loaders; this list is
	 * given to SelectableEntryAdapter.
	 */
	public List<Entry> telechargements;
	/**
	 * Created and shown in RefreshDataTask.onPreExecute, then dismissed in its onPostExecute if it
	 * is still showing.
	 */
	public ProgressDialog loadingDialog;
	public List<Link> notes;
	/**
	 * Full-screen help popup, rebuilt each time messageHandler receives what 10.
	 */
	public AutoUpdatePopup helpPopup;
	public ConstraintLayout loginPanel;
	/**
	 * Select-all checkbox of the purchases bar. Its tag works as a one-shot flag: "silent" tells
	 * its listener not to clear the selection when the observer unchecks it.
	 */
	public CheckBox achatsSelectAll;
	/**
	 * New items returned by ContentSync in LoadTelechargementsTask; their ids become the product
	 * codes of the traites page.
	 */
	public ArrayList<Favorite> positions;
	public CheckBox telechargementsSelectAll;
	/**
	 * Shared with ConnexionChecker and LoginManager, and shown on the UI thread when
	 * messageHandler receives what 1.
	 */
	public AlertDialog errorDialog;
	public View achatsSelectBar;
	/**
	 * Shared with LoginManager and shown when messageHandler receives what 2.
	 */
	public AlertDialog.Builder alertBuilder;
	public View telechargementsSelectBar;
	public TextView emptyAchatsText;
	public TextView emptyNotesText;
	public TextView siteLinkView;
	public TextView suppTelechargementsText;
	public ListView menuList;
	public TextView emptyTelechargementsText;
	public ListView traitesList;
	public TextView emptyTraitesText;
	public ListView favorisList;
	public Button telechargerButton;
	public ListView achatsList;
	public Button cancelSelectionButton;
	public ListView notesList;
	public Button deleteSelectionButton;
	public ListView telechargementsList;
	public Button downloadSelectionButton;
	public Button azButton;
	public Button traitesEditButton;
	public Button domainesButton;
	public Button downloadFreeButton;
	public Button passwordResetButton;
	/**
	 * Visible while a download re-download is pending or running. onResume shows it whenever
	 * ServiceRetelecharger.totalRetelecharger is non-zero.
	 */
	public RelativeLayout telechargementsProgressLayout;
	public Button favorisAppliButton;
	public AutoUpdatePopup telechargementsPopup;
	public Button notesActionButton;
	public AutoUpdatePopup achatsPopup;
	public Button favorisActionButton;
	public RelativeLayout favorisFilterLayout;
	/**
	 * Reset to false on every path that leaves download selection mode or ends a download run.
	 */
	public boolean traitesDownloadActive;
	public Button rechercherButton;
	/**
	 * Set to true only by the Cancel button inside the downloads progress popup. It is cleared
	 * again when a new run starts or when the user cancels selection.
	 */
	public boolean traitesCancelled;
	public ImageView homeImage;
	public ImageView helpImage;
	public Button achatsDownloadButton;
	public ImageView shareImage;
	public Button achatsCancelButton;
	public ImageView homeLogo;
	public Button achatsDownloadAllButton;
	public ViewFlipper contentFlipper;
	public Button achatsEditButton;
	public RelativeLayout achatsProgressLayout;
	public boolean achatsDownloadActive;
	public ConstraintLayout rootLayout;
	public boolean achatsCancelled;
	public RelativeLayout telechargementsLayout;
	public EditText searchEditText;
	public Button clearSearchButton;
	public RegularNexusTextViewCustom loginTextView;
	public StringListAdapter menuAdapter;
	public ProgressBar traiteProgressBar;
	public ProgressBar achatProgressBar;
	/**
	 * Passed to registerReceiver so telechargementReceiver.onReceive runs on this handler's
	 * looper. The handler is created with the activity on the main thread, so the receiver may
	 * touch views.
	 */
	public final Handler traiteHandler = new Handler();
	public final Handler achatHandler = new Handler();
	/**
	 * The intent that started ServiceRetelecharger. When it is null, stopService is given a fresh
	 * explicit intent for the same class, which stops the same service because matching is by
	 * component.
	 */
	public Intent telechargementIntent = null;
	public Intent achatIntent = null;
	/**
	 * Decided in RefreshDataTask.doInBackground and read in its onPostExecute: true builds a new
	 * adapter, false only refreshes the visibility of the existing one.
	 */
	public boolean reloadRequired = true;
	public NoteListAdapter notesAdapter = null;
	public FavoriteAdapter favorisAdapter = null;
	public SelectableEntryAdapter telechargementsAdapter = null;
	/**
	 * Registered when download selection mode starts or the progress popup opens, and unregistered
	 * on every exit path. Registering twice or unregistering an absent observer makes
	 * DataSetObservable throw IllegalStateException, which is why every call is wrapped in
	 * try/catch.
	 */
	public DataSetObserver telechargementsObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The count of checked rows drives all three outputs. Example with 5 rows and 3
			// checked: the path array gets 3 titles, select-all ends unchecked, and the delete and
			// download labels end with " (3)".
			int size = telechargementsAdapter.getCheckedPositions().size();
			// While a delete is in progress, AppUtils.pathRetelecharger keeps its previous
			// contents. Otherwise it is replaced by the titles of the checked rows, in
			// checked-position order.
			if (!telechargementsAdapter.deleting) {
				AppUtils.pathRetelecharger = new String[size];
				for (int i = 0; i < size; i++) {
					AppUtils.pathRetelecharger[i] = telechargementsAdapter
							.getItem(telechargementsAdapter.getCheckedPositions().get(i)).title;
				}
			}
			// Setting the tag before setChecked makes the checkbox listener skip clearSelection on
			// an uncheck. If the checked state does not actually change, the listener is not
			// called and the tag stays "silent" until the next listener call.
			telechargementsSelectAll.setTag("silent");
			// The size != 0 test keeps an empty list from showing select-all as checked. For
			// example, 0 checked of 0 rows leaves it unchecked.
			if (size != 0 && size == telechargementsAdapter.getCount()) {
				telechargementsSelectAll.setChecked(true);
			} else {
				telechargementsSelectAll.setChecked(false);
			}
			// isShown is true only when the button and all its ancestors are visible, so the
			// labels change only while the selection bar is on screen.
			if (deleteSelectionButton.isShown()) {
				if (size != 0) {
					deleteSelectionButton.setText(getString(2131755559) + " (" + size + ")");
					deleteSelectionButton.setEnabled(true);
				} else {
					deleteSelectionButton.setText(getString(2131755559));
					deleteSelectionButton.setEnabled(false);
				}
			}
			if (downloadSelectionButton.isShown()) {
				if (size != 0) {
					downloadSelectionButton.setText(getString(2131755064) + " (" + size + ")");
					downloadSelectionButton.setEnabled(true);
					// The background switches between two color resources to show the enabled and
					// disabled states, alongside setEnabled.
					downloadSelectionButton.setBackgroundColor(getResources().getColor(2131034146));
				} else {
					downloadSelectionButton.setText(getString(2131755064));
					downloadSelectionButton.setEnabled(false);
					downloadSelectionButton.setBackgroundColor(getResources().getColor(2131034147));
				}
			}
		}
	};
	public TraiteListAdapter traitesAdapter = null;
	public SelectionAdapter achatsAdapter = null;
	/**
	 * Same job as telechargementsObserver for purchases, with two differences: no deleting guard,
	 * and no zero check, so 0 selected of 0 rows leaves select-all checked.
	 */
	public DataSetObserver achatsObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int size = achatsAdapter.getSelectedPositions().size();
			// AppUtils.pathRetelechargerAchats is rebuilt on every change, in selected-position
			// order, from the titles of the selected records.
			AppUtils.pathRetelechargerAchats = new String[size];
			for (int i = 0; i < size; i++) {
				AppUtils.pathRetelechargerAchats[i] = achatsAdapter
						.getRecord(achatsAdapter.getSelectedPositions().get(i)).title;
			}
			achatsSelectAll.setTag("silent");
			if (size != achatsAdapter.getCount()) {
				achatsSelectAll.setChecked(false);
			} else {
				achatsSelectAll.setChecked(true);
			}
			if (achatsDownloadAllButton.isShown()) {
				if (size != 0) {
					achatsDownloadAllButton.setText(getString(2131755064) + " (" + size + ")");
					achatsDownloadAllButton.setEnabled(true);
				} else {
					achatsDownloadAllButton.setText(getString(2131755064));
					achatsDownloadAllButton.setEnabled(false);
				}
			}
		}
	};
	public ArrayList<String> menuLabels = null;
	public ArrayList<String> productCodes = new ArrayList<>();
	public ArrayList<String> telechargementCodes = new ArrayList<>();
	public ArrayList<Traite> favorisTraites = null;
	public ArrayList<Traite> notesTraites = null;
	public ArrayList<Traite> achatsTraites = null;
	public ArrayList<Traite> telechargementsTraites = null;
	public ArrayList<Traite> traites = null;
	public ArrayList<Article> favorisArticles = null;
	public ArrayList<Article> notesArticles = null;
	public ArrayList<Article> achatsArticles = null;
	public ArrayList<Article> telechargementsArticles = null;
	public boolean receiversRegistered = false;
	/**
	 * Handles one action. Its "label" extra carries either a status word ("finish", "noMemory",
	 * "error") or, for any other value, the text of the current progress step.
	 */
	public final BroadcastReceiver telechargementReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("es.tempos21.sync.client.RetelechargerReceiver")) {
				// On "finish" the popup closes, the service is stopped, the observer is detached
				// and every selection control returns to the idle layout with the base button
				// labels.
				if (intent.getStringExtra("label").equals("finish")) {
					telechargementsPopup.dismiss();
					if (telechargementIntent == null) {
						stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
					} else {
						stopService(telechargementIntent);
					}
					// Unregistering may throw IllegalStateException if the observer is already
					// detached, for example after a cancel. The catch lets the rest of the reset
					// run.
					try {
						telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					telechargementsProgressLayout.setVisibility(View.GONE);
					cancelSelectionButton.setVisibility(View.GONE);
					telechargerButton.setVisibility(View.VISIBLE);
					downloadSelectionButton.setVisibility(View.GONE);
					telechargementsSelectBar.setVisibility(View.GONE);
					telechargementsSelectAll.setChecked(false);
					deleteSelectionButton.setVisibility(View.GONE);
					telechargementsAdapter.selectionMode = false;
					telechargementsAdapter.notifyDataSetChanged();
					telechargementsSelectAll.setTag(null);
					telechargementsAdapter.clearSelection();
					deleteSelectionButton.setText(getString(2131755559));
					downloadSelectionButton.setText(getString(2131755064));
					traitesDownloadActive = false;
				} else if (intent.getStringExtra("label").equals("noMemory")) {
					telechargementsPopup.dismiss();
					if (telechargementIntent == null) {
						stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
					} else {
						stopService(telechargementIntent);
					}
					try {
						telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtils.showAlertNoMemory(MonEmcActivity.this);
					telechargementsProgressLayout.setVisibility(View.GONE);
					cancelSelectionButton.setVisibility(View.GONE);
					telechargerButton.setVisibility(View.VISIBLE);
					downloadSelectionButton.setVisibility(View.GONE);
					telechargementsSelectBar.setVisibility(View.GONE);
					telechargementsAdapter.clearSelection();
					deleteSelectionButton.setVisibility(View.GONE);
					telechargementsAdapter.selectionMode = false;
					telechargementsAdapter.notifyDataSetChanged();
					telechargementsSelectAll.setChecked(false);
					telechargementsSelectAll.setTag(null);
					deleteSelectionButton.setText(getString(2131755559));
					downloadSelectionButton.setText(getString(2131755064));
					traitesDownloadActive = false;
				} else if (!intent.getStringExtra("label").equals("error")) {
					if (intent.equals(null)) {
						traiteProgressBar.setProgress(0);
						traiteProgressLabel.setText("");
						traiteProgressCount.setText("");
						traiteProgressTotal.setText("");
					} else {
						// Example: progress "40", number "2", totalRetelecharger 5 gives a bar at
						// 40 and the texts "2" and "/5". A missing or non-numeric progress extra
						// makes Integer.parseInt throw NumberFormatException.
						traiteProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("progress")));
						traiteProgressLabel.setText(intent.getStringExtra("label"));
						traiteProgressCount.setText(intent.getStringExtra("number"));
						traiteProgressTotal.setText("/" + ServiceRetelecharger.totalRetelecharger);
					}
				}
			}
		}
	};
	/**
	 * Purchase counterpart of telechargementReceiver. It uses the same status words and the same
	 * extras, and fills the second popup's views.
	 */
	public final BroadcastReceiver achatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("es.tempos21.sync.client.RetelechargerAchatReceiver")) {
				if (intent.getStringExtra("label").equals("finish")) {
					// The finish and noMemory branches both return the purchases page to the idle
					// layout and reset the download-all label to its base text.
					achatsPopup.dismiss();
					if (achatIntent == null) {
						stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
					} else {
						stopService(achatIntent);
					}
					try {
						achatsAdapter.unregisterDataSetObserver(achatsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					achatsProgressLayout.setVisibility(View.GONE);
					achatsCancelButton.setVisibility(View.GONE);
					achatsDownloadButton.setVisibility(View.VISIBLE);
					achatsAdapter.clearSelection();
					achatsDownloadAllButton.setVisibility(View.GONE);
					achatsSelectBar.setVisibility(View.GONE);
					achatsSelectAll.setChecked(false);
					achatsSelectAll.setTag(null);
					achatsAdapter.selectionMode = false;
					achatsAdapter.notifyDataSetChanged();
					achatsDownloadAllButton.setText(getString(2131755064));
					achatsDownloadActive = false;
				} else if (intent.getStringExtra("label").equals("noMemory")) {
					achatsPopup.dismiss();
					if (achatIntent == null) {
						stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
					} else {
						stopService(achatIntent);
					}
					try {
						achatsAdapter.unregisterDataSetObserver(achatsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtils.showAlertNoMemory(MonEmcActivity.this);
					achatsProgressLayout.setVisibility(View.GONE);
					achatsCancelButton.setVisibility(View.GONE);
					achatsDownloadButton.setVisibility(View.VISIBLE);
					achatsAdapter.clearSelection();
					achatsDownloadAllButton.setVisibility(View.GONE);
					achatsSelectBar.setVisibility(View.GONE);
					achatsSelectAll.setChecked(false);
					achatsSelectAll.setTag(null);
					achatsAdapter.selectionMode = false;
					achatsAdapter.notifyDataSetChanged();
					achatsDownloadAllButton.setText(getString(2131755064));
					achatsDownloadActive = false;
				} else if (!intent.getStringExtra("label").equals("error")) {
					if (intent.equals(null)) {
						achatProgressBar.setProgress(0);
						achatProgressLabel.setText("");
						achatProgressCount.setText("");
						achatProgressTotal.setText("");
					} else {
						achatProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("progress")));
						achatProgressLabel.setText(intent.getStringExtra("label"));
						achatProgressCount.setText(intent.getStringExtra("number"));
						achatProgressTotal.setText("/" + ServiceRetelechargerAchats.totalRetelecharger);
					}
				}
			}
		}
	};

	/**
	 * Message codes: 0 does nothing, 1 shows errorDialog, 2 shows alertBuilder, 10 builds the help
	 * popup, and 12 recomputes the downloads page. Every case reposts its work as a Runnable, so
	 * it runs in a later loop pass on the main thread.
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
						errorDialog.show();
					}
				});
				break;
			case 2:
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						alertBuilder.show();
					}
				});
				break;
			case 10:
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						// The share icon is disabled before the help popup opens. The code here
						// does not re-enable it; that is left to the dismiss listener.
						shareImage.setEnabled(false);
						try {
							LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// The popup fills the parent in both directions and is created
							// focusable. It is shown at the root layout's origin.
							View popupView = layoutInflater.inflate(2131492941, (ViewGroup) findViewById(2131296760));
							helpPopup = new AutoUpdatePopup(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT, true);
							View anchor = findViewById(2131296944);
							helpPopup.setAnimationStyle(2131820563);
							// Auto-update is turned off before the popup is shown. The other
							// popups in this class turn it back on from their dismiss listener.
							AppUtils.disableAutoUpdate(getApplicationContext());
							helpPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
							MonEmcDismissListener dismissListener = new MonEmcDismissListener(MonEmcActivity.this);
							// The popup is its own OnDismissListener and forwards to its
							// dismissListener field. This pairing is used for every
							// AutoUpdatePopup here, with the field set after showAtLocation.
							helpPopup.setOnDismissListener(helpPopup);
							helpPopup.dismissListener = dismissListener;
							ImageView title = (ImageView) popupView.findViewById(2131296817);
							ImageView back = (ImageView) popupView.findViewById(2131296818);
							ImageView close = (ImageView) popupView.findViewById(2131296819);
							TextView labelPopup = (TextView) popupView.findViewById(2131297369);
							((TextView) popupView.findViewById(2131297273)).setText("3.4.6");
							title.setBackgroundResource(2131165906);
							labelPopup.setText(getApplicationContext().getString(2131755189));
							// The switcher is given the popup's title, back, close and label
							// views. It receives three pages in order, each an ImageView whose
							// drawable is picked for the current language and centered in a
							// wrap-content LinearLayout.
							ViewGroup realViewSwitcher = new RealViewSwitcher(getApplicationContext(), title, back,
									close, labelPopup);

							ImageView image = new ImageView(getApplicationContext());
							image.setBackgroundResource(AppUtils.getHelpHomeDrawable(
									LanguageManager.getInstance().currentLanguage));
							image.setLeft(70);
							image.setRight(70);
							LinearLayout lin = new LinearLayout(getApplicationContext());
							lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							lin.setGravity(Gravity.CENTER);
							lin.addView(image);

							ImageView image2 = new ImageView(getApplicationContext());
							image2.setBackgroundResource(AppUtils.getHelpNavigateDrawable(
									LanguageManager.getInstance().currentLanguage));
							image2.setLeft(70);
							image2.setRight(70);
							LinearLayout lin2 = new LinearLayout(getApplicationContext());
							lin2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							lin2.setGravity(Gravity.CENTER);
							lin2.addView(image2);

							ImageView image3 = new ImageView(getApplicationContext());
							image3.setBackgroundResource(AppUtils.getHelpSearchDrawable(
									LanguageManager.getInstance().currentLanguage));
							image3.setLeft(70);
							image3.setRight(70);
							LinearLayout lin3 = new LinearLayout(getApplicationContext());
							lin3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							lin3.setGravity(Gravity.CENTER);
							lin3.addView(image3);

							realViewSwitcher.addView(lin);
							realViewSwitcher.addView(lin2);
							realViewSwitcher.addView(lin3);

							// The switcher goes into the frame inside the popup. The finish
							// button's listener gets this activity, so it can act on the popup.
							FrameLayout frameHelp = (FrameLayout) popupView.findViewById(2131296407);
							frameHelp.addView(realViewSwitcher);
							Button finButton = (Button) popupView.findViewById(2131296500);
							finButton.setOnClickListener(new MonEmcPopupClickListener(MonEmcActivity.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case 12:
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						// Handled on the UI thread after the downloads adapter signals a change.
						// First selection mode is turned off, then one of three layouts is chosen
						// from the adapter's state.
						try {
							telechargementsSelectAll.setChecked(false);
							telechargementsAdapter.selectionMode = false;
							telechargementsAdapter.notifyDataSetChanged();

							telechargementsAdapter.notifyDataSetChanged();

							// First case: the adapter reports no entries and no download service
							// is running. The whole downloads layout is hidden with the no-entries
							// text, and the selection controls and observer are removed.
							if (telechargementsAdapter.hasNoEntries() & !ServiceRetelecharger.isRunning) {
								telechargerButton.setEnabled(false);
								AppUtils.hide_keyboard_from(getApplicationContext(), telechargementsLayout);
								telechargementsList.setVisibility(View.GONE);
								emptyTelechargementsText.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setText(getString(2131755563));
								telechargementsLayout.setVisibility(View.GONE);

								cancelSelectionButton.setVisibility(View.GONE);
								telechargerButton.setVisibility(View.VISIBLE);
								downloadSelectionButton.setVisibility(View.GONE);
								telechargementsSelectBar.setVisibility(View.GONE);
								deleteSelectionButton.setVisibility(View.GONE);

								try {
									telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (telechargementsAdapter.getCount() == 0) {
								telechargementsList.setVisibility(View.GONE);
								emptyTelechargementsText.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setText(getString(2131755054));

								// Deactivate download button
								if (!ServiceRetelecharger.isRunning) {
									if (telechargerButton != null)
										telechargerButton.setEnabled(false);

									cancelSelectionButton.setVisibility(View.GONE);
									telechargerButton.setVisibility(View.VISIBLE);
									downloadSelectionButton.setVisibility(View.GONE);
									telechargementsSelectBar.setVisibility(View.GONE);
									deleteSelectionButton.setVisibility(View.GONE);
									try {
										telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (telechargementsAdapter.getCount() != 0) {
								telechargerButton.setEnabled(true);
								telechargementsList.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setVisibility(View.GONE);

								// A visible cancel button means the user was in selection mode, so
								// selectionMode, cleared at the top of this runnable, is switched
								// back on.
								if (cancelSelectionButton.isShown()) {
									telechargementsAdapter.selectionMode = true;
									telechargementsAdapter.notifyDataSetChanged();
								}
							}

							// The labels go back to their base text without a count. The observer
							// rewrites them on its next change.
							deleteSelectionButton.setText(getString(2131755559));
							downloadSelectionButton.setText(getString(2131755064));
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
	 * Static accessors and, further down, static setters take the activity explicitly. They hand
	 * out the field's own list object, not a copy.
	 */
	public static ArrayList getTraites(MonEmcActivity activity) {
		return activity.traites;
	}

	public static ArrayList getProductCodes(MonEmcActivity activity) {
		return activity.productCodes;
	}

	public static ArrayList getFavorisArticles(MonEmcActivity activity) {
		return activity.favorisArticles;
	}

	public static List getFavoris(MonEmcActivity activity) {
		return activity.favoris;
	}

	public static ArrayList getTelechargementCodes(MonEmcActivity activity) {
		return activity.telechargementCodes;
	}

	public static ArrayList getAchatsArticles(MonEmcActivity activity) {
		return activity.achatsArticles;
	}

	public static List getAchats(MonEmcActivity activity) {
		return activity.achats;
	}

	/**
	 * Returns the static field, creating it with the no-argument constructor when it is null.
	 */
	public static MonEmcActivity getInstance() {
		if (instance == null) {
			instance = new MonEmcActivity();
		}
		return instance;
	}

	public static ArrayList getNotesArticles(MonEmcActivity activity) {
		return activity.notesArticles;
	}

	public static List getNotes(MonEmcActivity activity) {
		return activity.notes;
	}

	/**
	 * Slides a view in from one full parent width to the right over 500 ms, accelerating. It is
	 * used as the flipper's in-animation.
	 */
	public static Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static List getTelechargements(MonEmcActivity activity) {
		return activity.telechargements;
	}

	public static ArrayList getPositions(MonEmcActivity activity) {
		return activity.positions;
	}

	public static ArrayList getTelechargementsArticles(MonEmcActivity activity) {
		return activity.telechargementsArticles;
	}

	/**
	 * Mirror of inFromRightAnimation: the outgoing page slides one full parent width to the left
	 * over 500 ms, so page changes scroll leftwards.
	 */
	public static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageManager.getInstance().applyLocale(newBase, LanguageManager.getInstance()
				.languageFromCode(PreferenceStore.getInstance().getString(newBase, "language"))));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppData.getInstance().setAppLocale(this, LanguageManager.getInstance()
				.languageFromCode(PreferenceStore.getInstance().getString(this, "language")).code);

		setContentView(2131492962);
		TraiteDownloader.getInstance().setup(this);

		// The connection check runs only for a known last user and only when the launching intent
		// lacks "wsdisplay". The extra is then removed, so later reads of the same intent no
		// longer skip the check.
		if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("")
				&& getIntent().getStringExtra("wsdisplay") == null) {
			new ConnexionCheck(getApplicationContext(), MonEmcActivity.this, getIntent(), null, "", null,
					messageHandler, false).checkConnexion();
		}

		if (getIntent().getStringExtra("wsdisplay") != null) {
			getIntent().removeExtra("wsdisplay");
		}
		// The view hidden right after this is shown again on the traites page only when the user
		// has product codes.
		downloadFreeButton = (Button) findViewById(2131296508);
		findViewById(2131296730).setVisibility(View.GONE);

		TraiteDownloader.getInstance().showDownloadingState();

		rootLayout = (ConstraintLayout) findViewById(2131296944);
		AuthHelper.getInstance().attachKeyboardHider(rootLayout, getApplicationContext());

		downloadFreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TraiteDownloader.getInstance().startDownload((Traite) null);
			}
		});

		// Download progress popups
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same layout is inflated twice to get two independent popups. Both contain the same
		// view ids, so lookups must go through popupView1 or popupView2 rather than the activity.
		final View popupView1 = layoutInflater.inflate(2131493028, (ViewGroup) findViewById(2131297252));
		final View popupView2 = layoutInflater.inflate(2131493028, (ViewGroup) findViewById(2131297252));
		// Starts true and is set to false by the free-article scan further down as soon as one
		// active free article has no download record.
		boolean allDownloaded = true;
		telechargementsPopup = new AutoUpdatePopup(popupView1,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		achatsPopup = new AutoUpdatePopup(popupView2,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);

		telechargementsPopup.setAnimationStyle(2131820563);
		achatsPopup.setAnimationStyle(2131820563);

		traiteProgressBar = (ProgressBar) popupView1.findViewById(2131297072);
		traiteProgressLabel = (TextView) popupView1.findViewById(2131297263);
		// The maximum of 100 matches the receivers, which write the "progress" extra straight into
		// the bar as a percentage.
		traiteProgressBar.setMax(100);
		traiteProgressBar.setIndeterminate(false);
		traiteProgressCount = (TextView) popupView1.findViewById(2131296618);
		traiteProgressTotal = (TextView) popupView1.findViewById(2131297332);

		achatProgressBar = (ProgressBar) popupView2.findViewById(2131297072);
		achatProgressLabel = (TextView) popupView2.findViewById(2131297263);
		achatProgressBar.setMax(100);
		achatProgressBar.setIndeterminate(false);
		achatProgressCount = (TextView) popupView2.findViewById(2131296618);
		achatProgressTotal = (TextView) popupView2.findViewById(2131297332);

		// When tapped, the login text starts the single sign-on flow. onResume shows it only while
		// disconnected.
		loginTextView = (RegularNexusTextViewCustom) findViewById(2131296517);
		loginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AuthHelper.ssoLogin(MonEmcActivity.this);
			}
		});
		((Button) popupView1.findViewById(2131296459)).setOnClickListener(new View.OnClickListener() {

			// Cancel inside the downloads popup marks the run cancelled, resets the whole
			// selection UI, detaches the observer and stops the service with the stored intent, or
			// with a fresh one when none is stored.
			@Override
			public void onClick(View v) {
				telechargementsPopup.dismiss();
				traitesCancelled = true;
				telechargementsProgressLayout.setVisibility(View.GONE);
				cancelSelectionButton.setVisibility(View.GONE);
				telechargerButton.setVisibility(View.VISIBLE);
				downloadSelectionButton.setVisibility(View.GONE);
				telechargementsSelectBar.setVisibility(View.GONE);
				telechargementsSelectAll.setChecked(false);
				deleteSelectionButton.setVisibility(View.GONE);
				telechargementsAdapter.selectionMode = false;
				telechargementsAdapter.notifyDataSetChanged();
				telechargementsSelectAll.setTag(null);
				telechargementsAdapter.clearSelection();

				try {
					telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}

				deleteSelectionButton.setText(getString(2131755559));
				downloadSelectionButton.setText(getString(2131755064));
				traitesDownloadActive = false;
				if (telechargementIntent == null) {
					stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
				} else {
					stopService(telechargementIntent);
				}
			}
		});

		((Button) popupView2.findViewById(2131296459)).setOnClickListener(new View.OnClickListener() {

			// Purchases counterpart of the popup cancel: it sets achatsCancelled, returns the page
			// to idle and stops ServiceRetelechargerAchats.
			@Override
			public void onClick(View v) {
				achatsPopup.dismiss();
				achatsCancelled = true;
				achatsProgressLayout.setVisibility(View.GONE);
				achatsCancelButton.setVisibility(View.GONE);
				achatsDownloadButton.setVisibility(View.VISIBLE);
				achatsDownloadAllButton.setVisibility(View.GONE);
				achatsSelectBar.setVisibility(View.GONE);
				achatsSelectAll.setChecked(false);
				achatsSelectAll.setTag(null);
				achatsAdapter.selectionMode = false;
				achatsAdapter.notifyDataSetChanged();
				achatsAdapter.clearSelection();

				try {
					achatsAdapter.unregisterDataSetObserver(achatsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}

				achatsDownloadAllButton.setText(getString(2131755064));
				achatsDownloadActive = false;
				if (achatIntent == null) {
					stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
				} else {
					stopService(achatIntent);
				}
			}
		});

		telechargerButton = (Button) findViewById(2131296477);
		cancelSelectionButton = (Button) findViewById(2131296462);
		deleteSelectionButton = (Button) findViewById(2131296504);
		downloadSelectionButton = (Button) findViewById(2131296499);
		traitesEditButton = (Button) findViewById(2131296506);
		telechargementsProgressLayout = (RelativeLayout) findViewById(2131297016);

		achatsDownloadButton = (Button) findViewById(2131296476);
		achatsCancelButton = (Button) findViewById(2131296461);
		achatsDownloadAllButton = (Button) findViewById(2131296498);
		achatsEditButton = (Button) findViewById(2131296505);
		achatsProgressLayout = (RelativeLayout) findViewById(2131297017);

		// Shows the running purchases download
		achatsEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					achatsAdapter.registerDataSetObserver(achatsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}

				View contentPanel = findViewById(2131296944);
				AppUtils.disableAutoUpdate(getApplicationContext());
				achatsPopup.showAtLocation(contentPanel, Gravity.NO_GRAVITY, 0, 0);
				AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
					@Override
					public void onDismiss() {
						AppUtils.enableAutoUpdate(getApplicationContext());
					}
				};
				achatsPopup.setOnDismissListener(achatsPopup);
				achatsPopup.dismissListener = dismissListener;
			}
		});

		// Enters purchase selection mode. Download-all starts disabled and is enabled by
		// achatsObserver once something is selected. The observer is attached after
		// notifyDataSetChanged, so this first refresh does not reach it.
		achatsDownloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				achatsCancelButton.setVisibility(View.VISIBLE);
				achatsDownloadButton.setVisibility(View.GONE);
				achatsDownloadAllButton.setVisibility(View.VISIBLE);
				achatsSelectBar.setVisibility(View.VISIBLE);

				achatsDownloadAllButton.setEnabled(false);
				achatsAdapter.selectionMode = true;
				achatsAdapter.notifyDataSetChanged();
				try {
					achatsAdapter.registerDataSetObserver(achatsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Leaves purchase selection mode. The download button is shown again only when purchases
		// exist and the purchase service's pending total is 0; otherwise it stays hidden.
		achatsCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				achatsCancelButton.setVisibility(View.GONE);
				achatsDownloadButton.setVisibility(View.GONE);
				achatsDownloadAllButton.setVisibility(View.GONE);
				achatsSelectBar.setVisibility(View.GONE);
				achatsSelectAll.setChecked(false);
				achatsSelectAll.setTag(null);
				if (achatsAdapter != null) {
					achatsAdapter.selectionMode = false;
					achatsAdapter.notifyDataSetChanged();
					achatsAdapter.clearSelection();
					try {
						achatsAdapter.unregisterDataSetObserver(achatsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (achatsAdapter.getCount() != 0 && ServiceRetelechargerAchats.totalRetelecharger == 0) {
						achatsDownloadButton.setVisibility(View.VISIBLE);
					}
				}
				achatsDownloadAllButton.setText(getString(2131755064));
				achatsDownloadActive = false;
				achatsCancelled = false;
			}
		});

		// Three gates, checked in order: when AppUtils.isTelechargeAllTraite is true only an
		// information alert is shown; when no article download is current and neither service runs
		// the selection is processed; otherwise a busy alert is shown.
		achatsDownloadAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("StringFormatInvalid")
			public void onClick(View v) {
				if (AppUtils.isTelechargeAllTraite(MonEmcActivity.this)) {
					final AlertDialog alert = new AlertDialog.Builder(MonEmcActivity.this).create();
					alert.setTitle(null);
					alert.setMessage(getString(2131755235));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131755107),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert.dismiss();
								}
							});
					alert.show();
				} else if (AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning
						&& !ServiceRetelechargerAchats.isRunning) {
					// While a whole traite is downloading, the alert names it, using
					// traiteCourant.libelle as the format argument.
					if (AppUtils.TelechargerTraite) {
						AppUtils.showAlertNoConnexion(MonEmcActivity.this, "",
								String.format(getString(2131755411), AppUtils.traiteCourant.libelle));
					} else {
						achatProgressBar.setProgress(0);
						achatProgressLabel.setText("");
						achatProgressCount.setText("");
						achatProgressTotal.setText("");

						// The number of selected rows picks the dialog: 0 gives an information
						// message, 1 gives the singular confirmation, and more give a message
						// built as prefix + " " + count + " " + suffix.
						if (achatsAdapter.getSelectedPositions().isEmpty()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
							builder.setTitle(getString(2131755392));
							builder.setMessage(getString(2131755158));
							builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.show();
						} else if (achatsAdapter.getSelectedPositions().size() == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
							builder.setTitle(getString(2131755399));
							builder.setMessage(getString(2131755318));
							builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Nothing starts without a connection. The service's static
									// context, activity and alert are assigned before
									// startService, so they are in place before the service
									// begins.
									if (AppUtils.checkInternetConnection(MonEmcActivity.this)) {
										ServiceRetelechargerAchats.context = getApplicationContext();
										ServiceRetelechargerAchats.activite = MonEmcActivity.this;
										ServiceRetelechargerAchats.alert = new AlertDialog.Builder(MonEmcActivity.this).create();
										achatIntent = new Intent(getApplicationContext(), ServiceRetelechargerAchats.class);
										startService(achatIntent);
										View contentPanel = findViewById(2131296944);
										achatProgressBar.setProgress(0);
										achatProgressLabel.setText("");
										achatProgressCount.setText("");
										achatProgressTotal.setText("");
										AppUtils.disableAutoUpdate(getApplicationContext());
										achatsPopup.showAtLocation(contentPanel, Gravity.NO_GRAVITY, 0, 0);
										AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
											@Override
											public void onDismiss() {
												AppUtils.enableAutoUpdate(getApplicationContext());
											}
										};
										achatsPopup.setOnDismissListener(achatsPopup);
										achatsPopup.dismissListener = dismissListener;
										// The selection is not cleared here, so the observer fired
										// by this refresh rebuilds
										// AppUtils.pathRetelechargerAchats from the same rows.
										achatsAdapter.selectionMode = false;
										achatsAdapter.notifyDataSetChanged();
										// The progress layout stays visible for the run. onResume
										// keeps showing it while
										// ServiceRetelechargerAchats.totalRetelecharger is
										// non-zero.
										achatsProgressLayout.setVisibility(View.VISIBLE);
										achatsCancelButton.setVisibility(View.GONE);
										achatsDownloadAllButton.setVisibility(View.GONE);
										achatsSelectBar.setVisibility(View.GONE);
										achatsSelectAll.setChecked(false);
										achatsDownloadButton.setVisibility(View.GONE);
										achatsCancelled = false;
									} else {
										AppUtils.showAlertNoConnexion(MonEmcActivity.this);
									}
								}
							});
							builder.show();
						} else {
							// The confirm action here is the same as in the single-item dialog;
							// only the title and the counted message differ.
							AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
							builder.setTitle(getString(2131755398));
							builder.setMessage(getString(2131755316) + " " + achatsAdapter.getSelectedPositions().size()
									+ " " + getString(2131755317));
							builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AppUtils.checkInternetConnection(MonEmcActivity.this)) {
										ServiceRetelechargerAchats.context = getApplicationContext();
										ServiceRetelechargerAchats.activite = MonEmcActivity.this;
										ServiceRetelechargerAchats.alert = new AlertDialog.Builder(MonEmcActivity.this).create();
										achatIntent = new Intent(getApplicationContext(), ServiceRetelechargerAchats.class);
										startService(achatIntent);
										View contentPanel = findViewById(2131296944);
										achatProgressBar.setProgress(0);
										achatProgressLabel.setText("");
										achatProgressCount.setText("");
										achatProgressTotal.setText("");
										AppUtils.disableAutoUpdate(getApplicationContext());
										achatsPopup.showAtLocation(contentPanel, Gravity.NO_GRAVITY, 0, 0);
										AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
											@Override
											public void onDismiss() {
												AppUtils.enableAutoUpdate(getApplicationContext());
											}
										};
										achatsPopup.setOnDismissListener(achatsPopup);
										achatsPopup.dismissListener = dismissListener;
										achatsAdapter.selectionMode = false;
										achatsAdapter.notifyDataSetChanged();
										achatsProgressLayout.setVisibility(View.VISIBLE);
										achatsCancelButton.setVisibility(View.GONE);
										achatsDownloadAllButton.setVisibility(View.GONE);
										achatsSelectBar.setVisibility(View.GONE);
										achatsSelectAll.setChecked(false);
										achatsDownloadButton.setVisibility(View.GONE);
										achatsCancelled = false;
									} else {
										AppUtils.showAlertNoConnexion(MonEmcActivity.this);
									}
								}
							});
							builder.show();
						}
					}
				} else {
					final AlertDialog alert = new AlertDialog.Builder(MonEmcActivity.this).create();
					alert.setTitle(null);
					alert.setMessage(getString(2131755241));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131755107),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert.dismiss();
								}
							});
					alert.show();
				}
			}
		});

		// Shows the running downloads
		traitesEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				try {
					telechargementsAdapter.registerDataSetObserver(telechargementsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}

				View contentPanel = findViewById(2131296944);
				AppUtils.disableAutoUpdate(getApplicationContext());
				telechargementsPopup.showAtLocation(contentPanel, Gravity.NO_GRAVITY, 0, 0);
				AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
					@Override
					public void onDismiss() {
						AppUtils.enableAutoUpdate(getApplicationContext());
					}
				};
				telechargementsPopup.setOnDismissListener(telechargementsPopup);
				telechargementsPopup.dismissListener = dismissListener;
			}
		});

		// Enters the selection mode
		telechargerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				telechargementsAdapter.deleting = false;

				cancelSelectionButton.setVisibility(View.VISIBLE);
				telechargerButton.setVisibility(View.GONE);
				downloadSelectionButton.setVisibility(View.VISIBLE);
				telechargementsSelectBar.setVisibility(View.VISIBLE);
				deleteSelectionButton.setVisibility(View.VISIBLE);
				downloadSelectionButton.setEnabled(false);
				// Both action buttons start disabled, with the disabled background color, until
				// the observer counts at least one checked row.
				downloadSelectionButton.setBackgroundColor(getResources().getColor(2131034147));
				deleteSelectionButton.setEnabled(false);
				telechargementsAdapter.selectionMode = true;
				telechargementsAdapter.notifyDataSetChanged();
				try {
					telechargementsAdapter.registerDataSetObserver(telechargementsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Leaves download selection mode. The null check is needed because the adapter exists only
		// after a loader has run.
		cancelSelectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				cancelSelectionButton.setVisibility(View.GONE);
				telechargementsProgressLayout.setVisibility(View.GONE);
				telechargerButton.setVisibility(View.VISIBLE);
				downloadSelectionButton.setVisibility(View.GONE);
				telechargementsSelectBar.setVisibility(View.GONE);
				telechargementsSelectAll.setChecked(false);
				deleteSelectionButton.setVisibility(View.GONE);
				if (telechargementsAdapter != null) {
					telechargementsAdapter.selectionMode = false;
					telechargementsAdapter.notifyDataSetChanged();
					telechargementsSelectAll.setTag(null);
					telechargementsAdapter.clearSelection();

					try {
						telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The download button is enabled only when entries exist and no re-download is
					// pending, and disabled when no row is visible. Example: entries present but
					// totalRetelecharger 3 leaves its enabled state as it was.
					if (!telechargementsAdapter.hasNoEntries() && ServiceRetelecharger.totalRetelecharger == 0) {
						telechargerButton.setEnabled(true);
					} else if (telechargementsAdapter.getCount() == 0) {
						telechargerButton.setEnabled(false);
					}
				}
				deleteSelectionButton.setText(getString(2131755559));
				downloadSelectionButton.setText(getString(2131755064));
				traitesDownloadActive = false;
				traitesCancelled = false;
			}
		});

		// Delete asks for confirmation through the same three dialog shapes as download; the
		// singular and plural confirmations run identical actions.
		deleteSelectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				if (telechargementsAdapter.getCheckedPositions().isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
					builder.setTitle(getString(2131755393));
					builder.setMessage(getString(2131755159));
					builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.show();
				} else if (telechargementsAdapter.getCheckedPositions().size() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
					builder.setTitle(getString(2131755401));
					builder.setMessage(getString(2131755322));
					builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The checked positions and the adapter's visibleEntries list are
							// captured as references before removeSelected runs. The background
							// task later reads them to find each title.
							final List<Integer> checkedPositions = telechargementsAdapter.getCheckedPositions();
							final List<Entry> telListCopy = telechargementsAdapter.visibleEntries;
							// deleting = true keeps the observer from replacing
							// AppUtils.pathRetelecharger while rows are removed and refreshed.
							telechargementsAdapter.deleting = true;
							telechargementsAdapter.removeSelected(checkedPositions);
							telechargerButton.setEnabled(false);
							telechargementsAdapter.notifyDataSetChanged();

							// The same three layouts as message 12, except that the download
							// button is enabled again only when no re-download is pending.
							if (telechargementsAdapter.hasNoEntries()) {
								AppUtils.hide_keyboard_from(getApplicationContext(), telechargementsLayout);
								telechargementsList.setVisibility(View.GONE);
								emptyTelechargementsText.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setText(getString(2131755563));
								telechargementsLayout.setVisibility(View.GONE);
							} else if (telechargementsAdapter.getCount() == 0) {
								telechargementsList.setVisibility(View.GONE);
								emptyTelechargementsText.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setText(getString(2131755054));
							} else if (ServiceRetelecharger.totalRetelecharger == 0) {
								telechargerButton.setEnabled(true);
							}
							cancelSelectionButton.setVisibility(View.GONE);
							telechargerButton.setVisibility(View.VISIBLE);
							downloadSelectionButton.setVisibility(View.GONE);
							telechargementsSelectBar.setVisibility(View.GONE);
							telechargementsSelectAll.setChecked(false);
							deleteSelectionButton.setVisibility(View.GONE);
							telechargementsAdapter.selectionMode = false;
							telechargementsAdapter.notifyDataSetChanged();

							try {
								telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							deleteSelectionButton.setText(getString(2131755559));
							downloadSelectionButton.setText(getString(2131755064));
							traitesDownloadActive = false;

							// Database rows and files are removed off the UI thread. The
							// DownloadDao is opened and closed inside the task.
							new AsyncTask<Void, Void, Void>() {

								@Override
								public Void doInBackground(Void... params) {
									Context context = getApplicationContext();
									DownloadDao daoDownloadTask = new DownloadDao(context);
									daoDownloadTask.open();

									try {
										for (int i = 0; i < checkedPositions.size(); i++) {
											String title = telListCopy.get(checkedPositions.get(i)).title;
											daoDownloadTask.deleteByArticle(title);
											try {
												// Each file is looked up in the free-article folder
												// for the current language, as
												// pathData()/EMCArticleGratuit_<language>/<title>,
												// so the language at delete time chooses the folder.
												File file = new File(AppUtils.pathData() + "/EMCArticleGratuit_"
														+ LanguageManager.getInstance().currentLanguage + "/" + title);
												ObbFileCopier.delete(file);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									} catch (IndexOutOfBoundsException e) {
									}

									daoDownloadTask.close();
									return null;
								}

							}.execute();
						}
					});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
					builder.setTitle(getString(2131755400));
					builder.setMessage(getString(2131755319) + " " + telechargementsAdapter.getCheckedPositions().size()
							+ " " + getString(2131755320));
					builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Same action as the single-item confirmation: the rows are removed
							// from the adapter at once, then the records and files are deleted in
							// the background.
							final List<Integer> checkedPositions = telechargementsAdapter.getCheckedPositions();
							final List<Entry> telListCopy = telechargementsAdapter.visibleEntries;
							telechargementsAdapter.deleting = true;
							telechargementsAdapter.removeSelected(checkedPositions);
							telechargerButton.setEnabled(false);
							telechargementsAdapter.notifyDataSetChanged();

							if (telechargementsAdapter.hasNoEntries()) {
								AppUtils.hide_keyboard_from(getApplicationContext(), telechargementsLayout);
								telechargementsList.setVisibility(View.GONE);
								emptyTelechargementsText.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setText(getString(2131755563));
								telechargementsLayout.setVisibility(View.GONE);
							} else if (telechargementsAdapter.getCount() == 0) {
								telechargementsList.setVisibility(View.GONE);
								emptyTelechargementsText.setVisibility(View.VISIBLE);
								emptyTelechargementsText.setText(getString(2131755054));
							} else if (ServiceRetelecharger.totalRetelecharger == 0) {
								telechargerButton.setEnabled(true);
							}
							cancelSelectionButton.setVisibility(View.GONE);
							telechargerButton.setVisibility(View.VISIBLE);
							downloadSelectionButton.setVisibility(View.GONE);
							telechargementsSelectBar.setVisibility(View.GONE);
							telechargementsSelectAll.setChecked(false);
							deleteSelectionButton.setVisibility(View.GONE);
							telechargementsAdapter.selectionMode = false;
							telechargementsAdapter.notifyDataSetChanged();

							try {
								telechargementsAdapter.unregisterDataSetObserver(telechargementsObserver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							deleteSelectionButton.setText(getString(2131755559));
							downloadSelectionButton.setText(getString(2131755064));
							traitesDownloadActive = false;

							new AsyncTask<Void, Void, Void>() {

								@Override
								public Void doInBackground(Void... params) {
									Context context = getApplicationContext();
									DownloadDao daoDownloadTask = new DownloadDao(context);
									daoDownloadTask.open();

									try {
										for (int i = 0; i < checkedPositions.size(); i++) {
											String title = telListCopy.get(checkedPositions.get(i)).title;
											daoDownloadTask.deleteByArticle(title);
											try {
												File file = new File(AppUtils.pathData() + "/EMCArticleGratuit_"
														+ LanguageManager.getInstance().currentLanguage + "/" + title);
												ObbFileCopier.delete(file);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									} catch (IndexOutOfBoundsException e) {
									}

									daoDownloadTask.close();
									return null;
								}

							}.execute();
						}
					});
					builder.show();
				}
			}
		});

		// Download-selection counterpart of the purchases download-all button. It uses the same
		// three gates and the same dialogs, but feeds ServiceRetelecharger and the first popup.
		downloadSelectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				if (AppUtils.isTelechargeAllTraite(MonEmcActivity.this)) {
					final AlertDialog alert = new AlertDialog.Builder(MonEmcActivity.this).create();
					alert.setTitle(null);
					alert.setMessage(getString(2131755235));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131755107),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert.dismiss();
								}
							});
					alert.show();
				} else if (AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning
						&& !ServiceRetelechargerAchats.isRunning) {
					if (AppUtils.TelechargerTraite) {
						AppUtils.showAlertNoConnexion(MonEmcActivity.this, "",
								String.format(getString(2131755411), AppUtils.traiteCourant.libelle));
					} else {
						traiteProgressBar.setProgress(0);
						traiteProgressLabel.setText("");
						traiteProgressCount.setText("");
						traiteProgressTotal.setText("");

						if (telechargementsAdapter.getCheckedPositions().isEmpty()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
							builder.setTitle(getString(2131755392));
							builder.setMessage(getString(2131755158));
							builder.setNeutralButton(getString(2131755544), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.show();
						} else if (telechargementsAdapter.getCheckedPositions().size() == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
							builder.setTitle(getString(2131755399));
							builder.setMessage(getString(2131755318));
							builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Without a connection only the no-connection alert appears
									// and selection mode stays on. With one, the service starts
									// and the selection controls give way to the progress layout.
									if (AppUtils.checkInternetConnection(MonEmcActivity.this)) {
										ServiceRetelecharger.context = getApplicationContext();
										ServiceRetelecharger.activite = MonEmcActivity.this;
										ServiceRetelecharger.alert = new AlertDialog.Builder(MonEmcActivity.this).create();
										telechargementIntent = new Intent(getApplicationContext(), ServiceRetelecharger.class);
										startService(telechargementIntent);
										View contentPanel = findViewById(2131296944);
										traiteProgressBar.setProgress(0);
										traiteProgressLabel.setText("");
										traiteProgressCount.setText("");
										traiteProgressTotal.setText("");
										// Selection mode is switched off but the checked rows are
										// kept, so the observer's refresh publishes the same
										// titles again.
										telechargementsAdapter.selectionMode = false;
										telechargementsAdapter.notifyDataSetChanged();
										AppUtils.disableAutoUpdate(getApplicationContext());
										telechargementsPopup.showAtLocation(contentPanel, Gravity.NO_GRAVITY, 0, 0);
										AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
											@Override
											public void onDismiss() {
												AppUtils.enableAutoUpdate(getApplicationContext());
											}
										};
										telechargementsPopup.setOnDismissListener(telechargementsPopup);
										telechargementsPopup.dismissListener = dismissListener;
										telechargementsProgressLayout.setVisibility(View.VISIBLE);
										cancelSelectionButton.setVisibility(View.GONE);
										downloadSelectionButton.setVisibility(View.GONE);
										telechargementsSelectBar.setVisibility(View.GONE);
										telechargementsSelectAll.setChecked(false);
										deleteSelectionButton.setVisibility(View.GONE);
										// The download button stays hidden for the whole run. The
										// receivers show it again on finish or noMemory, and so
										// does the popup Cancel.
										telechargerButton.setVisibility(View.GONE);
										traitesCancelled = false;
									} else {
										AppUtils.showAlertNoConnexion(MonEmcActivity.this);
									}
								}
							});
							builder.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(MonEmcActivity.this);
							builder.setTitle(getString(2131755398));
							builder.setMessage(getString(2131755316) + " " + telechargementsAdapter.getCheckedPositions().size()
									+ " " + getString(2131755317));
							builder.setNegativeButton(getString(2131755169), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.setPositiveButton(getString(2131755170), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AppUtils.checkInternetConnection(MonEmcActivity.this)) {
										ServiceRetelecharger.context = getApplicationContext();
										ServiceRetelecharger.activite = MonEmcActivity.this;
										ServiceRetelecharger.alert = new AlertDialog.Builder(MonEmcActivity.this).create();
										telechargementIntent = new Intent(getApplicationContext(), ServiceRetelecharger.class);
										startService(telechargementIntent);
										View contentPanel = findViewById(2131296944);
										traiteProgressBar.setProgress(0);
										traiteProgressLabel.setText("");
										traiteProgressCount.setText("");
										traiteProgressTotal.setText("");
										AppUtils.disableAutoUpdate(getApplicationContext());
										telechargementsPopup.showAtLocation(contentPanel, Gravity.NO_GRAVITY, 0, 0);
										AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
											@Override
											public void onDismiss() {
												AppUtils.enableAutoUpdate(getApplicationContext());
											}
										};
										telechargementsPopup.setOnDismissListener(telechargementsPopup);
										telechargementsPopup.dismissListener = dismissListener;
										telechargementsAdapter.selectionMode = false;
										telechargementsAdapter.notifyDataSetChanged();
										telechargementsProgressLayout.setVisibility(View.VISIBLE);
										cancelSelectionButton.setVisibility(View.GONE);
										downloadSelectionButton.setVisibility(View.GONE);
										telechargementsSelectBar.setVisibility(View.GONE);
										telechargementsSelectAll.setChecked(false);
										deleteSelectionButton.setVisibility(View.GONE);
										telechargerButton.setVisibility(View.GONE);
										traitesCancelled = false;
									} else {
										AppUtils.showAlertNoConnexion(MonEmcActivity.this);
									}
								}
							});
							builder.show();
						}
					}
				} else {
					final AlertDialog alert = new AlertDialog.Builder(MonEmcActivity.this).create();
					alert.setTitle(null);
					alert.setMessage(getString(2131755241));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131755107),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert.dismiss();
								}
							});
					alert.show();
				}
			}
		});

		favorisList = (ListView) findViewById(2131296900);
		emptyAchatsText = (TextView) findViewById(2131297357);
		emptyNotesText = (TextView) findViewById(2131297379);
		suppTelechargementsText = (TextView) findViewById(2131297365);
		emptyTraitesText = (TextView) findViewById(2131297356);
		emptyTelechargementsText = (TextView) findViewById(2131297384);
		telechargementsLayout = (RelativeLayout) findViewById(2131296305);
		searchEditText = (EditText) findViewById(2131297089);
		clearSearchButton = (Button) findViewById(2131296568);

		// Clearing the text also fires the TextWatcher with an empty string, which resets the
		// downloads filter.
		clearSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				v.setVisibility(View.INVISIBLE);
			}
		});

		// afterTextChanged runs after onTextChanged for each edit and has the final say. Example:
		// deleting one letter from "abc" gives count 0, so onTextChanged hides the clear button;
		// afterTextChanged then sees length 2 and shows it again.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearSearchButton.setVisibility(View.VISIBLE);
					searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					clearSearchButton.setVisibility(View.INVISIBLE);
					searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
							getResources().getDrawable(2131165953), null);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count > 0) {
					clearSearchButton.setVisibility(View.VISIBLE);
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					clearSearchButton.setVisibility(View.INVISIBLE);
					searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
							getResources().getDrawable(2131165953), null);
				}
				// Each edit filters the downloads adapter by the whole current text, once a loader
				// has created that adapter.
				if (telechargementsAdapter != null && s != null) {
					telechargementsAdapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		achatsList = (ListView) findViewById(2131296899);
		achatsSelectBar = findViewById(2131296755);
		achatsSelectBar.setVisibility(View.GONE);
		achatsSelectAll = (CheckBox) achatsSelectBar.findViewById(2131296552);
		achatsSelectAll.setChecked(false);
		// Checking selects every row. A user uncheck, with a null tag, clears them all. An uncheck
		// made by the observer, with the tag "silent", keeps the remaining selection. Example: 4
		// of 4 selected and one row unticked leaves 3 selected.
		achatsSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					achatsAdapter.selectAll();
				} else if (achatsSelectAll.getTag() == null) {
					achatsAdapter.clearSelection();
				}
				achatsSelectAll.setTag(null);
			}
		});
		contentFlipper = (ViewFlipper) findViewById(2131296408);
		final EditText authorRefTextBox = (EditText) findViewById(2131296927);
		final EditText authorRefClTextBox = (EditText) findViewById(2131297028);
		final EditText authorRefFreeSearchTextBox = (EditText) findViewById(2131297111);

		// The dialog is created before the checker and the login manager, which both hold on to it
		// and show it through messageHandler.
		errorDialog = new AlertDialog.Builder(MonEmcActivity.this).create();

		final ConnexionChecker connexionChecker = new ConnexionChecker(getApplicationContext(), errorDialog, null,
				MonEmcActivity.this, getIntent(), null, "", null, this.messageHandler);

		((Button) findViewById(2131297417)).setOnClickListener(new View.OnClickListener() {

			// Validates and submits the three reference fields together, read at the moment of the
			// tap.
			@Override
			public void onClick(View v) {
				connexionChecker.validateAndConnect(authorRefTextBox.getText().toString(),
						authorRefClTextBox.getText().toString(),
						authorRefFreeSearchTextBox.getText().toString());
			}
		});
		alertBuilder = new AlertDialog.Builder(MonEmcActivity.this);

		final LoginManager loginManager = new LoginManager(getApplicationContext(), alertBuilder, errorDialog, null,
				MonEmcActivity.this, getIntent(), null, "", null, this.messageHandler);

		final EditText loginEmailField = (EditText) findViewById(2131297464);
		// The email field is pre-filled with the last connected user.
		loginEmailField.setText(AppUtils.getLastUserConnexion(getApplicationContext()));

		((EditText) findViewById(2131297465)).setTransformationMethod(new MyPasswordTransformationMethod());

		final Button connexionButton = (Button) findViewById(2131296590);
		connexionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits the typed email, then hides the keyboard using the button's window
				// token.
				loginManager.submitEmail(loginEmailField.getText().toString());

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(connexionButton.getWindowToken(), 0);
			}
		});

		contentFlipper.setInAnimation(inFromRightAnimation());
		contentFlipper.setOutAnimation(outToLeftAnimation());
		rechercherButton = (Button) findViewById(2131296495);
		azButton = (Button) findViewById(2131296511);
		domainesButton = (Button) findViewById(2131296468);
		favorisAppliButton = (Button) findViewById(2131296490);
		menuList = (ListView) findViewById(2131296904);
		homeImage = (ImageView) findViewById(2131296478);
		homeLogo = (ImageView) findViewById(2131296926);
		menuLabels = new ArrayList<String>();
		traitesList = (ListView) findViewById(2131296902);
		loginPanel = (ConstraintLayout) findViewById(2131296583);
		passwordResetButton = (Button) findViewById(2131296727);
		passwordResetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password reset uses its own LoginManager with almost every argument null and
				// only the email typed so far.
				new LoginManager(getApplicationContext(), null, null, null, MonEmcActivity.this, null,
						null, null, null, null).showPasswordResetDialog(MonEmcActivity.this,
						loginEmailField.getText().toString());
			}
		});
		siteLinkView = (TextView) findViewById(2131297290);
		String suggestText = getResources().getString(2131755378);
		String textSiteEMC = getResources().getString(2131755379);

		SpannableString siteLinkText = new SpannableString(suggestText + " " + textSiteEMC);
		URLSpanNoUnderline myURLSpan = new URLSpanNoUnderline("https://www.medical-reference.example");
		// The link covers only the second string, starting after the joining space. Example: a
		// 10-character prompt and an 8-character link text put the span at 11 to 19.
		// LinkMovementMethod makes that span respond to taps.
		siteLinkText.setSpan(myURLSpan, suggestText.length() + 1, suggestText.length() + textSiteEMC.length() + 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		siteLinkView.setMovementMethod(LinkMovementMethod.getInstance());
		siteLinkView.setText(siteLinkText);

		loginPanel.setVisibility(View.INVISIBLE);

		// Connected users do not see the login text; disconnected users see it and the account
		// screen is logged.
		if (AppUtils.getConnectedState(getApplicationContext())) {
			loginTextView.setVisibility(View.GONE);
		} else {
			loginTextView.setVisibility(View.VISIBLE);
			AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mon_compte");
		}

		// Initial traites page: the ids of the new items are the product codes, and the traites
		// found for them are shown sorted by label, ignoring case.
		ArrayList<Favorite> tab = ContentSync.getInstance().findNewItems(getApplicationContext());

		traitesList = (ListView) findViewById(2131296902);
		productCodes = new ArrayList<String>();
		for (int i = 0; i < tab.size(); i++) {
			productCodes.add(tab.get(i).id);
		}
		// findByIds is skipped for an empty code list, so traites keeps its earlier value, which
		// is null on a fresh activity, and no adapter is set.
		if (productCodes.size() != 0) {
			TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
			traiteDao.open();
			traites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
			traiteDao.close();
		}
		if (traites != null) {
			Collections.sort(traites, new Comparator<Traite>() {
				@Override
				public int compare(Traite o1, Traite o2) {
					return o1.libelle.compareToIgnoreCase(o2.libelle);
				}
			});
			traitesAdapter = new TraiteListAdapter(MonEmcActivity.this, traites);
			traitesList.setAdapter(traitesAdapter);
			if (productCodes.size() == 0) {
				traitesList.setVisibility(View.GONE);
				emptyTraitesText.setVisibility(View.VISIBLE);
				findViewById(2131296730).setVisibility(View.GONE);
			} else {
				traitesList.setVisibility(View.VISIBLE);
				emptyTraitesText.setVisibility(View.INVISIBLE);
				findViewById(2131296730).setVisibility(View.VISIBLE);
			}
		}
		// The row position is used directly as an index into traites, the same sorted list the
		// adapter was built from.
		traitesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), FicheTraiteActivity.class);
				i.putExtra("label", "" + traites.get(position).id);
				i.putExtra("ecran", "fichetraite");
				i.putExtra("precedant", "MonEmcActivity");
				startActivity(i);
			}
		});
		AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_traites");
		// Flipper children used here: 1 traites, 2 favorites, 3 purchases, 4 downloads (also shown
		// for notes while disconnected), 5 notes.
		contentFlipper.setDisplayedChild(1);

		// Hides the free download button when every active free article is already downloaded
		TraiteDao traiteDao = new TraiteDao(getApplicationContext());
		DownloadDao downloadDao = new DownloadDao(getApplicationContext());
		ArticleDao articleDao = new ArticleDao(getApplicationContext());

		articleDao.open();
		downloadDao.open();
		traiteDao.open();

		// Scans the subscriptions active now and their active articles, leaving both loops at the
		// first article with no download record or a record without a title. Example: traite A's
		// article downloaded and traite B's article missing stops at B, and the free download
		// button is shown.
		Iterator<Favorite> freeTraites = traiteDao.findActive(new Date()).iterator();
		freeTraiteLoop:
		while (true) {
			if (!freeTraites.hasNext()) {
				articleDao.close();
				downloadDao.close();
				traiteDao.close();
				break;
			}
			for (Article freeArticle : articleDao.findActiveByProduct(freeTraites.next().id)) {
				Entry freeDownload = downloadDao.findByArticle(freeArticle.id);
				if (freeDownload != null && freeDownload.title != null) {
					continue;
				}
				allDownloaded = false;
				break freeTraiteLoop;
			}
		}

		if (allDownloaded) {
			downloadFreeButton.setVisibility(View.GONE);
		} else {
			downloadFreeButton.setVisibility(View.VISIBLE);
		}

		// Five labels in the order of the menu switch cases 0 to 4. onResume rebuilds them in the
		// same order.
		menuLabels.add(getString(2131755527));
		menuLabels.add(getString(2131755525));
		menuLabels.add(getString(2131755522));
		menuLabels.add(getString(2131755524));
		menuLabels.add(getString(2131755526));
		telechargementsList = (ListView) findViewById(2131296896);
		telechargementsSelectBar = findViewById(2131296758);
		telechargementsSelectBar.setVisibility(View.GONE);
		telechargementsSelectAll = (CheckBox) telechargementsSelectBar.findViewById(2131296552);
		telechargementsSelectAll.setChecked(false);
		// Same tag-based rule as the purchases select-all box, applied to the downloads adapter.
		telechargementsSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					telechargementsAdapter.selectAll();
				} else if (telechargementsSelectAll.getTag() == null) {
					telechargementsAdapter.clearSelection();
				}
				telechargementsSelectAll.setTag(null);
			}
		});

		notesList = (ListView) findViewById(2131296901);

		new ArrayAdapter<>(this, 2131493053, 2131297136, menuLabels);
		menuAdapter = new StringListAdapter(this, 2131297136, menuLabels);

		menuList.setAdapter(menuAdapter);
		// The tapped row gets a highlight color, and every other child row turns transparent,
		// unclickable and disabled. Then the page for that position is loaded.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View l2, int position, long id) {
				l.getChildAt(position).setClickable(true);
				l.getChildAt(position).setEnabled(true);
				l.getChildAt(position).setBackgroundColor(getResources().getColor(2131034258));

				for (int i = 0; i < l.getCount(); i++) {
					if (i != position) {
						l.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
						l.getChildAt(i).setClickable(false);
						l.getChildAt(i).setEnabled(false);
					}
				}
				switch (position) {
				// Reloads the traites page exactly as onCreate does: new ids from ContentSync,
				// traites looked up for them and sorted by label, ignoring case.
				case 0: {
					loginPanel.setVisibility(View.INVISIBLE);
					ArrayList<Favorite> newItems = ContentSync.getInstance().findNewItems(getApplicationContext());
					traitesList = (ListView) findViewById(2131296902);
					productCodes = new ArrayList<String>();
					for (int i = 0; i < newItems.size(); i++) {
						productCodes.add(newItems.get(i).id);
					}
					if (productCodes.size() != 0) {
						TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
						traiteDao.open();
						traites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
						traiteDao.close();
					}
					if (traites != null) {
						Collections.sort(traites, new Comparator<Traite>() {
							@Override
							public int compare(Traite o1, Traite o2) {
								return o1.libelle.compareToIgnoreCase(o2.libelle);
							}
						});
						traitesAdapter = new TraiteListAdapter(MonEmcActivity.this, traites);
						traitesList.setAdapter(traitesAdapter);
						if (productCodes.size() == 0) {
							traitesList.setVisibility(View.GONE);
							emptyTraitesText.setVisibility(View.VISIBLE);
							findViewById(2131296730).setVisibility(View.GONE);
						} else {
							traitesList.setVisibility(View.VISIBLE);
							emptyTraitesText.setVisibility(View.INVISIBLE);
							findViewById(2131296730).setVisibility(View.VISIBLE);
						}
					}
					traitesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent i = new Intent(getApplicationContext(), FicheTraiteActivity.class);
							i.putExtra("label", "" + traites.get(position).id);
							i.putExtra("ecran", "fichetraite");
							i.putExtra("precedant", "MonEmcActivity");
							startActivity(i);
						}
					});
					AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_traites");
					contentFlipper.setDisplayedChild(1);
					break;
				}
				case 1: {
					// Favorites are read from the database only on the first visit; later taps
					// keep the same adapter and only leave delete mode.
					if (favorisAdapter == null) {
						FavorisDao favorisDao = new FavorisDao(getApplicationContext());
						favorisDao.open();
						List<Item> allFavoris = favorisDao.findAll();
						favorisDao.close();

						// productCodes is refilled with the codes of the matched articles, one per
						// kept favorite, just before favorisTraites is looked up.
						productCodes.clear();
						ArticleDao articleDao = new ArticleDao(getApplicationContext());
						articleDao.open();
						favorisArticles = new ArrayList<Article>();
						List<Article> articles = articleDao.findByFavoris(allFavoris);
						articleDao.close();

						// Keeps favorites order. Each favorite takes the first article whose id
						// equals its article, and favorites without an article are dropped.
						for (int i = 0; i < allFavoris.size(); i++) {
							for (int x = 0; x < articles.size(); x++) {
								if (articles.get(x).id.equals(allFavoris.get(i).article)) {
									favorisArticles.add(articles.get(x));
									break;
								}
							}
						}

						// favoris keeps a favorite only if some matched article has its article
						// id. This gives the same count and order as favorisArticles.
						favoris = new ArrayList<Item>();
						for (int i = 0; i < favorisArticles.size(); i++) {
							productCodes.add(favorisArticles.get(i).codeProduit);
						}
						for (int i = 0; i < allFavoris.size(); i++) {
							for (int x = 0; x < favorisArticles.size(); x++) {
								if (favorisArticles.get(x).id.equals(allFavoris.get(i).article)) {
									favoris.add(allFavoris.get(i));
									break;
								}
							}
						}

						articles.clear();
						allFavoris.clear();

						TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
						traiteDao.open();
						favorisTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
						traiteDao.close();
						favorisAdapter = new FavoriteAdapter(favoris, favorisArticles, favorisTraites,
								MonEmcActivity.this);

						// FavoriteAdapter.supp is static: false is normal display, true is delete
						// mode. The action button switches it.
						FavoriteAdapter.supp = false;
						favorisAdapter.notifyDataSetChanged();
						favorisList.setAdapter(favorisAdapter);
					} else {
						FavoriteAdapter.supp = false;
						favorisAdapter.notifyDataSetChanged();
					}

					favorisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent i = new Intent(MonEmcActivity.this, FicheTraiteActivity.class);
							// The click reads the adapter's own traites and articles lists at the
							// tapped position, and opens the article screen with its traite id.
							i.putExtra("label", "" + favorisAdapter.traites.get(arg2).id);
							i.putExtra("ecran", "fichearticle");
							i.putExtra("idArticle", favorisAdapter.articles.get(arg2).id);
							i.putExtra("precedant", "MonEmcActivity");
							startActivity(i);
						}
					});

					favorisActionButton = (Button) findViewById(2131296487);
					favorisFilterLayout = (RelativeLayout) findViewById(2131296473);
					FavoriteAdapter.refreshFavoris(MonEmcActivity.this, favoris, false);
					favorisActionButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The button's current text chooses the mode: the first label resource
							// switches back to normal with supp false, and any other text switches
							// to delete mode with supp true.
							if (favorisActionButton.getText().equals(getString(2131755544))) {
								favorisActionButton.setText(2131755530);
								FavoriteAdapter.supp = false;
								favorisAdapter.notifyDataSetChanged();
							} else {
								favorisActionButton.setText(2131755544);
								FavoriteAdapter.supp = true;
								favorisAdapter.notifyDataSetChanged();
							}
						}
					});
					favorisFilterLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Opens the filter popup on the favorites adapter, anchored under the
							// tapped layout.
							ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 6);
							popup.showFlagOrRating(MonEmcActivity.this, false, null, null, favorisAdapter, "", "");
							popup.showAtAnchorOffset(v);
						}
					});

					contentFlipper.setDisplayedChild(2);
					AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_favoris");
					break;
				}
				case 2: {
					// Purchases are read again on every visit, unlike favorites and notes, so the
					// page always reflects the database.
					PurchaseDao purchaseDao = new PurchaseDao(getApplicationContext());
					purchaseDao.open();
					List<Record> allAchats = purchaseDao.findAll();
					purchaseDao.close();
					telechargementCodes.clear();
					productCodes.clear();
					achatsArticles = new ArrayList<Article>();
					ArticleDao articleDao = new ArticleDao(getApplicationContext());
					articleDao.open();
					List<Article> articles = articleDao.findByAchats(allAchats);
					articleDao.close();
					achats = new ArrayList<Record>();
					for (int i = 0; i < allAchats.size(); i++) {
						for (int x = 0; x < articles.size(); x++) {
							if (articles.get(x).id.equals(allAchats.get(i).title)) {
								achatsArticles.add(articles.get(x));
								break;
							}
						}
					}
					for (int i = 0; i < achatsArticles.size(); i++) {
						productCodes.add(achatsArticles.get(i).codeProduit);
					}
					for (int i = 0; i < allAchats.size(); i++) {
						for (int x = 0; x < achatsArticles.size(); x++) {
							if (achatsArticles.get(x).id.equals(allAchats.get(i).title)) {
								achats.add(allAchats.get(i));
								break;
							}
						}
					}
					articles.clear();
					allAchats.clear();
					TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
					traiteDao.open();
					achatsTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
					traiteDao.close();
					achatsAdapter = new SelectionAdapter(getApplicationContext(), (ArrayList<Record>) achats,
							achatsArticles, achatsTraites);
					achatsList.setAdapter(achatsAdapter);
					// With no purchases the list is replaced by the empty text and the download
					// button hidden. Otherwise the button appears only when no purchase
					// re-download is pending.
					if (achats.size() == 0) {
						achatsList.setVisibility(View.GONE);
						emptyAchatsText.setVisibility(View.VISIBLE);
						achatsDownloadButton.setVisibility(View.INVISIBLE);
					} else {
						achatsList.setVisibility(View.VISIBLE);
						emptyAchatsText.setVisibility(View.INVISIBLE);
						if (ServiceRetelechargerAchats.totalRetelecharger == 0) {
							achatsDownloadButton.setVisibility(View.VISIBLE);
						}
					}
					achatsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// While download-all is on screen, a tap toggles selection and
							// achatsObserver updates the controls. Otherwise the tap opens the
							// article.
							if (achatsDownloadAllButton.isShown()) {
								achatsAdapter.toggleSelection(arg2);
							} else {
								Intent i = new Intent(MonEmcActivity.this, FicheTraiteActivity.class);
								i.putExtra("label", "" + achatsTraites.get(arg2).id);
								i.putExtra("ecran", "fichearticle");
								i.putExtra("idArticle", achatsArticles.get(arg2).id);
								i.putExtra("precedant", "MonEmcActivity");
								startActivity(i);
							}
						}
					});
					contentFlipper.setDisplayedChild(3);
					AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_achats");
					break;
				}
				case 3:
					// The flag is set so RefreshDataTask always rebuilds, because its reuse branch
					// needs the flag to be false. RefreshDataTask does not clear it; the next
					// LoadTelechargementsTask does.
					AppUtils.telechargementIsChanged = true;
					// THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead
					// of waiting in the default serial queue.
					new RefreshDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					break;
				case 4:
					// Notes are built only for a connected user, and only once per adapter.
					// Disconnected users see flipper child 4 with the downloads no-entries text.
					if (AppUtils.getConnectedState(getApplicationContext())) {
						if (notesAdapter == null) {
							NoteDao noteDao = new NoteDao(getApplicationContext());
							noteDao.open();
							List<Link> allNotes = noteDao.findAll();
							noteDao.close();

							notesArticles = new ArrayList<Article>();
							ArticleDao articleDao = new ArticleDao(getApplicationContext());
							articleDao.open();
							List<Article> articles = articleDao.findByNotes(allNotes);
							articleDao.close();

							for (int i = 0; i < allNotes.size(); i++) {
								for (int x = 0; x < articles.size(); x++) {
									if (articles.get(x).id.equals(allNotes.get(i).article)) {
										notesArticles.add(articles.get(x));
										break;
									}
								}
							}

							// productCodes is cleared first so it holds only the notes' codes when
							// findByIds runs.
							productCodes.clear();
							// Codes are added with "" + so a null code becomes the text "null"
							// instead of a null element.
							for (int i = 0; i < notesArticles.size(); i++) {
								productCodes.add("" + notesArticles.get(i).codeProduit);
							}

							// notes keeps a note only if some matched article has its article id,
							// so notes and notesArticles share the same positions.
							notes = new ArrayList<Link>();
							for (int i = 0; i < allNotes.size(); i++) {
								for (int x = 0; x < notesArticles.size(); x++) {
									if (notesArticles.get(x).id.equals(allNotes.get(i).article)) {
										notes.add(allNotes.get(i));
										break;
									}
								}
							}

							articles.clear();
							allNotes.clear();

							TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
							traiteDao.open();
							notesTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
							traiteDao.close();

							notesAdapter = new NoteListAdapter((ArrayList<Link>) notes, notesArticles, notesTraites,
									MonEmcActivity.this);
							NoteListAdapter.supp = false;
							notesList.setAdapter(notesAdapter);
						}
						// Opens the tapped note's article with the extra "note" set, using the
						// same position in notesTraites and notesArticles.
						notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								Intent i = new Intent(MonEmcActivity.this, FicheTraiteActivity.class);
								i.putExtra("label", "" + notesTraites.get(arg2).id);
								i.putExtra("ecran", "fichearticle");
								i.putExtra("idArticle", notesArticles.get(arg2).id);
								i.putExtra("precedant", "MonEmcActivity");
								i.putExtra("note", "note");
								startActivity(i);
							}
						});

						notesActionButton = (Button) findViewById(2131296488);
						// With no notes, the action button and the list are hidden and the empty
						// text is shown.
						if (notes.size() == 0) {
							notesActionButton.setVisibility(View.INVISIBLE);
							notesList.setVisibility(View.GONE);
							emptyNotesText.setVisibility(View.VISIBLE);
						} else {
							notesList.setVisibility(View.VISIBLE);
							emptyNotesText.setVisibility(View.INVISIBLE);
							notesActionButton.setVisibility(View.VISIBLE);
						}
						notesActionButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Leaving delete mode builds a new adapter with supp false;
								// entering it reuses the current adapter with supp true, and the
								// list adapter is set again so rows redraw.
								if (notesActionButton.getText().equals(getString(2131755544))) {
									notesActionButton.setText(2131755530);
									notesList = (ListView) findViewById(2131296901);
									notesAdapter = new NoteListAdapter((ArrayList<Link>) notes, notesArticles,
											notesTraites, MonEmcActivity.this);
									NoteListAdapter.supp = false;
									notesList.setAdapter(notesAdapter);
								} else {
									notesActionButton.setText(2131755544);
									notesList = (ListView) findViewById(2131296901);
									NoteListAdapter.supp = true;
									notesList.setAdapter(notesAdapter);
								}
							}
						});

						contentFlipper.setDisplayedChild(5);
						AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_notes");
					} else {
						contentFlipper.setDisplayedChild(4);
						emptyTelechargementsText.setText(getString(2131755563));
						emptyTelechargementsText.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		});

		// CLEAR_TOP with SINGLE_TOP brings an existing home activity to the front, removing the
		// ones above it, and this activity finishes.
		homeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), EMCTabletActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("fromApp", "");
				startActivity(i);
				finish();
			}
		});

		homeLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), EMCTabletActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("fromApp", "");
				startActivity(i);
				finish();
			}
		});

		// Opens search with empty traite fields. filtrage is copied from the home activity's
		// static subscription switch.
		rechercherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RechercherActivity.class);
				intent.putExtra("rechercheDansTraiteID", "");
				intent.putExtra("rechercheDansTraiteLibelle", "");
				intent.putExtra("rechercherHome", "");
				intent.putExtra("filtrage", EMCTabletActivity.switchAbonnement.isChecked());
				startActivity(intent);
				finish();
			}
		});

		azButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), TraiteAZActivity.class);
				startActivity(i);
				finish();
			}
		});

		domainesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DomainesActivity.class);
				startActivity(i);
				finish();
			}
		});
		helpImage = (ImageView) findViewById(2131296464);
		// The icon is disabled on each tap. Disconnected users go to single sign-on and the icon
		// stays disabled; connected users get it back together with a menu popup that receives
		// messageHandler.
		helpImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpImage.setEnabled(false);

				if (!AppUtils.getConnectedState(getApplicationContext())) {
					AuthHelper.ssoLogin(MonEmcActivity.this);
				} else {
					helpImage.setEnabled(true);
					ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 17);
					popup.showTraiteMenu(MonEmcActivity.class, MonEmcActivity.this, null, null, messageHandler, helpImage);
					popup.showAtAnchorPlain(v);
				}
			}
		});

		shareImage = (ImageView) findViewById(2131296469);
		// The share icon opens a popup that receives messageHandler and the icon itself.
		shareImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 17);
				popup.showHelpMenu(MonEmcActivity.this, messageHandler, shareImage);
				popup.showAtAnchorPlain(v);
			}
		});

		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		if (receiversRegistered) {
			unregisterReceiver(telechargementReceiver);
			unregisterReceiver(achatReceiver);
			receiversRegistered = false;
		}
		helpImage.setOnClickListener(null);
		shareImage.setOnClickListener(null);
		menuList.setOnItemClickListener(null);
		traitesList.setOnItemClickListener(null);
		favorisList.setOnItemClickListener(null);
		achatsList.setOnItemClickListener(null);
		notesList.setOnItemClickListener(null);
		telechargementsList.setOnItemClickListener(null);
		helpImage.getDrawable().setCallback(null);
		shareImage.getDrawable().setCallback(null);
		contentFlipper = null;
		notesAdapter = null;
		favorisAdapter = null;
		telechargementsAdapter = null;
		traitesAdapter = null;
		achatsAdapter = null;
		menuLabels = null;
		productCodes = null;
		telechargementCodes = null;
		favorisTraites = null;
		notesTraites = null;
		achatsTraites = null;
		telechargementsTraites = null;
		favorisArticles = null;
		notesArticles = null;
		achatsArticles = null;
		telechargementsArticles = null;
		favoris = null;
		achats = null;
		telechargements = null;
		notes = null;
		helpPopup = null;
		// System.gc only asks for a collection; the runtime may ignore it.
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
	}

	@Override
	public void onPause() {
		super.onPause();
		TraiteDownloader downloader = TraiteDownloader.getInstance();
		try {
			if (downloader.activity != null && downloader.receiver != null) {
				downloader.activity.unregisterReceiver(downloader.receiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!fromOwnActivity) {
			if (AppUtils.getConnectedState(getApplicationContext())) {
				AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
			} else {
				AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
			}
		}
		TraiteDownloader.getInstance().setup(this);

		// The check also needs the intent to lack "fromApp". The extra is removed afterwards, so
		// it suppresses the check for one resume only.
		if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("") && !fromOwnActivity
				&& getIntent().getStringExtra("fromApp") == null) {
			new ConnexionCheck(getApplicationContext(), this, getIntent(), null, "", null, messageHandler, false)
					.checkConnexion();
		}

		if (getIntent().getStringExtra("fromApp") != null) {
			getIntent().removeExtra("fromApp");
		}

		// Hides the soft keyboard when the configuration reports keyboardHidden as
		// KEYBOARDHIDDEN_NO.
		if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Both receivers are registered with their handlers and paired with the unregister in
		// onStop through receiversRegistered.
		IntentFilter telechargementFilter = new IntentFilter();
		telechargementFilter.addAction("es.tempos21.sync.client.RetelechargerReceiver");
		registerReceiver(telechargementReceiver, telechargementFilter, null, traiteHandler);

		IntentFilter achatFilter = new IntentFilter();
		achatFilter.addAction("es.tempos21.sync.client.RetelechargerAchatReceiver");
		registerReceiver(achatReceiver, achatFilter, null, achatHandler);

		receiversRegistered = true;

		// Both branches rebuild the same five labels. A disconnected user also loses the traites
		// adapter, and the list is emptied.
		if (!AppUtils.getConnectedState(getApplicationContext())) {
			menuLabels.clear();

			loginTextView.setVisibility(View.VISIBLE);

			menuLabels.add(getString(2131755527));
			menuLabels.add(getString(2131755525));
			menuLabels.add(getString(2131755522));
			menuLabels.add(getString(2131755524));
			menuLabels.add(getString(2131755526));
			traitesAdapter = null;
			traitesList.setAdapter(null);
		} else {
			loginTextView.setVisibility(View.GONE);
			loginPanel.setVisibility(View.INVISIBLE);
			menuLabels.clear();

			menuLabels.add(getString(2131755527));
			menuLabels.add(getString(2131755525));
			menuLabels.add(getString(2131755522));
			menuLabels.add(getString(2131755524));
			menuLabels.add(getString(2131755526));
		}

		// Runs on the default serial AsyncTask executor and rebuilds only the lists whose change
		// flags are set.
		new LoadTelechargementsTask(this).execute();

		// A pending download run takes priority: all selection controls are hidden and the
		// progress layout shown. Otherwise a visible cancel button means selection mode, so the
		// download button stays hidden.
		if (ServiceRetelecharger.totalRetelecharger != 0) {
			telechargerButton.setVisibility(View.GONE);
			cancelSelectionButton.setVisibility(View.GONE);
			deleteSelectionButton.setVisibility(View.GONE);
			downloadSelectionButton.setVisibility(View.GONE);
			telechargementsSelectBar.setVisibility(View.GONE);
			telechargementsSelectAll.setChecked(false);
			telechargementsSelectAll.setTag(null);
			telechargementsProgressLayout.setVisibility(View.VISIBLE);
		} else if (cancelSelectionButton.isShown()) {
			telechargerButton.setVisibility(View.GONE);
		}

		// Same rule for purchases, driven by ServiceRetelechargerAchats.totalRetelecharger.
		if (ServiceRetelechargerAchats.totalRetelecharger != 0) {
			achatsDownloadButton.setVisibility(View.GONE);
			achatsCancelButton.setVisibility(View.GONE);
			achatsDownloadAllButton.setVisibility(View.GONE);
			achatsSelectBar.setVisibility(View.GONE);
			achatsSelectAll.setChecked(false);
			achatsSelectAll.setTag(null);
			achatsProgressLayout.setVisibility(View.VISIBLE);
		} else if (achatsCancelButton.isShown()) {
			achatsDownloadButton.setVisibility(View.GONE);
		}

		// Starts the auto-update check with callbacks that do nothing, only when not coming from
		// this app's own activity.
		if (!fromOwnActivity) {
			// Check Auto Update App
			AutoUpdateScheduler.startAutoUpdate(this, false, new UpdateCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (receiversRegistered) {
			unregisterReceiver(telechargementReceiver);
			unregisterReceiver(achatReceiver);
			receiversRegistered = false;
		}
	}

	/**
	 * Rebuilds the notes page from the given lists. When empty, the action button is hidden with
	 * its label reset, and the list is hidden with its previous adapter left in place; otherwise
	 * the new adapter is set.
	 */
	public void removeNotes(Activity activity, ArrayList<Link> tabAdapter,
			ArrayList<Article> articles, ArrayList<Traite> traites) {
		notesList = (ListView) activity.findViewById(2131296901);
		notesAdapter = new NoteListAdapter(tabAdapter, articles, traites, activity);
		if (tabAdapter.size() == 0) {
			activity.findViewById(2131296488).setVisibility(View.INVISIBLE);
			((Button) activity.findViewById(2131296488)).setText(2131755530);
			notesList.setVisibility(View.GONE);
			activity.findViewById(2131297379).setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(2131297379).setVisibility(View.INVISIBLE);
			notesList.setVisibility(View.VISIBLE);
			notesList.setAdapter(notesAdapter);
		}
	}

	/**
	 * Each setter assigns the field and returns its argument, so a call can be used inside an
	 * expression.
	 */
	public static ArrayList setTraites(MonEmcActivity activity, ArrayList traites) {
		activity.traites = traites;
		return traites;
	}

	public static ArrayList setProductCodes(MonEmcActivity activity, ArrayList productCodes) {
		activity.productCodes = productCodes;
		return productCodes;
	}

	public static ArrayList setFavorisArticles(MonEmcActivity activity, ArrayList favorisArticles) {
		activity.favorisArticles = favorisArticles;
		return favorisArticles;
	}

	public static ArrayList setFavorisTraites(MonEmcActivity activity, ArrayList favorisTraites) {
		activity.favorisTraites = favorisTraites;
		return favorisTraites;
	}

	public static ArrayList setAchatsArticles(MonEmcActivity activity, ArrayList list) {
		activity.achatsArticles = list;
		return list;
	}

	public static ArrayList setAchatsTraites(MonEmcActivity activity, ArrayList achatsTraites) {
		activity.achatsTraites = achatsTraites;
		return achatsTraites;
	}

	public static ArrayList setNotesArticles(MonEmcActivity activity, ArrayList list) {
		activity.notesArticles = list;
		return list;
	}

	public static ArrayList setNotesTraites(MonEmcActivity activity, ArrayList notesTraites) {
		activity.notesTraites = notesTraites;
		return notesTraites;
	}

	public static ArrayList setPositions(MonEmcActivity activity, ArrayList list) {
		activity.positions = list;
		return list;
	}

	public static ArrayList setTelechargementsArticles(MonEmcActivity activity, ArrayList list) {
		activity.telechargementsArticles = list;
		return list;
	}

	public static ArrayList setTelechargementsTraites(MonEmcActivity activity, ArrayList telechargementsTraites) {
		activity.telechargementsTraites = telechargementsTraites;
		return telechargementsTraites;
	}

	public static List setFavoris(MonEmcActivity activity, List list) {
		activity.favoris = list;
		return list;
	}

	public static List setAchats(MonEmcActivity activity, List list) {
		activity.achats = list;
		return list;
	}

	public static List setNotes(MonEmcActivity activity, List list) {
		activity.notes = list;
		return list;
	}

	public static List setTelechargements(MonEmcActivity activity, List list) {
		activity.telechargements = list;
		return list;
	}

	/**
	 * onPreExecute shows flipper child 4 with a modal spinner, doInBackground filters the user's
	 * downloads, and onPostExecute builds or reuses the adapter and dismisses the spinner.
	 */
	public class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Loads the downloads of the connected user whose subscription or promotion
		 * is still valid, then their articles and traites.
		 */
		@Override
		public Void doInBackground(Void... params) {
			// The downloads screen is logged from the background thread on every run, even when
			// the data is reused.
			AnalyticsTracker.getInstance().logScreen("/3.4.6/MonEMC/mes_telechargements");
			// The existing adapter is reused only when one exists and telechargementIsChanged is
			// false; otherwise everything is read again.
			if (telechargementsAdapter != null && !AppUtils.telechargementIsChanged) {
				reloadRequired = false;
			} else {
				reloadRequired = true;
				ArrayList<Entry> validTelechargements = new ArrayList<Entry>();
				try {
					DownloadDao downloadDao = new DownloadDao(getApplicationContext());
					downloadDao.open();
					AppUtils.getConnectedState(getApplicationContext());
					// Only downloads stored for the last connected user's email are considered.
					List<Entry> allTelechargements = downloadDao
							.findAllByEmail(AppUtils.getLastUserConnexion(getApplicationContext()));
					downloadDao.close();
					// Downloads whose article no longer exists are skipped. Selected downloads are
					// checked against their traite's promotion record, and the others against its
					// subscription record.
					for (Entry al : allTelechargements) {
						ArticleDao articleDao = new ArticleDao(getApplicationContext());
						articleDao.open();
						Article test = articleDao.findById(al.title);
						articleDao.close();
						if (test == null) {
							continue;
						}
						boolean isValid;
						if (al.selected) {
							PromoDao promoDao = new PromoDao(getApplicationContext());
							promoDao.open();
							Bookmark promoBook = promoDao.findByTraite(test.codeProduit);
							promoDao.close();

							// A record counts only if it exists and its stored hash (title) equals
							// the hash of its product code (id) and date (subtitle). Otherwise the
							// download is treated as invalid.
							if (promoBook == null || !PromoDao.generateHashKey(promoBook.id, promoBook.subtitle)
									.equals(promoBook.title)) {
								isValid = false;
							} else {
								// An authentic record keeps the download if its url field, read as
								// an expiry, is still valid now, or if the record is enabled.
								if (PromoDao.isMonPromosNoExpired(promoBook.url, new Date())) {
									validTelechargements.add(al);
								} else if (promoBook.enabled) {
									validTelechargements.add(al);
								}
								// isValid is true for any authentic record, even one that is
								// expired and disabled. In that case the download's own enabled
								// flag is never consulted, so it is dropped.
								isValid = true;
							}
						} else {
							TraiteDao traiteDao = new TraiteDao(getApplicationContext());
							traiteDao.open();
							Favorite subscription = traiteDao.findByTraite(test.codeProduit);
							traiteDao.close();

							if (subscription == null || !TraiteDao.generateHashKey(subscription.id, subscription.subtitle)
									.equals(subscription.title)) {
								isValid = false;
							} else {
								if (TraiteDao.isMonTraiteNoExpired(subscription.url, new Date())) {
									validTelechargements.add(al);
								} else if (subscription.enabled) {
									validTelechargements.add(al);
								}
								isValid = true;
							}
						}

						// Only a missing or non-matching record falls back to the download's own
						// enabled flag. Example: no subscription and the download enabled means it
						// is kept.
						if (!isValid && al.enabled) {
							validTelechargements.add(al);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				productCodes.clear();
				telechargementCodes.clear();
				telechargementsArticles = new ArrayList<Article>();

				ArticleDao articleDao = new ArticleDao(getApplicationContext());
				articleDao.open();
				List<Article> articles = articleDao.findByTelechargements(validTelechargements);
				articleDao.close();

				// This join has no break, so every article with an equal id is added. The next
				// join matches ids ignoring case and stops at the first match.
				for (int i = 0; i < validTelechargements.size(); i++) {
					for (int x = 0; x < articles.size(); x++) {
						if (articles.get(x).id.equals(validTelechargements.get(i).title)) {
							telechargementsArticles.add(articles.get(x));
						}
					}
				}

				for (int i = 0; i < telechargementsArticles.size(); i++) {
					productCodes.add(telechargementsArticles.get(i).codeProduit);
				}
				telechargements = new ArrayList<Entry>();

				for (int i = 0; i < validTelechargements.size(); i++) {
					for (int x = 0; x < telechargementsArticles.size(); x++) {
						if (telechargementsArticles.get(x).id.toString()
								.equalsIgnoreCase(validTelechargements.get(i).title.toString())) {
							telechargements.add(validTelechargements.get(i));
							break;
						}
					}
				}
				articles.clear();
				validTelechargements.clear();
				TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
				traiteDao.open();
				// productCodes holds exactly the codes of the matched download articles when
				// findByIds runs.
				telechargementsTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
				traiteDao.close();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (reloadRequired) {
				// The new adapter receives messageHandler, which it can use to post what 12.
				telechargementsAdapter = new SelectableEntryAdapter(getApplicationContext(),
						(ArrayList<Entry>) telechargements, telechargementsArticles, telechargementsTraites,
						MonEmcActivity.this, messageHandler);

				telechargementsList.setAdapter(telechargementsAdapter);
				// The button starts disabled and is enabled only when rows exist and no
				// re-download is pending.
				telechargerButton.setEnabled(false);
				// A disconnected user is treated like one with no downloads: the layout is hidden
				// and the no-entries text shown.
				if (!telechargementsAdapter.hasNoEntries() && AppUtils.getConnectedState(getApplicationContext())) {
					if (telechargementsAdapter.getCount() == 0) {
						telechargementsList.setVisibility(View.GONE);
						emptyTelechargementsText.setVisibility(View.VISIBLE);
						emptyTelechargementsText.setText(getString(2131755054));
					} else {
						if (ServiceRetelecharger.totalRetelecharger == 0)
							telechargerButton.setEnabled(true);
						telechargerButton.setVisibility(View.VISIBLE);
						telechargementsList.setVisibility(View.VISIBLE);
						emptyTelechargementsText.setVisibility(View.INVISIBLE);
						telechargementsLayout.setVisibility(View.VISIBLE);
					}
				} else {
					telechargementsList.setVisibility(View.GONE);
					emptyTelechargementsText.setVisibility(View.VISIBLE);
					telechargementsLayout.setVisibility(View.GONE);
					emptyTelechargementsText.setText(getString(2131755563));
				}
			} else {
				telechargerButton.setEnabled(false);
				if (!telechargementsAdapter.hasNoEntries() && AppUtils.getConnectedState(getApplicationContext())) {
					if (telechargementsAdapter.getCount() == 0) {
						telechargementsList.setVisibility(View.GONE);
						emptyTelechargementsText.setVisibility(View.VISIBLE);
						emptyTelechargementsText.setText(getString(2131755054));
					} else if (ServiceRetelecharger.totalRetelecharger == 0) {
						telechargementsList.setVisibility(View.VISIBLE);
						emptyTelechargementsText.setVisibility(View.INVISIBLE);
						telechargementsLayout.setVisibility(View.VISIBLE);

						// A visible cancel button means selection mode, so the download button
						// stays hidden rather than being re-enabled.
						if (cancelSelectionButton.getVisibility() == View.VISIBLE) {
							telechargerButton.setVisibility(View.GONE);
						} else {
							telechargerButton.setVisibility(View.VISIBLE);
							telechargerButton.setEnabled(true);
						}
					}
				} else {
					telechargementsList.setVisibility(View.GONE);
					emptyTelechargementsText.setVisibility(View.VISIBLE);
					telechargementsLayout.setVisibility(View.GONE);
					emptyTelechargementsText.setText(getString(2131755563));
				}
			}

			telechargementsList.setOnItemClickListener(new MonEmcItemClickListener(MonEmcActivity.this));
			// Whenever the download button is on screen, the selection and progress controls are
			// forced hidden so the two layouts never mix.
			if (telechargerButton.isShown()) {
				telechargementsProgressLayout.setVisibility(View.GONE);
				cancelSelectionButton.setVisibility(View.GONE);
				downloadSelectionButton.setVisibility(View.GONE);
				telechargementsSelectBar.setVisibility(View.GONE);
				telechargementsSelectAll.setChecked(false);
				deleteSelectionButton.setVisibility(View.GONE);
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			reloadRequired = true;
			contentFlipper.setDisplayedChild(4);

			ProgressBar progressBar = new ProgressBar(MonEmcActivity.this);
			loadingDialog = new ProgressDialog(MonEmcActivity.this, 2131820826);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			// The spinner replaces the dialog content after show, because ProgressDialog installs
			// its own layout the first time it is shown.
			loadingDialog.setContentView(progressBar);

			emptyTelechargementsText.setVisibility(View.GONE);
		}
	}

	/**
	 * Background reload of every page whose AppUtils change flag is set. The flags are cleared
	 * only in onPostExecute, after a successful run.
	 */
	public class LoadTelechargementsTask extends AsyncTask<Void, Void, String> {
		/**
		 * Captures the enclosing activity; the constructor's activity argument is used for
		 * contexts and view lookups.
		 */
		public final MonEmcActivity monEmcActivity = MonEmcActivity.this;
		public Activity activity;

		public LoadTelechargementsTask(Activity act) {
			activity = act;
		}

		/**
		 * Reloads the lists (traites, favoris, achats, notes, downloads) whose
		 * change flag is set.
		 */
		@Override
		public String doInBackground(Void... params) {
			// Sections run in a fixed order: traites, favorites, purchases, notes, downloads. Each
			// one clears productCodes before filling it, so codes from one section never reach
			// another section's lookup.
			try {
				if (AppUtils.mesTraitesIsChanged) {
					positions = ContentSync.getInstance().findNewItems(activity.getApplicationContext());
					productCodes = new ArrayList<String>();
					for (int i = 0; i < positions.size(); i++) {
						productCodes.add(positions.get(i).getId());
					}
					// With no new items, traites keeps its previous value. A non-empty result is
					// sorted with TraiteLabelComparator.
					if (productCodes.size() != 0) {
						TraiteDao2 codesTraiteDao = new TraiteDao2(activity.getApplicationContext());
						codesTraiteDao.open();
						traites = (ArrayList<Traite>) codesTraiteDao.findByIds(productCodes);
						codesTraiteDao.close();

						if (traites != null && traites.size() != 0) {
							Collections.sort(traites, new TraiteLabelComparator(this));
						}
					}
				}

				// One TraiteDao2 is reused, opened and closed around each section's lookup.
				TraiteDao2 traiteDao = new TraiteDao2(activity.getApplicationContext());
				if (AppUtils.favorisIsChanged) {
					FavorisDao favorisDao = new FavorisDao(activity.getApplicationContext());
					favorisDao.open();
					List<Item> allFavoris = favorisDao.findAll();
					favorisDao.close();

					productCodes.clear();

					ArticleDao articleDao = new ArticleDao(activity.getApplicationContext());
					articleDao.open();
					favorisArticles = new ArrayList<Article>();
					List<Article> articles = articleDao.findByFavoris(allFavoris);
					articleDao.close();

					for (int i = 0; i < allFavoris.size(); i++) {
						for (int x = 0; x < articles.size(); x++) {
							if (articles.get(x).getId().equals(allFavoris.get(i).getArticle())) {
								favorisArticles.add(articles.get(x));
								break;
							}
						}
					}

					favoris = new ArrayList<Item>();
					for (int i = 0; i < favorisArticles.size(); i++) {
						productCodes.add(favorisArticles.get(i).getCodeProduit());
					}
					for (int i = 0; i < allFavoris.size(); i++) {
						for (int x = 0; x < favorisArticles.size(); x++) {
							if (favorisArticles.get(x).getId().equals(allFavoris.get(i).getArticle())) {
								favoris.add(allFavoris.get(i));
								break;
							}
						}
					}
					articles.clear();
					allFavoris.clear();

					traiteDao.open();
					favorisTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
					traiteDao.close();
				}

				if (AppUtils.achatsIsChanged) {
					PurchaseDao purchaseDao = new PurchaseDao(activity.getApplicationContext());
					purchaseDao.open();
					List<Record> allAchats = purchaseDao.findAll();
					purchaseDao.close();
					telechargementCodes.clear();
					productCodes.clear();
					achatsArticles = new ArrayList<Article>();
					ArticleDao articleDao = new ArticleDao(activity.getApplicationContext());
					articleDao.open();
					List<Article> articles = articleDao.findByAchats(allAchats);
					articleDao.close();
					achats = new ArrayList<Record>();

					for (int i = 0; i < allAchats.size(); i++) {
						for (int x = 0; x < articles.size(); x++) {
							if (articles.get(x).getId().equals(allAchats.get(i).getTitle())) {
								achatsArticles.add(articles.get(x));
								break;
							}
						}
					}
					for (int i = 0; i < achatsArticles.size(); i++) {
						productCodes.add(achatsArticles.get(i).getCodeProduit());
					}
					for (int i = 0; i < allAchats.size(); i++) {
						for (int x = 0; x < achatsArticles.size(); x++) {
							if (achatsArticles.get(x).getId().equals(allAchats.get(i).getTitle())) {
								achats.add(allAchats.get(i));
								break;
							}
						}
					}
					articles.clear();
					allAchats.clear();
					traiteDao.open();
					achatsTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
					traiteDao.close();
					// Purchases leave productCodes empty, so the notes section starts from a clean
					// list.
					productCodes.clear();
				}

				if (AppUtils.noteIsChanged) {
					NoteDao noteDao = new NoteDao(activity.getApplicationContext());
					noteDao.open();
					List<Link> allNotes = noteDao.findAll();
					noteDao.close();
					notesArticles = new ArrayList<Article>();
					ArticleDao articleDao = new ArticleDao(activity.getApplicationContext());
					articleDao.open();
					List<Article> articles = articleDao.findByNotes(allNotes);
					articleDao.close();

					for (int i = 0; i < allNotes.size(); i++) {
						for (int x = 0; x < articles.size(); x++) {
							if (articles.get(x).getId().equals(allNotes.get(i).getArticle())) {
								notesArticles.add(articles.get(x));
								break;
							}
						}
					}
					productCodes.clear();
					for (int i = 0; i < notesArticles.size(); i++) {
						productCodes.add("" + notesArticles.get(i).getCodeProduit());
					}
					notes = new ArrayList<Link>();
					for (int i = 0; i < allNotes.size(); i++) {
						for (int x = 0; x < notesArticles.size(); x++) {
							if (notesArticles.get(x).getId().equals(allNotes.get(i).getArticle())) {
								notes.add(allNotes.get(i));
								break;
							}
						}
					}
					articles.clear();
					allNotes.clear();
					traiteDao.open();
					notesTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
					traiteDao.close();
				}

				// Same download validity rules as RefreshDataTask, repeated here for runs started
				// by onResume.
				if (AppUtils.telechargementIsChanged) {
					DownloadDao downloadDao = new DownloadDao(activity.getApplicationContext());
					downloadDao.open();
					AppUtils.getConnectedState(activity.getApplicationContext());
					List<Entry> allTelechargements = downloadDao
							.findAllByEmail(AppUtils.getLastUserConnexion(activity.getApplicationContext()));
					downloadDao.close();
					ArrayList<Entry> validTelechargements = new ArrayList<Entry>();
					for (Entry al : allTelechargements) {
						ArticleDao articleDao = new ArticleDao(MonEmcActivity.this.getApplicationContext());
						articleDao.open();
						Article test = articleDao.findById(al.getTitle());
						articleDao.close();
						if (test == null) {
							continue;
						}
						boolean isValid;
						if (al.isSelected()) {
							PromoDao promoDao = new PromoDao(MonEmcActivity.this.getApplicationContext());
							promoDao.open();
							Bookmark promoBook = promoDao.findByTraite(test.getCodeProduit());
							promoDao.close();
							if (promoBook == null || !PromoDao.generateHashKey(promoBook.getId(), promoBook.getSubtitle())
									.equals(promoBook.getTitle())) {
								isValid = false;
							} else {
								if (PromoDao.isMonPromosNoExpired(promoBook.getUrl(), new Date())) {
									validTelechargements.add(al);
								} else if (promoBook.isEnabled()) {
									validTelechargements.add(al);
								}
								isValid = true;
							}
						} else {
							TraiteDao subscriptionDao = new TraiteDao(MonEmcActivity.this.getApplicationContext());
							subscriptionDao.open();
							Favorite subscription = subscriptionDao.findByTraite(test.getCodeProduit());
							subscriptionDao.close();
							if (subscription == null || !TraiteDao.generateHashKey(subscription.getId(),
									subscription.getSubtitle()).equals(subscription.getTitle())) {
								isValid = false;
							} else {
								if (TraiteDao.isMonTraiteNoExpired(subscription.getUrl(), new Date())) {
									validTelechargements.add(al);
								} else if (subscription.isEnabled()) {
									validTelechargements.add(al);
								}
								isValid = true;
							}
						}
						if (!isValid && al.isEnabled()) {
							validTelechargements.add(al);
						}
					}
					productCodes.clear();
					telechargementCodes.clear();
					telechargementsArticles = new ArrayList<Article>();
					ArticleDao articleDao = new ArticleDao(activity.getApplicationContext());
					articleDao.open();
					List<Article> articles = articleDao.findByTelechargements(validTelechargements);
					articleDao.close();
					for (int i = 0; i < validTelechargements.size(); i++) {
						for (int x = 0; x < articles.size(); x++) {
							if (articles.get(x).getId().equals(validTelechargements.get(i).getTitle())) {
								telechargementsArticles.add(articles.get(x));
							}
						}
					}
					for (int i = 0; i < telechargementsArticles.size(); i++) {
						productCodes.add(telechargementsArticles.get(i).getCodeProduit());
					}
					telechargements = new ArrayList<Entry>();
					for (int i = 0; i < validTelechargements.size(); i++) {
						for (int x = 0; x < telechargementsArticles.size(); x++) {
							if (telechargementsArticles.get(x).getId().toString()
									.equalsIgnoreCase(validTelechargements.get(i).getTitle().toString())) {
								telechargements.add(validTelechargements.get(i));
								break;
							}
						}
					}
					articles.clear();
					validTelechargements.clear();
					traiteDao.open();
					telechargementsTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
					traiteDao.close();
				}
				return "done";
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Each flag is cleared just before its adapter is replaced, so a flag raised
				// during the background work is lost.
				if (AppUtils.mesTraitesIsChanged) {
					AppUtils.mesTraitesIsChanged = false;
					if (traites != null && traites.size() != 0) {
						traitesAdapter = new TraiteListAdapter(activity, traites);
						traitesList.setAdapter(traitesAdapter);
						if (traites.size() == 0) {
							traitesList.setVisibility(View.GONE);
							activity.findViewById(2131297356).setVisibility(View.VISIBLE);
							activity.findViewById(2131296730).setVisibility(View.GONE);
						} else {
							traitesList.setVisibility(View.VISIBLE);
							activity.findViewById(2131297356).setVisibility(View.GONE);
							activity.findViewById(2131296730).setVisibility(View.VISIBLE);
						}
					}

					// The traites click listener is set again whenever the traites flag was set,
					// even if no new adapter was built.
					traitesList.setOnItemClickListener(new MonEmcListItemClickListener(LoadTelechargementsTask.this));
				}
				if (AppUtils.telechargementIsChanged) {
					AppUtils.telechargementIsChanged = false;

					telechargementsAdapter = new SelectableEntryAdapter(activity.getApplicationContext(),
							(ArrayList<Entry>) telechargements, telechargementsArticles, telechargementsTraites,
							activity, messageHandler);

					telechargementsList.setAdapter(telechargementsAdapter);
					// Rows are shown only for a connected user with at least one download.
					// Otherwise the list and layout are hidden and the download button made
					// invisible.
					if (telechargements.size() != 0 && AppUtils.getConnectedState(activity.getApplicationContext())) {
						telechargementsList.setVisibility(View.VISIBLE);
						activity.findViewById(2131297384).setVisibility(View.INVISIBLE);
						activity.findViewById(2131296305).setVisibility(View.VISIBLE);
					} else {
						telechargementsList.setVisibility(View.GONE);
						activity.findViewById(2131297384).setVisibility(View.VISIBLE);
						activity.findViewById(2131296305).setVisibility(View.GONE);
						activity.findViewById(2131296477).setVisibility(View.INVISIBLE);
					}
				}
				if (AppUtils.favorisIsChanged) {
					AppUtils.favorisIsChanged = false;
					// The favorites filter id survives the rebuild by being reapplied as a string
					// filter. Example: filterId 3 gives filter("3"); with no adapter yet it is 0.
					int filter = favorisAdapter != null ? favorisAdapter.filterId : 0;

					favorisAdapter = new FavoriteAdapter(favoris, favorisArticles, favorisTraites, activity);
					FavoriteAdapter.supp = false;
					favorisAdapter.notifyDataSetChanged();
					favorisAdapter.getFilter().filter("" + filter);
					favorisList.setAdapter(favorisAdapter);
				}
				((Button) activity.findViewById(2131296487)).setText(2131755530);
				// The favorites and notes action buttons go back to their base label after every
				// successful run, whether or not their lists changed.
				if (AppUtils.noteIsChanged) {
					AppUtils.noteIsChanged = false;
					notesAdapter = new NoteListAdapter((ArrayList<Link>) notes, notesArticles, notesTraites, activity);
					NoteListAdapter.supp = false;
					notesList.setAdapter(notesAdapter);
					if (notes.size() == 0) {
						activity.findViewById(2131296488).setVisibility(View.INVISIBLE);
						((Button) activity.findViewById(2131296488)).setText(2131755530);
						notesList.setVisibility(View.GONE);
						activity.findViewById(2131297379).setVisibility(View.VISIBLE);
					} else {
						activity.findViewById(2131297379).setVisibility(View.INVISIBLE);
						notesList.setVisibility(View.VISIBLE);
					}
				}

				((Button) activity.findViewById(2131296488)).setText(2131755530);
				// The purchases page is rebuilt with the same visibility rules as menu case 2,
				// finding its views by id through the given activity.
				if (AppUtils.achatsIsChanged) {
					AppUtils.achatsIsChanged = false;
					achatsAdapter = new SelectionAdapter(activity.getApplicationContext(), (ArrayList<Record>) achats,
							achatsArticles, achatsTraites);
					achatsList.setAdapter(achatsAdapter);
					if (achats.size() == 0) {
						achatsList.setVisibility(View.GONE);
						activity.findViewById(2131297357).setVisibility(View.VISIBLE);
						activity.findViewById(2131296476).setVisibility(View.INVISIBLE);
					} else {
						achatsList.setVisibility(View.VISIBLE);
						activity.findViewById(2131297357).setVisibility(View.INVISIBLE);
						if (ServiceRetelechargerAchats.totalRetelecharger == 0) {
							activity.findViewById(2131296476).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		/**
		 * When no download re-download is pending and a download list already exists, the download
		 * button is shown if the list is not empty, and the selection buttons and progress layout
		 * are hidden with their labels reset.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (ServiceRetelecharger.totalRetelecharger == 0) {
				List<Entry> list = telechargements;
				if (list != null) {
					if (list.size() != 0) {
						activity.findViewById(2131296477).setVisibility(View.VISIBLE);
					}
					activity.findViewById(2131296462).setVisibility(View.GONE);
					activity.findViewById(2131296504).setVisibility(View.GONE);
					activity.findViewById(2131296499).setVisibility(View.GONE);
					activity.findViewById(2131297016).setVisibility(View.GONE);
					((Button) activity.findViewById(2131296504)).setText(getString(2131755559));
					((Button) activity.findViewById(2131296499)).setText(getString(2131755064));
				}
			}
		}
	}
}
