package com.emc.smartphone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.download.AnalyticsTracker;
import app.database.ArticleDao;
import app.database.DownloadDao;
import app.database.PromoDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import ui.ArticleItemClickListener;
import app.model.Bookmark;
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
import app.language.AppUtils;

import com.emc.BaseActivityStatus;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonEMCActivity extends BaseActivityStatus {
	public static MonEMCActivity instance;
	public Button actionButton;
	public Button actionButton2;
	public ViewFlipper viewFlipper;

	public TextView downloadsEmptyText;

	public ProgressDialog progressDialog6;
	public RelativeLayout bottomBar, contentLayout;
	public Button clearButton, backButton, cancelAllButton;
	public View downloadDeselectView;
	public CheckBox downloadSelectAllBox;
	public ImageView imageView;

	public TextView connexionMessageView;
	
	public List<Record> articlesList;

	public static List<Item> favoriteItems;

	public final Handler mainHandler = new Handler();
	public final Handler achatReceiverHandler = new Handler();
	public boolean firstLoad = true;

	public boolean receiversRegistered = false;

	
	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws, so this flag guards against
		// onStop having already unregistered them.
		if (receiversRegistered) {
			unregisterReceiver(downloadReceiver);
			unregisterReceiver(purchaseReceiver);
			receiversRegistered = false;
		}
		AppUtils.activityRefeshMonEMC = null;
		viewFlipper = null;
		notadap = null;
		traitesAdapter = null;
		// adapter is static and outlives this instance; setting it to null makes the next
		// DownloadListTask rebuild it instead of reusing old rows.
		adapter = null;
		purchasesAdapter = null;
		achatsAdapter = null;
		connexionLabels = null;
		productCodes = null;
		productNames = null;
		allTraites = null;
		filteredTraites = null;
		pendingTraites = null;
		downloadTraites = null;
		allArticles = null;
		articlesB = null;
		archivedArticles = null;
		articlesD = null;
		favoriteItems = null;
		articlesList = null;
		accounts = null;
        contracts = null;
        articleList = null;	
		
		System.gc();
		super.onDestroy();
	}

	public static ListView articlesListView;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is consumed; returning false lets the system handle every other key.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			// Back never closes the activity: it returns to the first page of the flipper, and on
			// the first page it does nothing.
			if (viewFlipper.getDisplayedChild() != 0) {
				Animation anim1 = AnimationUtils.loadAnimation(this,
						R.animator.push_left_in);
				Animation anim2 = AnimationUtils.loadAnimation(this,
						R.animator.push_left_out);
				viewFlipper.setInAnimation(anim1);
				viewFlipper.setOutAnimation(anim2);
				viewFlipper.setDisplayedChild(0);
			}

			return true;
		}

	}

	public static ListView downloadList;
	public static SelectableEntryAdapter adapter;
	public List<Entry> accounts;
	public List<Link> contracts;
	public FavoriteAdapter achatsAdapter = null;
	public ArrayList<Favorite> articleList;

	@Override
	public void onResume() {

		// KEYBOARDHIDDEN_NO means a keyboard is exposed; the soft keyboard is hidden so it does
		// not cover the page on return.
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
		// The Handler argument makes onReceive run on that handler's thread, here the thread that
		// created the activity.
		registerReceiver(downloadReceiver, downloadFilter, null, mainHandler);

		IntentFilter purchaseFilter = new IntentFilter();
		purchaseFilter
				.addAction("es.tempos21.sync.client.RetelechargerAchatReceiver");
		registerReceiver(purchaseReceiver, purchaseFilter, null,
				achatReceiverHandler);

		// Both onStart and onResume register the receivers; this flag tells onStop and onDestroy
		// there is something to unregister.
		receiversRegistered = true;

		// The account menu and the lists are rebuilt on every return to the foreground.
		refreshView(MonEMCActivity.this);

	}

	public TraiteListAdapter traitesAdapter;
	public SelectionAdapter purchasesAdapter = null;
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
	public static ListView favoritesListView;

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter
				.addAction("es.tempos21.sync.client.RetelechargerReceiver");
		registerReceiver(downloadReceiver, downloadFilter, null, mainHandler);

		IntentFilter purchaseFilter = new IntentFilter();
		purchaseFilter
				.addAction("es.tempos21.sync.client.RetelechargerAchatReceiver");
		registerReceiver(purchaseReceiver, purchaseFilter, null,
				achatReceiverHandler);

		receiversRegistered = true;

	}

	@Override
	public void onStop() {
		super.onStop();
		if (receiversRegistered) {
			unregisterReceiver(downloadReceiver);
			unregisterReceiver(purchaseReceiver);
			receiversRegistered = false;
		}

	}

	public void refreshTabConnexion(Activity act) {

		// Cleared first so repeated calls do not stack the five labels.
		connexionLabels.clear();
		
		ConstraintLayout layConnexion = (ConstraintLayout) act.findViewById(R.id.lay_zone_connexion);
		TextView layConIfConnected = (TextView) act.findViewById(R.id.lay_zone_connexion);
		
		layConnexion.setVisibility(View.VISIBLE);
		layConIfConnected.setVisibility(View.GONE);
		
		
		final TextView txtMailTel = (TextView) act.findViewById(R.id.mailUserTitleTel);

		AppUtils.getConnectedState(act);
		txtMailTel.setText(AppUtils.getLastUserConnexion(act));
		
		connexionLabels.add(act.getApplicationContext().getString(
				R.string.ainformationInfoPers));
		connexionLabels.add(act.getApplicationContext().getString(
				R.string.aIdentification));
		connexionLabels.add(act.getApplicationContext().getString(
				R.string.aInformation));
		connexionLabels.add(act.getApplicationContext().getString(
				R.string.aMesPreferences));
		connexionLabels.add(act.getApplicationContext().getString(
				R.string.Deconexion));

		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(act,
				R.layout.activity_mesmaj, R.id.label, connexionLabels);
		
		
		
		connexionListView = (ListView) act.findViewById(R.id.labelsListV);
		connexionListView.setAdapter(mAdapter);

		// refreshView rebuilds the same labels and adapter and starts a DataLoadTask; the flipper
		// is then reset to its first page.
		refreshView(act);
	
		 viewFlipper = (ViewFlipper) act.findViewById(R.id.viewflipper);
		
		viewFlipper.setDisplayedChild(0);
	
	}

	/**
	 * Loads the user's downloads off the main thread and shows them on page 5 of the flipper, or
	 * an empty-state message.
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
			progressDialog6 = new ProgressDialog(MonEMCActivity.this, 2131820826);
			progressDialog6.setCancelable(false);
			progressDialog6.show();
			// Set after show() so it replaces the layout the dialog builds when first shown; the
			// dialog cannot be cancelled and is dismissed in onPostExecute.
			progressDialog6.setContentView(progressBar);
		}

		@Override
		public Void doInBackground(Void... params) {

			AnalyticsTracker.getInstance().logScreen(
					"/3.4.6/MonEMC/mes_telechargements");

			// The list is rebuilt only when there is no adapter yet or the downloads are flagged
			// as changed; otherwise firstLoad is false and onPostExecute reuses the existing
			// adapter.
			if ((adapter == null) || (AppUtils.telechargementIsChanged == true)) {

				firstLoad = true;

				List<Entry> entries = new ArrayList<Entry>();

				// Any exception, such as a download whose article is missing, ends the loop;
				// entries keeps what was added before it.
				try {
					DownloadDao downloadDao = new DownloadDao(
							getApplicationContext());
					downloadDao.open();

					AppUtils.getConnectedState(getApplicationContext());
					final String userId = AppUtils.getLastUserConnexion(getApplicationContext());

					List<Entry> downloads = downloadDao
							.findAllByEmail(userId);
					downloadDao.close();

					// Each download's title holds an article id. A selected download is checked
					// against promos, any other against traités, both by product code.
					for (Entry download : downloads) {
						boolean isMonPromo = false;
						ArticleDao articleDao = new ArticleDao(
								getApplicationContext());
						articleDao.open();
						Article a = articleDao.findById(download.title);
						articleDao.close();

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

								// A record counts only when the hash of its id and subtitle equals
								// its title; it is then kept if not expired or, once expired, if
								// still enabled.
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

									// Once a record matched, the enabled fallback below no longer
									// applies: an expired, disabled record drops the download even
									// if the download itself is enabled.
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

						// With no record, or a hash mismatch, the download's own enabled flag
						// decides.
						if (isMonPromo == false) {

							if (download.enabled) {
								entries.add(download);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				MonEMCActivity.this.productCodes.clear();
				MonEMCActivity.this.productNames.clear();
				MonEMCActivity.this.articlesD = new ArrayList<Article>();

				ArticleDao articleDaos = new ArticleDao(getApplicationContext());
				articleDaos.open();
				List<Article> articles = articleDaos.findByIds2(entries);
				articleDaos.close();

				// articlesD follows the order of entries; an entry matching several articles, or
				// several entries sharing a title, add repeated articles.
				for (int i = 0; i < entries.size(); i++) {
					for (int j = 0; j < articles.size(); j++) {
						if (articles.get(j).id.equals(entries.get(i).title)) {
							articlesD.add(articles.get(j));
						}
					}
				}

				// productCodes stays index-aligned with articlesD, e.g. productCodes[2] is
				// articlesD[2].codeProduit.
				for (int i = 0; i < articlesD.size(); i++) {
					productCodes.add(articlesD.get(i).codeProduit);
				}

				accounts = new ArrayList<Entry>();

				// Keeps only entries that have an article, compared case-insensitively, e.g.
				// entries A, B, C with articles for A and C give accounts A, C.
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
				// accounts holds the same Entry objects, so clearing these temporary lists does
				// not empty it.
				entries.clear();

				TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
				traiteDao.open();
				// The cast requires findByIds to return an ArrayList.
				downloadTraites = (ArrayList<Traite>) traiteDao.findByIds(productCodes);
				traiteDao.close();


			} else {
				firstLoad = false;
			}

			return null;

		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			// firstLoad true means doInBackground rebuilt accounts, articlesD and downloadTraites,
			// so a new adapter is built from them.
			if (firstLoad) {
				
				MonEMCActivity.adapter = new SelectableEntryAdapter(
						getApplicationContext(), (ArrayList<Entry>) accounts,
						articlesD, downloadTraites, MonEMCActivity.this,
						messageHandler);

			
				downloadList.setAdapter(adapter);
				actionButton.setEnabled(false);
				
				// Offline or an unavailable adapter shows the connect message and hides the list
				// and the action button; an empty list shows the other message.
				if (adapter.isUnavailable()
						|| (AppUtils.getConnectedState(getApplicationContext()) == false)) {

					downloadList.setVisibility(View.GONE);
					downloadsEmptyText.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					 
					actionButton.setVisibility(View.INVISIBLE);
					
					downloadsEmptyText
							.setText(getString(R.string.fav_telech_connecter));
				} else {
					if ((adapter.getCount() == 0)) {

						downloadList.setVisibility(View.GONE);
						downloadsEmptyText.setVisibility(View.VISIBLE);
						downloadsEmptyText
								.setText(getString(R.string.telech_need_Life));
						
					} else {
						
						// The action button is enabled only while totalRetelecharger is 0.
						if (ServiceRetelecharger.totalRetelecharger == 0) {
							actionButton.setEnabled(true);
						}

						actionButton.setVisibility(View.VISIBLE);
						
						downloadList.setVisibility(View.VISIBLE);
						downloadsEmptyText.setVisibility(View.INVISIBLE);
						contentLayout.setVisibility(View.VISIBLE);


					}
				}

				downloadList.setOnItemClickListener(new ArticleItemClickListener(
						MonEMCActivity.this));

			} else {
				actionButton.setEnabled(false);

				if (adapter.isUnavailable()
						|| (AppUtils.getConnectedState(getApplicationContext()) == false)) {
					downloadList.setVisibility(View.GONE);
					downloadsEmptyText.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					actionButton.setVisibility(View.INVISIBLE);
					downloadsEmptyText
							.setText(getString(R.string.fav_telech_connecter));
				} else {

					if ((adapter.getCount() == 0)) {

						downloadList.setVisibility(View.GONE);

						downloadsEmptyText
								.setText(getString(R.string.telech_need_Life));
						downloadsEmptyText.setVisibility(View.VISIBLE);
						
					} else {

						// While totalRetelecharger is not 0 the views keep their previous state.
						if (ServiceRetelecharger.totalRetelecharger == 0) {
							downloadList.setVisibility(View.VISIBLE);
							downloadsEmptyText.setVisibility(View.INVISIBLE);
							contentLayout.setVisibility(View.VISIBLE);
							
							// A visible back button keeps the action button hidden.
							if(backButton.getVisibility()==View.VISIBLE){
								actionButton.setVisibility(View.GONE);
							} else {
								actionButton.setVisibility(View.VISIBLE);

								actionButton.setEnabled(true);
							}
						}
					}
				}
			}

			// isShown() is true only when the button and all its parents are visible; the
			// selection controls are then hidden and the select-all box unchecked.
			if (actionButton.isShown()) {
				bottomBar.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				cancelAllButton.setVisibility(View.GONE);
				downloadDeselectView.setVisibility(View.GONE);
				downloadSelectAllBox.setChecked(false);
				clearButton.setVisibility(View.GONE);

			}

			
			AnalyticsTracker.getInstance().logScreen(
					"/3.4.6/MonEMC/mes_telechargements");

			// Guards against a dialog never created or already dismissed.
			if ((progressDialog6 != null)
					&& (progressDialog6.isShowing())) {
				progressDialog6.dismiss();
			}
			
			
			if (actionButton.isShown()) {
				bottomBar.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				cancelAllButton.setVisibility(View.GONE);
				downloadDeselectView.setVisibility(View.GONE);
				downloadSelectAllBox.setChecked(false);
				clearButton.setVisibility(View.GONE);

			}

		
			AnalyticsTracker.getInstance().logScreen(
					"/3.4.6/MonEMC/mes_telechargements");

			if ((progressDialog6 != null)
					&& (progressDialog6.isShowing())) {
				progressDialog6.dismiss();
			}

		}
	}

	
	public void removeNotes(Activity act,ArrayList<Link> contracts,ArrayList<Article> articlesList,ArrayList<Traite>BestSellers ){

		downloadListView = (ListView) act.findViewById(R.id.downloadListTel);
		notadap = new NoteListAdapter(contracts,articlesList,BestSellers,act);
		
		// The adapter is built either way but attached only when there is at least one contract;
		// otherwise the button is hidden and the empty text shown.
		if(contracts.size()==0){
			act.findViewById(R.id.boutonViewNote).setVisibility(View.INVISIBLE);
			((Button) act.findViewById(R.id.boutonViewNote)).setText(R.string.telech_need_note);

			downloadListView.setVisibility(View.GONE);
			act.findViewById(R.id.y_w_L_text).setVisibility(View.VISIBLE);
		}else{
			act.findViewById(R.id.y_w_L_text).setVisibility(View.INVISIBLE);
			downloadListView.setVisibility(View.VISIBLE);
			downloadListView.setAdapter(notadap);
			
		}


	}
	
	public static NoteListAdapter notadap;
	public static ListView downloadListView;
	public ListView connexionListView;
	public ListView traitesList;

	// Rebuilds the account menu for the current connection state, then reloads the lists
	public void refreshView(final Activity act) {

		// connexionMessageView is read from this instance, not from act, and must be set before
		// this is called.
		traitesList = (ListView) act.findViewById(R.id.traitesList);

		// Both branches build the same five labels; only the connected branch shows the connection
		// zone and the last user's address.
		if ((AppUtils.Connecter == false)) {

			
			((ConstraintLayout) act.findViewById(R.id.lay_zone_connexion)).setVisibility(View.GONE);
			this.connexionMessageView.setVisibility(View.VISIBLE);
			
			
			connexionLabels.clear();
			
			connexionLabels.add(act.getString(R.string.ainformationInfoPers));
			connexionLabels.add(act.getString(R.string.aIdentification));
			connexionLabels.add(act.getString(R.string.aInformation));
			connexionLabels.add(act.getString(R.string.aMesPreferences));
			connexionLabels.add(act.getString(R.string.Deconexion));

		} else {

			connexionLabels.clear();
			
			connexionLabels.add(act.getString(R.string.ainformationInfoPers));
			connexionLabels.add(act.getString(R.string.aIdentification));
			connexionLabels.add(act.getString(R.string.aInformation));
			connexionLabels.add(act.getString(R.string.aMesPreferences));
			connexionLabels.add(act.getString(R.string.Deconexion));

			((ConstraintLayout) act.findViewById(R.id.lay_zone_connexion)).setVisibility(View.VISIBLE);
			this.connexionMessageView.setVisibility(View.GONE);

			final TextView txtMailTel = (TextView) act.findViewById(R.id.mailUserTitleTel);
			AppUtils.getConnectedState(act);
			txtMailTel.setText(AppUtils.getLastUserConnexion(act));
			
		}

		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(act,
				R.layout.activity_mesmaj, R.id.label, connexionLabels);
		
		connexionListView = (ListView) act.findViewById(R.id.labelsListV);
		connexionListView.setAdapter(mAdapter);

		// Setting telechargementIsChanged makes the next DownloadListTask rebuild its adapter
		// instead of reusing it.
		AppUtils.mesTraitesIsChanged = true;
		AppUtils.telechargementIsChanged = true;

		DataLoadTask refr = new DataLoadTask(act);
		refr.execute();
	}

	 
}
