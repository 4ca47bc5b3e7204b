package com.emc.smartphone;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.ArticleDao;
import app.database.ContentSync;
import app.database.DownloadDao;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.database.PromoDao;
import app.database.PurchaseDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.language.AppUtils;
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

import ui.ProductItemClickListener;
import ui.TraiteFicheClickListener;
import ui.TraiteItemClickListener;
import ui.TraiteNameComparator;
import ui.TraiteNoteClickListener;
import ui.ViewToggleListener;

import com.emc.BaseActivityStatus;
import com.emc.model.Article;
import com.emc.model.Traite;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen holding the traites, favorites, purchases, notes and downloads lists. Each list is
 * reloaded only while its AppUtils change flag is set.
 */
public class MonEMCActivity extends BaseActivityStatus {
	 public static MonEMCActivity instance;
	 public TextView purchaseNumberText;
	 public TraiteListAdapter traitesAdapter = null;
	 public SelectionAdapter purchasesAdapter = null;
	 public RelativeLayout contentLayout;
	 public Button favoritesToggleButton;
	 public static ListView favorisList;
	 public FavoriteAdapter achatsAdapter;
	 public static List<Item> favoriteItems;
		/**
		 * Articles shown by the favorites adapter.
		 */
		public ArrayList<Article>  allArticles = null;
		/**
		 * Traites shown by the favorites adapter.
		 */
		public ArrayList<Traite>  allTraites = null;
	 public ListView traitesList;
	 public static ListView articlesListView;
	 // traites shown by the notes adapter
	 public ArrayList<Traite> filteredTraites = null;
	 public Button actionButton2;
	 public static ListView downloadListView;
	 public static ListView downloadList;
	 public static SelectableEntryAdapter adapter;
	 public static NoteListAdapter notadap;
	 public ArrayList<Traite> pendingTraites = null;
	 public List<Link> contracts;
	 public List<Record> articlesList;
	 public List<Entry> accounts;
		/**
		 * Traites shown by the downloads adapter.
		 */
		public ArrayList<Traite> downloadTraites = null;
		/**
		 * Articles shown by the downloads adapter.
		 */
		public ArrayList<Article> articlesD = null;
		/**
		 * Traites shown by the traites list.
		 */
		public ArrayList<Traite> traites = null;
		/**
		 * Articles shown by the notes adapter.
		 */
		public ArrayList<Article> articlesB = null;
		/**
		 * Articles shown by the purchases adapter.
		 */
		public ArrayList<Article> archivedArticles = null;
		public LinearLayout layout;


		/**
		 * Reloads in the background the lists whose change flag is set,
		 * then refreshes their views.
		 */
		public class DataLoadTask extends AsyncTask<Void, Integer, String> {
			/** An activity to get hold of a context, resources, database, etc. */
			public Activity activity;

			/**
			 * Construct a new asynchronous task which reloads the data.
			 * @param activity   an activity used to get the application context,
			 * find views, etc.
			 */
			public DataLoadTask(Activity activity) {
				this.activity = activity;
			}

			/**
			 * Load the lists whose change flag is set.
			 * @return "done" when loading succeeded, null otherwise
			 */
			public String loadData() {
				// Any exception aborts the whole load and returns null. Lists filled by earlier
				// blocks are kept, but no view is refreshed and no flag is cleared.
				try {
					// Shared by the purchases, notes and downloads blocks, each opening and
					// closing it around its own lookup.
					TraiteDao subscription = new TraiteDao(activity.getApplicationContext());
							// The blocks run in a fixed order and share one product-code list.
							// Each block fills it and then looks up traites by those codes.
							if(AppUtils.mesTraitesIsChanged){

							setMesTraites(MonEMCActivity.this, ContentSync.getInstance().loadMesTraites(activity.getApplicationContext()));
							// A fresh list, so the codes below are only the ids of the user's
							// traites.
							setProductCodes(MonEMCActivity.this, new ArrayList<String>());

							TraiteDao pending = new TraiteDao(activity.getApplicationContext());
							pending.open();
							for(int i=0; i<getMesTraites(MonEMCActivity.this).size(); i++){
								getProductCodes(MonEMCActivity.this).add(((Favorite) getMesTraites(MonEMCActivity.this).get(i)).getId());
							}
							setTraites(MonEMCActivity.this, (ArrayList) pending.findByIds(getProductCodes(MonEMCActivity.this)));
							pending.close();

							// findByIds replaces the list; the check keeps sorting from failing
							// when nothing was set.
							if(getTraites(MonEMCActivity.this) != null){
								Collections.sort(getTraites(MonEMCActivity.this), new TraiteNameComparator(this));
							}

						}

						if(AppUtils.favorisIsChanged){
							FavorisDao management = new FavorisDao(activity.getApplicationContext());
							management.open();
							List<Item> favorites = management.findAll();
							management.close();
							MonEMCActivity owner = (MonEMCActivity) activity;
							getProductCodes(owner).clear();

							ArticleDao articles = new ArticleDao(activity.getApplicationContext());
							articles.open();
							setAllArticles(owner, new ArrayList<Article>());

							// Articles are matched by id against each favorite's title.
							List<Article> favoriteArticles = articles.findByIds3(favorites);
							articles.close();


							// Keeps the favorites' order and takes at most one article per
							// favorite, the first with a matching id.
							for(int j=0; j<favorites.size(); j++){

									for(int i=0; i<favoriteArticles.size(); i++){
										if(favoriteArticles.get(i).getId().equals(favorites.get(j).getTitle())){
											getAllArticles(owner).add(favoriteArticles.get(i));
											break;
										}
									}
							}
							// The second pass keeps only favorites that found an article, so
							// favoriteItems and allArticles stay the same length and
							// index-aligned. For example, favorites A, B, C with articles for A
							// and C only give allArticles [a, c] and favoriteItems [A, C].
							setFavoriteItems(new ArrayList<Item>());
							for(int i =0 ; i<getAllArticles(owner).size();i++){
								getProductCodes(owner).add(((Article) getAllArticles(owner).get(i)).getCodeProduit());
							}
							for(int j=0; j<favorites.size(); j++){

								for(int i=0; i<getAllArticles(owner).size(); i++){
									if(((Article) getAllArticles(owner).get(i)).getId().equals(favorites.get(j).getTitle())){
										getFavoriteItems().add(favorites.get(j));
										break;
									}
								}
							}


							// the temporary lists are no longer needed
							favoriteArticles.clear();

							favorites.clear();

							// Traites are looked up from the codes of the kept articles only.
							TraiteDao pending2 = new TraiteDao(activity.getApplicationContext());
							pending2.open();
							setAllTraites(owner, (ArrayList) pending2.findByIds(getProductCodes(owner)));
							pending2.close();

						}


						if(AppUtils.achatsIsChanged){

							PurchaseDao management3 = new PurchaseDao(activity.getApplicationContext());

							management3.open();
							List<Record> subscriptions3 = management3.findAll();
							management3.close();

							// Clears what the favorites block left in the shared lists; the codes
							// are refilled from the purchased articles.
							getProductNames(MonEMCActivity.this).clear();
							getProductCodes(MonEMCActivity.this).clear();

							setArchivedArticles(MonEMCActivity.this, new ArrayList<Article>());
							ArticleDao articles3 = new ArticleDao(activity.getApplicationContext());
							articles3.open();

							List<Article> purchasedArticles = articles3.findByIds(subscriptions3);
							articles3.close();

							setArticlesList(MonEMCActivity.this, new ArrayList<Record>());

							// Same two-pass matching as the favorites. archivedArticles and
							// articlesList end up index-aligned, one entry per purchase record
							// that has an article.
							for(int j=0; j<subscriptions3.size(); j++){

									for(int i=0; i<purchasedArticles.size(); i++){
										if(purchasedArticles.get(i).getId().equals(subscriptions3.get(j).getTitle())){
											getArchivedArticles(MonEMCActivity.this).add(purchasedArticles.get(i));
											break;
										}
									}
							}

							for(int i=0; i<getArchivedArticles(MonEMCActivity.this).size(); i++){

								getProductCodes(MonEMCActivity.this).add(((Article) getArchivedArticles(MonEMCActivity.this).get(i)).getCodeProduit());

							}

							for(int j=0; j<subscriptions3.size(); j++){

								for(int i=0; i<getArchivedArticles(MonEMCActivity.this).size(); i++){
								if(((Article) getArchivedArticles(MonEMCActivity.this).get(i)).getId().equals(subscriptions3.get(j).getTitle())){
									getArticlesList(MonEMCActivity.this).add(subscriptions3.get(j));
									break;
									}
								}
							}


							// the temporary lists are no longer needed
							purchasedArticles.clear();

							subscriptions3.clear();

							subscription.open();
							setPendingTraites(MonEMCActivity.this, (ArrayList) subscription.findByIds(getProductCodes(MonEMCActivity.this)));
							subscription.close();

							// Emptied after the lookup, so the notes block does not start from the
							// purchase codes.
							getProductCodes(MonEMCActivity.this).clear();

						}

						if(AppUtils.noteIsChanged){

							NoteDao management2 = new NoteDao(activity.getApplicationContext());

							management2.open();
							List<Link> subscriptions2 = management2.findAll();
							management2.close();

							setArticlesB(MonEMCActivity.this, new ArrayList<Article>());
							ArticleDao articles2 = new ArticleDao(activity.getApplicationContext());

							articles2.open();
							List<Article> articlesright = articles2.findByIds4(subscriptions2);
							articles2.close();


							for(int j=0; j<subscriptions2.size(); j++){

											for(int i=0; i<articlesright.size(); i++){
										if(articlesright.get(i).getId().equals(subscriptions2.get(j).getTitle())){
										getArticlesB(MonEMCActivity.this).add(articlesright.get(i));
										break;
									}
								}
							}
							for(int i=0; i< getArticlesB(MonEMCActivity.this).size(); i++){
								// Concatenating with "" adds each code in its string form.
								getProductCodes(MonEMCActivity.this).add(((Article) getArticlesB(MonEMCActivity.this).get(i)).getCodeProduit()+"");
							}


							setContracts(MonEMCActivity.this, new ArrayList<Link>());

							// contracts is kept aligned with articlesB, one entry per note whose
							// article was found.
							for(int j=0; j<subscriptions2.size(); j++){
									for(int i=0; i<getArticlesB(MonEMCActivity.this).size(); i++){
									if(((Article) getArticlesB(MonEMCActivity.this).get(i)).getId().equals(subscriptions2.get(j).getTitle())){
									getContracts(MonEMCActivity.this).add(subscriptions2.get(j));
									break;
								}
							}
						}
							// the temporary lists are no longer needed
							articlesright.clear();
							subscriptions2.clear();

							subscription.open();
							setFilteredTraites(MonEMCActivity.this, (ArrayList) subscription.findByIds(getProductCodes(MonEMCActivity.this)));
							subscription.close();
						}

						if(AppUtils.telechargementIsChanged){


							DownloadDao management2 = new DownloadDao(activity.getApplicationContext());

							management2.open();
							AppUtils.getConnectedState(activity.getApplicationContext());
							List<Entry> subscriptions2 = management2.findAllByEmail(AppUtils.getLastUserConnexion(activity));

							management2.close();

							// How a download entry is kept. If a promo record (for selected
							// entries) or traite record has a hash key matching its title, the
							// entry is kept when the record is unexpired, or expired but enabled.
							// Without such a record, the entry's own enabled flag decides.
							List<Entry> monTraitesSubList = new ArrayList<Entry>();
							for(Entry sub : subscriptions2){
								ArticleDao article = new ArticleDao(activity.getApplicationContext());
								article.open();
								Article ar = article.findById(sub.getTitle());
								article.close();
								boolean disableSeparateurs = false;
								// promo entries are checked against the promos, the others against the traites
								if(sub.isSelected()){
									PromoDao url = new PromoDao(activity.getApplicationContext());
									url.open();
									Bookmark url1 = url.findByTraite(ar.getCodeProduit());
									url.close();
									if(url1!=null ){
									String prefix = PromoDao.generateHashKey(url1.getId(), url1.getSubtitle());
									
									// A record whose key does not match the title is ignored, and
									// the entry's own enabled flag decides.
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
									TraiteDao2 url2= new TraiteDao2(activity.getApplicationContext());
									url2.open();
									Favorite favorite= url2.findByTraite(ar.getCodeProduit());
									url2.close();
									if(favorite!=null){
									String prefix = TraiteDao2.generateHashKey(favorite.getId(), favorite.getSubtitle());
									
									if(prefix.equals(favorite.getTitle())){
										
										disableSeparateurs = true; 
										if(TraiteDao2.isMonTraiteNoExpired(favorite.getUrl(), new Date())) {
											monTraitesSubList.add(sub);
										} else {
											if(favorite.isEnabled())
												monTraitesSubList.add(sub);
										}

										}
									}
							}

								// Once a matching record was found, the record alone decides. An
								// expired, disabled match drops the entry even if the entry itself
								// is enabled.
								if( (!disableSeparateurs) && sub.isEnabled() )
									monTraitesSubList.add(sub);
							}

							getProductCodes(MonEMCActivity.this).clear();
							 getProductNames(MonEMCActivity.this).clear();
							setArticlesD(MonEMCActivity.this, new ArrayList<Article>());

							ArticleDao articlesright = new ArticleDao(activity.getApplicationContext());
							articlesright.open();
							 List<Article> mesArticlesList = articlesright.findByIds2(monTraitesSubList);
							articlesright.close();


							 // Unlike the other lists there is no break. Every article with the
							 // entry's id is added, in entry order.
							 for(int j=0; j<monTraitesSubList.size(); j++){
								 for (Article oneArticlesSub : mesArticlesList) {
									if(oneArticlesSub.getId().equals(monTraitesSubList.get(j).getTitle()))
										getArticlesD(MonEMCActivity.this).add(oneArticlesSub);
								}
							}

							for(int i=0; i<getArticlesD(MonEMCActivity.this).size(); i++){
								getProductCodes(MonEMCActivity.this).add(((Article) getArticlesD(MonEMCActivity.this).get(i)).getCodeProduit());
							}

							setAccounts(MonEMCActivity.this, new ArrayList<Entry>());
							// This pass compares ids ignoring case, unlike the articlesD pass
							// above.
							for(int j=0; j<monTraitesSubList.size(); j++){
								for(int i=0; i<getArticlesD(MonEMCActivity.this).size(); i++){
									if(((Article) getArticlesD(MonEMCActivity.this).get(i)).getId().toString().equalsIgnoreCase(monTraitesSubList.get(j).getTitle().toString())){
										getAccounts(MonEMCActivity.this).add(monTraitesSubList.get(j));
										break;
										}
									}
								}

							// the temporary lists are no longer needed
							mesArticlesList.clear();
							monTraitesSubList.clear();

							subscription.open();
							setDownloadTraites(MonEMCActivity.this, (ArrayList) subscription.findByIds(getProductCodes(MonEMCActivity.this)));
							subscription.close();
						}

						// A non-null result tells onPostExecute to refresh the views.
						return "done";
				} catch (Exception e) {
					e.printStackTrace();
					// A null result leaves every change flag set, so the next run reloads the same
					// lists.
					return null;
				}
			}

			/**
			 * Loads the data on a background thread.
			 * @param params  no parameter: may be left empty
			 */
			@Override
			public String doInBackground(Void... params) {
				// Runs on a worker thread. All view changes wait for onPostExecute, which runs on
				// the UI thread.
				return loadData();
			}

			/**
			 * Initialize the UI given the results loaded in doInBackground().
			 * @param result  a non-null result means loading data completed successfully
			 * @see #doInBackground(Void...)
			 */
			@Override
			public void onPostExecute(String result) {
				super.onPostExecute(result);
				// we only initialize UI if data was loaded properly
				if(result != null){

						// Each flag is cleared only here, after its views are rebuilt from a
						// successful load.
						if (AppUtils.mesTraitesIsChanged) {
							AppUtils.mesTraitesIsChanged = false;
							purchaseNumberText = (TextView) activity.findViewById(R.id.purchase_textview_number);
							if(traites != null){
								 traitesAdapter = new TraiteListAdapter(activity, traites);
								 traitesList.setAdapter(traitesAdapter);
							}
							// The listener is attached even when no traites were loaded and the
							// adapter was not replaced.
							traitesList.setOnItemClickListener(new TraiteItemClickListener(this));
						}

						// Looked up before the notes block, which attaches a listener to it.
						actionButton2 =(Button)activity.findViewById(R.id.action_button2);

						favoritesToggleButton = (Button) activity.findViewById(R.id.action_button1);
						if(AppUtils.telechargementIsChanged){
							AppUtils.telechargementIsChanged = false;
							adapter = new SelectableEntryAdapter(activity.getApplicationContext(), (ArrayList<Entry>) accounts, articlesD, downloadTraites, activity, messageHandler);
							downloadList.setAdapter(adapter);

							// The list is shown only with at least one entry and a connected
							// state. Otherwise the inactive-login layout is shown and the sync
							// button is disabled.
							if(MonEMCActivity.this.accounts.size() != 0 && AppUtils.getConnectedState(activity.getApplicationContext())){
								downloadList.setVisibility(View.VISIBLE);
								activity.findViewById(R.id.inactive_login_layout).setVisibility(View.INVISIBLE);
								activity.findViewById(R.id.syncButton).setEnabled(true);
								activity.findViewById(2131296305).setVisibility(View.VISIBLE);
							} else {
								downloadList.setVisibility(View.GONE);
								activity.findViewById(R.id.inactive_login_layout).setVisibility(View.VISIBLE);
								activity.findViewById(2131296305).setVisibility(View.GONE);
								activity.findViewById(R.id.syncButton).setEnabled(false);
							}
							downloadList.setOnItemClickListener(new TraiteFicheClickListener(this));
						}

								if(AppUtils.favorisIsChanged){
								AppUtils.favorisIsChanged = false;

								// keep the filter that was selected before the adapter is rebuilt
								int filterId = 0;
								// The filter id defaults to 0 when no adapter existed yet;
								// otherwise the previous adapter's value is re-applied to the new
								// one.
								if (((MonEMCActivity) activity).achatsAdapter != null) {
									filterId = ((MonEMCActivity) activity).achatsAdapter.filterId;
								}

								// instantiate and use our custom feed adapter
								MonEMCActivity owner = (MonEMCActivity) activity;
								owner.achatsAdapter = new FavoriteAdapter(favoriteItems, owner.allArticles, owner.allTraites, activity);
								FavoriteAdapter.supp = false;
								owner.achatsAdapter.notifyDataSetChanged();
								// The filter takes the id as a string, so 0 becomes "0".
								owner.achatsAdapter.getFilter().filter("" + filterId);

								favorisList.setAdapter(owner.achatsAdapter);
								((Button) activity.findViewById(R.id.action_button1)).setText(R.string.select);

								}


						if(AppUtils.noteIsChanged){
							AppUtils.noteIsChanged = false;

							 notadap = new NoteListAdapter((ArrayList<Link>) contracts, articlesB, filteredTraites, activity);
							 NoteListAdapter.supp = false;
							downloadListView.setAdapter(notadap);
							// With no notes, the action button is hidden and reset to its select
							// label, and the inactive-traites layout replaces the list.
							if(MonEMCActivity.this.contracts.size() == 0){
								activity.findViewById(R.id.action_button2).setVisibility(View.INVISIBLE);
								((Button)activity.findViewById(R.id.action_button2)).setText(R.string.select);
								downloadListView.setVisibility(View.GONE);
								activity.findViewById(R.id.inactive_traites_layout).setVisibility(View.VISIBLE);
							}
							else{
								activity.findViewById(R.id.inactive_traites_layout).setVisibility(View.INVISIBLE);
								downloadListView.setVisibility(View.VISIBLE);
							}
							downloadListView.setOnItemClickListener(new TraiteNoteClickListener(this));


							actionButton2.setOnClickListener(new ViewToggleListener(this));
						}

						if(AppUtils.achatsIsChanged){
							AppUtils.achatsIsChanged = false;
							purchasesAdapter = new SelectionAdapter(activity.getApplicationContext(), (ArrayList<Record>) articlesList, archivedArticles, pendingTraites);
							articlesListView.setAdapter(purchasesAdapter);
							// An empty purchase list hides both the list and the action button and
							// shows the inactive-purchases layout.
							if(MonEMCActivity.this.articlesList.size() == 0){
								articlesListView.setVisibility(View.GONE);
								activity.findViewById(R.id.inactive_purchases_layout).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.action_button).setVisibility(View.INVISIBLE);
							}
							else{
								articlesListView.setVisibility(View.VISIBLE);
								activity.findViewById(R.id.inactive_purchases_layout).setVisibility(View.INVISIBLE);
								activity.findViewById(R.id.action_button).setVisibility(View.VISIBLE);
							}
							articlesListView.setOnItemClickListener(new ProductItemClickListener(this));
						}

				}
			}
		}

}
