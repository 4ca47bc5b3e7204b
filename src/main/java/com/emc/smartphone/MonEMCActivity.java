package com.emc.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.model.Entry;
import app.model.Favorite;
import app.model.Item;
import app.model.Link;
import app.model.Record;
import app.ui.FavoriteAdapter;
import app.ui.NoteListAdapter;
import app.ui.SelectableEntryAdapter;
import app.ui.SelectionAdapter;
import app.ui.TraiteListAdapter;

import com.emc.BaseActivityStatus;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that drives two re-download flows, articles through ServiceRetelecharger and purchases
 * through ServiceRetelechargerAchats. Each flow has a selection observer and a broadcast receiver
 * that mirrors the service's progress into the UI.
 */
public class MonEMCActivity extends BaseActivityStatus {
	public static MonEMCActivity instance;
	public final Handler mainHandler = new Handler();
	public final Handler achatReceiverHandler = new Handler();
	public static SelectableEntryAdapter adapter;
	public static NoteListAdapter notadap;
	public ListView connexionListView;
	public AlertDialog alertDialog;
	public ProgressDialog progressDialog;
	public TextView connexionMessageView;
	public static ListView articlesListView;
	public FavoriteAdapter achatsAdapter;
	public EditText searchEdit;
	public ImageView logoImage;
	public TextView headerText;
	public RelativeLayout contentLayout;
	public static List<Favorite> favoriteItems;
	public TextView purchasesEmptyText;
	public TextView downloadsEmptyText;
	public TextView favoritesEmptyText;
	public ListView downloadList;
	public static ListView downloadListView;
	public Button purchaseSelectButton;
	public Button purchaseDeselectButton;
	public Button purchaseCancelButton;
	public View purchaseDeselectView;
	public CheckBox purchaseSelectAllBox;
	public ProgressBar purchaseProgressBar;
	public RelativeLayout purchasePanel;
	public TextView purchaseLabelText;
	public TextView purchaseNumberLabel;
	public TextView purchaseTotalLabel;
	public Button purchaseStartButton;
	public Button purchasesCloseButton;
	public Button returnButton;
	public Button clearButton;
	public Button cancelAllButton;
	public Button deleteButton;
	public View downloadDeselectView;
	public CheckBox downloadSelectAllBox;
	public Button actionButton;
	public Button actionButton2;
	public Button backButton;
	public LinearLayout downloadButtonsPanel;
	public Button downloadsCloseButton;
	public static ListView favorisList;
	public Button freeArticlesSelectButton;
	public Button searchClearButton;
	public Button favoritesToggleButton;
	public Button accountButton;
	public Button favoritesCloseButton;
	public Button closeButton;
	public RelativeLayout bottomBar;
	public RelativeLayout favoritesActionLayout;
	public TextView articleTitle;
	public TextView articleStatus;
	public TextView articleDetail;
	public ProgressBar articleProgress;
	public TextView purchaseNumberText;
	public TextView purchaseLabelText2;
	public LinearLayout layout;
	public ViewFlipper viewFlipper;
	public List<Entry> entries;
	public List<Item> items;
	public List<Link> links;
	public ArrayList<Record> articleList;
	public static ListView traitesList;
	public TraiteListAdapter traitesAdapter = null;
	public SelectionAdapter purchasesAdapter = null;
	public AutoUpdatePopup articlesPopup;
	public AutoUpdatePopup purchaseDialog;
	public AutoUpdatePopup helpPopup;
	public AlertDialog.Builder dialogBuilder;
	public Activity activity;
	public boolean firstLoad = true;
	public Intent articleDownloadIntent = null;
	public Intent purchaseServiceIntent = null;
	/**
	 * Runs on every change to the article adapter while registered. It keeps
	 * AppUtils.pathRetelecharger, the select-all box and the action button labels in step with the
	 * checked rows.
	 */
	public DataSetObserver downloadObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Assumes getCheckedPositions returns an ArrayList of adapter positions. Each position
			// is passed back to adapter.getItem below.
			final int selectedCount = ((ArrayList<Integer>) adapter.getCheckedPositions()).size();

			// While a filter is active the previous path array is kept as it was, so positions
			// from the filtered view never overwrite it.
			if (!adapter.filterActive) {
				// Replaced on each change and sized to the selection, in checked-position order.
				// With 3 rows checked the array has 3 subtitles.
				AppUtils.pathRetelecharger = new String[selectedCount];
				for (int idx = 0; idx < selectedCount; idx++) {
					AppUtils.pathRetelecharger[idx] = adapter.getItem(((ArrayList<Integer>) adapter.getCheckedPositions()).get(idx)).subtitle;
				}
			}

			// The tag stays "silent" for the whole selection mode. The receiver resets it to null
			// when the mode ends.
			downloadSelectAllBox.setTag("silent");
			// Checked only when at least one row is checked and every row is checked. So 0 of 0
			// leaves the box unchecked, as does 4 of 5.
			if (!(selectedCount == 0 || selectedCount != adapter.getCount())) {
				downloadSelectAllBox.setChecked(true);
			} else {
				downloadSelectAllBox.setChecked(false);
			}

			// Labels are only rewritten while the button is visible. With 3 selected the text
			// becomes the base label followed by "(3)".
			if (clearButton.isShown()) {
				if (selectedCount != 0) {
					clearButton.setText(MonEMCActivity.this.getString(2131755559) + "(" + selectedCount + ")");
					clearButton.setEnabled(true);
				} else {
					clearButton.setText(MonEMCActivity.this.getString(2131755559));
					clearButton.setEnabled(false);
				}
			}

			if (cancelAllButton.isShown()) {
				if (selectedCount != 0) {
					cancelAllButton.setText(MonEMCActivity.this.getString(2131755064) + "(" + selectedCount + ")");
					cancelAllButton.setEnabled(true);
				} else {
					cancelAllButton.setText(MonEMCActivity.this.getString(2131755064));
					cancelAllButton.setEnabled(false);
				}
			}
		}
	};
	/**
	 * Purchase counterpart of downloadObserver. It rebuilds AppUtils.pathRetelechargerAchats on
	 * every change, with no filter check.
	 */
	public DataSetObserver purchaseObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			final int selectedCount = ((ArrayList<Integer>) purchasesAdapter.getCheckedPositions()).size();

			AppUtils.pathRetelechargerAchats = new String[selectedCount];
			for (int idx = 0; idx < selectedCount; idx++) {
				AppUtils.pathRetelechargerAchats[idx] = purchasesAdapter.getItem(((ArrayList<Integer>) purchasesAdapter.getCheckedPositions()).get(idx)).path;
			}

			purchaseSelectAllBox.setTag("silent");
			// Here an empty list counts as fully selected: 0 of 0 checks the box.
			if (selectedCount != purchasesAdapter.getCount()) {
				purchaseSelectAllBox.setChecked(false);
			} else {
				purchaseSelectAllBox.setChecked(true);
			}

			if (purchaseSelectButton.isShown()) {
				if (selectedCount != 0) {
					purchaseSelectButton.setText(MonEMCActivity.this.getString(2131755064) + "(" + selectedCount + ")");
					purchaseSelectButton.setEnabled(true);
				} else {
					purchaseSelectButton.setText(MonEMCActivity.this.getString(2131755064));
					purchaseSelectButton.setEnabled(false);
				}
			}
		}
	};
	public ArrayList<String> productCodes = new ArrayList<String>();
	public ArrayList<String> productNames = new ArrayList<String>();
	public ArrayList<String> connexionLabels = new ArrayList<String>();
	public ArrayList<Traite> allTraites = null;
	public ArrayList<Traite> filteredTraites = null;
	public ArrayList<Traite> pendingTraites = null;
	public ArrayList<Traite> downloadTraites = null;
	public ArrayList<Traite> traites = null;
	public ArrayList<Article> allArticles = null;
	public ArrayList<Article> articlesB = null;
	public ArrayList<Article> archivedArticles = null;
	public ArrayList<Article> articlesD = null;
	public boolean receiversRegistered = false;
	public boolean downloadObserverRegistered = false;
	public boolean downloadPanelHidden = false;
	/**
	 * Reacts only to the article re-download action. Every broadcast with that action must carry a
	 * "label" extra.
	 */
	public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("es.tempos21.sync.client.RetelechargerReceiver")) {
				if (intent.getStringExtra("label").equals("finish")) {
					articlesPopup.dismiss();
					// Stops the service through the intent that was kept when starting it. If none
					// was kept, an explicit intent for the service class is built instead.
					if (articleDownloadIntent == null)
						stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
					else
						stopService(articleDownloadIntent);
					downloadButtonsPanel.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					actionButton.setVisibility(View.VISIBLE);
					cancelAllButton.setVisibility(View.GONE);
					downloadDeselectView.setVisibility(View.GONE);
					downloadSelectAllBox.setChecked(false);
					clearButton.setVisibility(View.GONE);
					// The observer is removed before notifyDataSetChanged and clearSelection. This
					// keeps the teardown from rebuilding the path array or relabelling the buttons
					// through onChanged.
					if (downloadObserverRegistered) adapter.unregisterDataSetObserver(downloadObserver);
					adapter.selectionMode = false;
					adapter.notifyDataSetChanged();
					downloadSelectAllBox.setTag(null);
					adapter.clearSelection();
					// Button texts are reset directly because onChanged no longer runs once the
					// observer is gone.
					clearButton.setText(MonEMCActivity.this.getString(2131755559));
					cancelAllButton.setText(MonEMCActivity.this.getString(2131755064));
					// Cleared last, so a later teardown does not unregister the observer a second
					// time.
					downloadObserverRegistered = false;
				} else if (intent.getStringExtra("label").equals("noMemory")) {
					// Same teardown as "finish", plus an out-of-memory alert.
					articlesPopup.dismiss();
					if (articleDownloadIntent == null)
						stopService(new Intent(getApplicationContext(), ServiceRetelecharger.class));
					else
						stopService(articleDownloadIntent);
					AppUtils.showAlertNoMemory(MonEMCActivity.this);
					bottomBar.setVisibility(View.GONE);
					downloadButtonsPanel.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					actionButton.setVisibility(View.VISIBLE);
					cancelAllButton.setVisibility(View.GONE);
					downloadDeselectView.setVisibility(View.GONE);
					downloadSelectAllBox.setChecked(false);
					clearButton.setVisibility(View.GONE);
					if (downloadObserverRegistered) adapter.unregisterDataSetObserver(downloadObserver);
					adapter.selectionMode = false;
					adapter.notifyDataSetChanged();
					downloadSelectAllBox.setTag(null);
					adapter.clearSelection();
					clearButton.setText(MonEMCActivity.this.getString(2131755559));
					cancelAllButton.setText(MonEMCActivity.this.getString(2131755064));
					downloadObserverRegistered = false;
				} else if (intent.getStringExtra("label").equals("error")) {
				} else if (intent.equals(null)) {
					articleProgress.setProgress(0);
					articleTitle.setText("");
					articleStatus.setText("");
					articleDetail.setText("");
				} else {
					// Any other label is treated as a progress update. Its "progress" extra must
					// be a decimal integer string, and "label" and "number" are shown as sent.
					int progress = Integer.parseInt(intent.getStringExtra("progress"));
					articleProgress.setProgress(progress);
					articleTitle.setText(intent.getStringExtra("label"));
					articleStatus.setText(intent.getStringExtra("number"));
					// The total is read from a static field on the service, so the line reads e.g.
					// "/12" next to the current number.
					articleDetail.setText("/" + ServiceRetelecharger.totalRetelecharger);
					// When the panel has been hidden, progress values are still written, but the
					// panel and buttons are not forced back on.
					if (!downloadPanelHidden) {
						bottomBar.setVisibility(View.VISIBLE);
						downloadButtonsPanel.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.GONE);
						cancelAllButton.setVisibility(View.GONE);
						downloadDeselectView.setVisibility(View.GONE);
						downloadSelectAllBox.setChecked(false);
						downloadSelectAllBox.setTag(null);
						clearButton.setVisibility(View.GONE);
						actionButton.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	public boolean purchaseObserverRegistered = false;
	public boolean purchasePanelHidden = false;
	/**
	 * Purchase counterpart of downloadReceiver. It reacts only to the purchase re-download action,
	 * and "label" is required on each broadcast.
	 */
	public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("es.tempos21.sync.client.RetelechargerAchatReceiver")) {
				if (intent.getStringExtra("label").equals("finish")) {
					purchaseDialog.dismiss();
					// Stops the purchase service through its kept start intent, or an explicit
					// class intent when none was kept.
					if (purchaseServiceIntent == null)
						stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
					else
						stopService(purchaseServiceIntent);
					purchasePanel.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					purchaseCancelButton.setVisibility(View.GONE);
					purchaseStartButton.setVisibility(View.VISIBLE);
					purchaseSelectButton.setVisibility(View.GONE);
					purchaseDeselectView.setVisibility(View.GONE);
					purchaseSelectAllBox.setChecked(false);
					// As in the article flow, the observer is removed before the adapter is
					// notified and cleared, so the teardown does not trigger onChanged.
					if (purchaseObserverRegistered)
						purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
					purchasesAdapter.selectionMode = false;
					purchasesAdapter.notifyDataSetChanged();
					purchaseSelectAllBox.setTag(null);
					purchasesAdapter.clearSelection();
					purchaseSelectButton.setText(MonEMCActivity.this.getString(2131755064));
					purchaseObserverRegistered = false;
				} else if (intent.getStringExtra("label").equals("noMemory")) {
					purchaseDialog.dismiss();
					if (purchaseServiceIntent == null)
						stopService(new Intent(getApplicationContext(), ServiceRetelechargerAchats.class));
					else
						stopService(purchaseServiceIntent);
					AppUtils.showAlertNoMemory(MonEMCActivity.this);
					purchasePanel.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					purchaseCancelButton.setVisibility(View.GONE);
					purchaseStartButton.setVisibility(View.VISIBLE);
					if (purchaseObserverRegistered) {
						purchaseSelectButton.setVisibility(View.GONE);
						purchaseDeselectView.setVisibility(View.GONE);
						purchaseSelectAllBox.setChecked(false);
					}
					purchasesAdapter.unregisterDataSetObserver(purchaseObserver);
					purchasesAdapter.selectionMode = false;
					purchasesAdapter.notifyDataSetChanged();
					purchaseSelectAllBox.setTag(null);
					purchasesAdapter.clearSelection();
					purchaseSelectButton.setText(MonEMCActivity.this.getString(2131755064));
					purchaseObserverRegistered = false;
				} else if (intent.getStringExtra("label").equals("error")) {
				} else if (intent.equals(null)) {
					purchaseProgressBar.setProgress(0);
					purchaseLabelText.setText("");
					purchaseNumberLabel.setText("");
					purchaseTotalLabel.setText("");
				} else {
					// Progress updates follow the same rules as the article flow: "progress" must
					// parse as an int.
					int progress = Integer.parseInt(intent.getStringExtra("progress"));
					purchaseProgressBar.setProgress(progress);
					purchaseLabelText.setText(intent.getStringExtra("label"));
					purchaseNumberLabel.setText(intent.getStringExtra("number"));
					purchaseTotalLabel.setText("/" + ServiceRetelechargerAchats.totalRetelecharger);
					// purchasePanelHidden keeps progress updates from re-showing the panel after
					// it was hidden.
					if (!purchasePanelHidden) {
						purchasePanel.setVisibility(View.VISIBLE);
						layout.setVisibility(View.VISIBLE);
						purchaseCancelButton.setVisibility(View.GONE);
						purchaseSelectButton.setVisibility(View.GONE);
						purchaseDeselectView.setVisibility(View.GONE);
						purchaseSelectAllBox.setChecked(false);
						purchaseSelectAllBox.setTag(null);
						purchaseStartButton.setVisibility(View.GONE);
					}
				}

			}

		}
	};
}
