package com.emc.smartphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.ui.CategoryExpandableAdapter2;
import app.ui.TraiteSelectAdapter;
import app.adapter.TitlePairAdapter;
import app.database.DomaineDao;
import app.database.DomaineHasTraitesDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.model.Category;
import app.model.Domain;
import app.search.SearchAnalyzer;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.push.PushManager;

import com.emc.activity.AppData;
import com.emc.activity.EMCTabletActivity;
import com.emc.model.Traite;
import com.melvirex.activity.PushFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixFilter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Screen state lives in the public fields below and is shared by the anonymous listeners created
 * in onCreate, which read and replace those fields instead of passing values to each other.
 */
public class RechercheActivity extends PushFragmentActivity implements TabHost.OnTabChangeListener {
	/**
	 * Query box read by every search handler; its hint also shows which traite or domain is
	 * currently filtering the search.
	 */
	public EditText searchField;
	/**
	 * Its background switches between the annuler_search and annuler_search_end drawables
	 * depending on whether the field holds text.
	 */
	public Button clearButton;
	/**
	 * Gets a brand new TitlePairAdapter after each search rather than having its existing adapter
	 * updated.
	 */
	public ListView resultList;
	/**
	 * Opens the popup listing traites from TraiteDao2 and then shows the chosen traite label,
	 * truncated when long.
	 */
	public Button domainButton;
	/**
	 * Opens the domain tree popup and then shows the chosen domain label, truncated when long.
	 */
	public Button traiteButton;
	/**
	 * Made visible with a mode-specific no-result message when the list given to the adapter is
	 * empty, and hidden otherwise.
	 */
	public TextView emptyMessage;
	/**
	 * Passed to every MultiFieldQueryParser, so all query text goes through the same analysis; one
	 * instance per activity.
	 */
	public SearchAnalyzer analyzer = new SearchAnalyzer();
	/**
	 * Opened in onCreate before any search, because hasTraite queries it once for every hit.
	 */
	public TraiteDao database;
	/**
	 * Static, and its checked state decides in every search and in the item click whether the
	 * filtered or the full lists are used.
	 */
	public static SwitchCompat modeSwitch;
	public static boolean isChecked;
	/**
	 * Shown next to the switch only when AppUtils reports a connected state; hidden together with
	 * the switch otherwise.
	 */
	public TextView connectedLabel;

	/**
	 * Set from outside before this screen starts; onCreate searches it once and sets it back to
	 * null at the end of that search.
	 */
	public static String textFromHome;
	/**
	 * Query text used together with idTraite; onCreate searches it and copies it into the field,
	 * but does not reset it.
	 */
	public static String textFromTraite;
	/**
	 * Parallel lists filled in hit order, so index i of each one describes the same hit;
	 * removeDuplicates and the item click both depend on that alignment.
	 */
	public ArrayList<String> titres, auteurs, articleIds, traiteIds;
	/**
	 * Index-aligned subset of the lists above, holding only hits whose idtraite passes hasTraite;
	 * shown when the mode switch is checked.
	 */
	public ArrayList<String> filteredTitres, filteredAuteurs, filteredArticleIds, filteredTraiteIds;
	// Lucene
	public FSDirectory indexDirectory;

	/**
	 * Overwritten by each handler just before it searches.
	 */
	public Query currentQuery;

	/**
	 * Opened on first use by openIndexReader, shared by every later search and closed in
	 * onDestroy.
	 */
	private IndexReader indexReader;

	// Domaine
	public CategoryExpandableAdapter2 domaineAdapter;

	// Traite
	public TraiteSelectAdapter traiteAdapter;

	/**
	 * Traite filter; set by a pick in the traite popup, emptied by a domain group pick or by
	 * either reset button.
	 */
	public String traiteId;
	/**
	 * Static traite id set from outside; when non-null at creation, onCreate preselects that
	 * traite and searches textFromTraite within it.
	 */
	public static String idTraite;
	/**
	 * Domain filter; in the handlers a non-empty domaineId wins over traiteId when the prefix term
	 * is chosen.
	 */
	public String domaineId;

	// Active le bouton d'effacement dès que le champ de recherche contient du texte
	public TextWatcher clearButtonWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only switches to the active icon; switching back to the end icon is done by the
			// second watcher added later in onCreate and by the clear button.
			if (!s.toString().equals("")) {
				clearButton.setBackgroundResource(R.drawable.annuler_search);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
	};

	/**
	 * Returns true when the local TraiteDao finds a row for the id; each search calls it once per
	 * hit, so 1000 hits mean 1000 lookups.
	 */
	public Boolean hasTraite(String id) {
		if(database.findByTraite(id) == null) {
			return false;
		} else {
			return true;
		}
	}
	/*
          Language
       */
	@Override
	public void attachBaseContext(Context base) {
		// Wraps the base context with the locale read from the stored "language" preference before
		// the activity attaches, so resources resolve in that language from the first layout on.
		super.attachBaseContext(LanguageManager.getInstance().applyLocale(base,
				LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(base, "language"))));
	}

	/*
      Retire les éléments en doubles dans les titres, auteurs...
   */
	public void removeDuplicates() {
		// Removes later entries whose article id already appeared, from all four full lists at the
		// same index. Example: ids [A,B,A,A]; i=0 finds A at j=2, removes it giving [A,B,A], steps
		// j back so the shifted entry is checked, finds A again at 2 and removes it, leaving [A,B]
		// with titles, authors and traite ids trimmed alike. The filtered lists are not touched.
		for(int i = 0; i < articleIds.size() ; i++) {
			for (int j = i + 1; j < articleIds.size(); j++) {
				if(articleIds.get(j).equals(articleIds.get(i))) {
					titres.remove(j);
					auteurs.remove(j);
					articleIds.remove(j);
					traiteIds.remove(j);
					j -= 1;
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the UI, opens the database and the index directory, runs any search requested
		// through the static fields, then attaches the listeners. The textFromHome block clears
		// idTraite, so when both are set only the home search runs.
		super.onCreate(savedInstanceState);

		// Change language
		AppData.getInstance().setAppLocale(this, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(this,
				"language")).code);

		// Every findViewById below depends on this layout being set first.
		setContentView(R.layout.layout_recherche);

		// AuthHelper attaches its keyboard handling to the root layout, which also gets its own
		// touch listener further down.
		AuthHelper.getInstance().attachKeyboardHider(findViewById(R.id.search_main_layout), getApplicationContext());

		// Opened here because hasTraite, called during the very first search below, needs it.
		database = new TraiteDao(this);
		database.open();

		modeSwitch = findViewById(R.id.search_mode_switch);
		 connectedLabel = findViewById(R.id.search_connected);
		emptyMessage = (TextView) findViewById(R.id.search_empty_list);

		// When connected, the switch mirrors the one on HomeActivity and is shown; when not
		// connected it is hidden.
		if(AppUtils.getConnectedState(activity)) {
			// HomeActivity.modeSwitch is a static field; while it is null the switch here starts
			// unchecked.
			if(HomeActivity.modeSwitch == null) {
				modeSwitch.setChecked(false);
			}
			else {
				if(HomeActivity.modeSwitch.isChecked()) {
					modeSwitch.setChecked(true);
				}
				else {
					modeSwitch.setChecked(false);
				}
			}
			modeSwitch.setVisibility(View.VISIBLE);
			connectedLabel.setVisibility(View.VISIBLE);
		} else {
			// Offline the switch is forced unchecked and hidden, so every search shows the full,
			// unfiltered lists.
			modeSwitch.setChecked(false);
			modeSwitch.setVisibility(View.GONE);
			connectedLabel.setVisibility(View.GONE);
		}

		searchField = findViewById(R.id.search_text_edit);

		// Hint changed in mode switch
		if(modeSwitch.isChecked()) {
			// The hint text follows the switch state; the same two-way choice is repeated after
			// every reset and toggle.
			searchField.setHint(getString(R.string.search_hint));
		} else {
			searchField.setHint(getString(R.string.search_hint2));
		}


		final ConstraintLayout mainPage = (ConstraintLayout) findViewById(R.id.search_main_layout);
		// Touching the bare background drops focus from the field and hides the keyboard.
		mainPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent m) {
				searchField.clearFocus();
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				// Returning false leaves the touch unconsumed, so other handling of the event
				// still happens.
				return false;
			}

		});

		// Boutons modes
		traiteButton = findViewById(R.id.search_button_traite);
		domainButton = findViewById(R.id.search_button_domain);

		// Filtre
		clearButton = findViewById(R.id.search_button_clear);

		// Changement de couleur en fonction de l'encodage dans la barre de recherche
		searchField.addTextChangedListener(clearButtonWatcher);
		// Clears the field only when it has text; the result list is left as it is, only the text,
		// hint and icon change.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(searchField.getText().toString().length() > 0) {
					searchField.setText("");
					if (modeSwitch.isChecked()) {
						searchField.setHint(getString(R.string.search_hint));
					} else {
						searchField.setHint(getString(R.string.search_hint2));
					}
					// Set explicitly so the icon shows the end state right after clearing.
					clearButton.setBackgroundResource(R.drawable.annuler_search_end);
					searchField.clearFocus();
				}
			}
		});
		resultList = (ListView) findViewById(R.id.search_list);

		// Both filters start empty; the popups and the idTraite block fill them later.
		traiteId = "";
		domaineId = "";

		// Index Lucene
		try {
			// One index directory per language, named indexProdEMC_ followed by the current
			// language code. If opening fails the trace is printed and indexDirectory stays null.
			indexDirectory = FSDirectory.open(new File(getApplicationInfo().dataDir + "/indexProdEMC_" + LanguageManager.getInstance().currentLanguage));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Text from HomeActivity
		if(textFromHome != null) {
			try {
				// The clear-button watcher is already attached, so this turns the clear icon to
				// its active state.
				searchField.setText(textFromHome);
				traiteId = "";

				// An empty home text skips the search but still runs the resets below.
				if (!searchField.getText().toString().equals("")) {

		/* Lucene */
					String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

		/* Boost */
					Map<String, Float> boosts = new HashMap<String, Float>();
					// With these boosts a match in titre, idtraite or iddomaine weighs four times
					// a match in soustitre.
					boosts.put("titre", 4.0f);
					boosts.put("soustitre", 1.0f);
					boosts.put("idtraite", 4.0f);
					boosts.put("iddomaine", 4.0f);

					Term t = new Term("idtraite", traiteId);

		/* Filter */
					Filter filter;
					// Here traiteId was just emptied, so the iddomaine branch is taken with
					// domaineId, which is also still empty at this point.
					if (traiteId.equals("")) {
						t = new Term("iddomaine", domaineId);
					} else {
						t = new Term("idtraite", traiteId);
					}

					// PrefixFilter keeps only documents whose term in the chosen field starts with
					// the given text; for example a prefix of 12 would keep 12 and 123 alike.
					filter = new PrefixFilter(t);

		/* MultiFieldQueryParser */
					MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);

					// Any exception from parsing or searching jumps to the catch below, skipping
					// the resets, so textFromHome then stays set.
					currentQuery = parser.parse(textFromHome);

					// Opens the shared reader on the first search and reuses it afterwards.
					IndexReader reader = openIndexReader();
					IndexSearcher searcher = new IndexSearcher(reader);

					// Keeps at most the 1000 best-scoring hits; the second argument tells the
					// collector documents arrive in order.
					TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
					searcher.search(currentQuery, filter, collector);

					// Hits come out in descending score order, which is the order the list shows.
					ScoreDoc[] hits = collector.topDocs().scoreDocs;

					// Fresh lists on every search, so results of two searches never mix.
					titres = new ArrayList<String>();
					auteurs = new ArrayList<String>();
					articleIds = new ArrayList<String>();
					traiteIds = new ArrayList<String>();

					filteredTitres = new ArrayList<String>();
					filteredAuteurs = new ArrayList<String>();
					filteredArticleIds = new ArrayList<String>();
					filteredTraiteIds = new ArrayList<String>();

					for (int i = 0; i < hits.length; i++) {
						Document d = searcher.doc(hits[i].doc);

						titres.add(d.get("titre"));
						auteurs.add(d.get("articleAuteur"));
						articleIds.add(d.get("idarticle"));
						traiteIds.add(d.get("idtraite"));

						// The lists are still aligned with the hit index here because duplicates
						// are only removed after the loop.
						if(hasTraite(traiteIds.get(i))) {
							filteredTitres.add(titres.get(i));
							filteredAuteurs.add(auteurs.get(i));
							filteredArticleIds.add(articleIds.get(i));
							filteredTraiteIds.add(traiteIds.get(i));
						}
					}

					// Runs on the full lists only; the filtered lists keep any repeated article
					// ids.
					removeDuplicates();

		/* List view */
					ArrayAdapter<String> adapter;
					// Checked mode shows only hits from traites the local database knows, with its
					// own no-result message.
					if(modeSwitch.isChecked()) {
						adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);
						if (filteredTitres.size() == 0) {
							emptyMessage.setVisibility(View.VISIBLE);
							emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
						} else {
							emptyMessage.setVisibility(View.GONE);
						}
					}
					else {
						adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);
						if (titres.size() == 0) {
							emptyMessage.setVisibility(View.VISIBLE);
							emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
						} else {
							emptyMessage.setVisibility(View.GONE);
						}
					}
					// The adapter is brand new, so this call only refreshes what was just bound.
					resultList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

				// Resets the domain button text, since this search used no popup choice.
				traiteButton.setText(getString(R.string.recherche_traite_button_domain));
				// Cleared so the idTraite block later in onCreate does not run a second search.
				idTraite = null;
				// Consumed once, so a later creation without a new value does not repeat this
				// search.
				textFromHome = null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Shared by both mode buttons; note the domain button id opens the traite list popup and
		// the traite button id opens the domain tree popup.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflaterAndroid = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				switch(v.getId()) {
					case R.id.search_button_domain: {
							// Inflates the popup layout, passing the looked-up root view as
							// parent.
							View customView = layoutInflaterAndroid.inflate(R.layout.search_bureau_popup, (ViewGroup)findViewById(R.id.search_select_domain_selector_popup_root));
							TextView annuler = (TextView) customView.findViewById(R.id.search_select_domain_selector_popup_resetAll);

							// Full-screen and focusable, so it takes input until dismissed.
							final AutoUpdatePopup myPopup = new AutoUpdatePopup(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
							myPopup.setAnimationStyle(R.style.PopupAnimation);
							TextView disable_auto_update = (TextView) customView.findViewById(R.id.disable_auto_update);

							View mainPage = RechercheActivity.this.findViewById(R.id.search_main_layout);

							// Auto update is disabled while the popup is open; the callback set
							// below turns it back on.
							AppUtils.disableAutoUpdate(getApplicationContext());
							myPopup.showAtLocation(mainPage, Gravity.NO_GRAVITY, 0, 0);

							myPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
								@Override
								public void onDismiss() {
									AppUtils.enableAutoUpdate(getApplicationContext());
								}
							};
							// The popup object is registered as its own dismiss listener, while
							// its dismissListener field holds the re-enable callback.
							myPopup.setOnDismissListener(myPopup);


							ListView traiteSelect = (ListView) customView.findViewById(R.id.search_select_domain_selector_popup_libres_list);

							// Opened, read and closed right away; only the resulting list is kept
							// for the adapter and the click handler.
							TraiteDao2 database2 = new TraiteDao2(RechercheActivity.this);
							database2.open();
							final List<Traite> libres = database2.findAll();
							database2.close();

							// TraiteSelectAdapter reads its static pos to mark the selected row,
							// so an earlier choice is still shown when the popup opens again.
							traiteAdapter = new TraiteSelectAdapter(RechercheActivity.this, R.id.list_item_traites, libres);
							traiteSelect.setAdapter(traiteAdapter);
							// Single choice, since only one traite can filter the search at a
							// time.
							traiteSelect.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

							// Reset button: clears both filters and every stored selection,
							// restores button texts and hint, reruns the search if the field has
							// text, then closes the popup.
							annuler.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// These static positions are shared with both popup adapters;
									// the same values are assigned whenever a choice in the other
									// popup replaces this one.
									TraiteSelectAdapter.pos = 9999999;
									CategoryExpandableAdapter2.posGroup = 9999999;
									CategoryExpandableAdapter2.posChild = 9999999;
									CategoryExpandableAdapter2.posGroupChild = 99999999;
									traiteAdapter.notifyDataSetChanged();
									// Setting the adapter again makes the list rebuild its rows
									// with the cleared position.
									traiteSelect.setAdapter(traiteAdapter);

									if(modeSwitch.isChecked()) {
										searchField.setHint(getString(R.string.search_hint));
									}
									else {
										searchField.setHint(getString(R.string.search_hint2));
									}
									domainButton.setText(getString(R.string.recherche_domain_button_traite));
									traiteButton.setText(getString(R.string.recherche_traite_button_domain));

									// With both filters empty the prefix term below stays on
									// idtraite with the empty traiteId.
									traiteId = "";
									domaineId = "";

									/* Lucene */
									if (!searchField.getText().toString().equals("")) {

										// Lucene
										String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

								/* Boost */
										Map<String, Float> boosts = new HashMap<String, Float>();
										boosts.put("titre", 4.0f);
										boosts.put("soustitre", 1.0f);
										boosts.put("idtraite", 4.0f);
										boosts.put("iddomaine", 4.0f);

										Term t = new Term("idtraite", traiteId);

								/* Filter */
										Filter filter;
										// A domain, when set, decides the prefix; otherwise the
										// traite does.
										if(!domaineId.equals("")) {
											t = new Term("iddomaine", domaineId);
										} else {
											if (!traiteId.equals("")) {
												t = new Term("idtraite", traiteId);
											}
										}

										filter = new PrefixFilter(t);

								/* MultiFieldQueryParser */
										MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



										try {
											currentQuery = parser.parse(searchField.getText().toString());
										} catch (ParseException e) {
											// A failed parse leaves currentQuery null rather than
											// a stale query.
											currentQuery = null;
											e.printStackTrace();
										}

										// If the reader cannot be opened the searcher stays null;
										// the search call below then throws inside its own try, so
										// the collector stays empty and the no-result message is
										// shown.
										IndexSearcher searcher = null;
										try {
											IndexReader reader = openIndexReader();
											searcher = new IndexSearcher(reader);
										} catch (Exception e) {
											e.printStackTrace();
										}

										TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
										try {
											searcher.search(currentQuery, filter, collector);
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Empty when the search above failed, which leads to the
										// no-result message.
										ScoreDoc[] hits = collector.topDocs().scoreDocs;

										titres = new ArrayList<String>();
										auteurs = new ArrayList<String>();
										articleIds = new ArrayList<String>();
										traiteIds = new ArrayList<String>();

										filteredTitres = new ArrayList<String>();
										filteredAuteurs = new ArrayList<String>();
										filteredArticleIds = new ArrayList<String>();
										filteredTraiteIds = new ArrayList<String>();

										for (int i = 0; i < hits.length; i++) {
											int docId = hits[i].doc;
											Document d = null;

											try {
												d = searcher.doc(docId);

												titres.add(d.get("titre"));
												auteurs.add(d.get("articleAuteur"));
												articleIds.add(d.get("idarticle"));
												traiteIds.add(d.get("idtraite"));

												// Only reached when the document loaded; an
												// exception skips this hit, and the index i then no
												// longer matches the list positions.
												if(hasTraite(traiteIds.get(i))) {
													filteredTitres.add(titres.get(i));
													filteredAuteurs.add(auteurs.get(i));
													filteredArticleIds.add(articleIds.get(i));
													filteredTraiteIds.add(traiteIds.get(i));
												}
											} catch (CorruptIndexException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										// Duplicates are removed only from the full lists, as in
										// every other search path.
										removeDuplicates();

										/* List view */
										ArrayAdapter<String> adapter;
										// The adapter and the item click read the same switch, so
										// positions in the list match the lists used to open an
										// article.
										if(modeSwitch.isChecked()) {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);

											if (filteredTitres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										else {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);

											if (titres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}

										resultList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}


									// Closes the popup whether or not a search ran.
									myPopup.dismiss();
								}
							});

							// Au click sur un traité on filtre résultats et on change le libellé du bouton
							traiteSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

									// Each row holds a Traite from the libres list loaded above.
									Traite item = (Traite) adapterView.getItemAtPosition(pos);

									traiteButton.setText(getString(R.string.recherche_traite_button_domain));

									// Picking a traite clears the domain filter, so the idtraite
									// prefix is used below.
									domaineId = "";
									traiteId = item.id;
									// Stored statically so the highlight survives closing and
									// reopening the popup; the domain selections are cleared at
									// the same time.
									TraiteSelectAdapter.pos = pos;
									CategoryExpandableAdapter2.posGroup = 9999999;
									CategoryExpandableAdapter2.posChild = 9999999;
									CategoryExpandableAdapter2.posGroupChild = 99999999;
									traiteAdapter.notifyDataSetChanged();

									// Hint
									if (item.libelle.length() > 18) {
										// Labels longer than 18 characters are cut; a 25-character
										// label shows its first 18 characters followed by three
										// dots.
										domainButton.setText((CharSequence) item.libelle.subSequence(0, 18) + "...");
									} else {
										domainButton.setText(item.libelle);
									}
									if (item.libelle.length() > 30) {
										// The hint allows up to 30 characters of the label, for
										// example 30 characters plus three dots for a 40-character
										// label.
										searchField.setHint(getString(R.string.search_hint_traite) + " " + item.libelle.subSequence(0, 30) + "...");
									} else {
										searchField.setHint(getString(R.string.search_hint_traite) + " " + item.libelle);
									}

									/* Lucene */
									if (!searchField.getText().toString().equals("")) {

										// Lucene
										String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

								/* Boost */
										Map<String, Float> boosts = new HashMap<String, Float>();
										boosts.put("titre", 4.0f);
										boosts.put("soustitre", 1.0f);
										boosts.put("idtraite", 4.0f);
										boosts.put("iddomaine", 4.0f);

										Term t = new Term("idtraite", traiteId);

								/* Filter */
										Filter filter;
										if(!domaineId.equals("")) {
											t = new Term("iddomaine", domaineId);
										} else {
											if (!traiteId.equals("")) {
												t = new Term("idtraite", traiteId);
											}
										}

										filter = new PrefixFilter(t);

								/* MultiFieldQueryParser */
										MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



										try {
											currentQuery = parser.parse(searchField.getText().toString());
										} catch (ParseException e) {
											currentQuery = null;
											e.printStackTrace();
										}

										IndexSearcher searcher = null;
										try {
											IndexReader reader = openIndexReader();
											searcher = new IndexSearcher(reader);
										} catch (Exception e) {
											e.printStackTrace();
										}

										TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
										try {
											searcher.search(currentQuery, filter, collector);
										} catch (Exception e) {
											e.printStackTrace();
										}

										ScoreDoc[] hits = collector.topDocs().scoreDocs;

										titres = new ArrayList<String>();
										auteurs = new ArrayList<String>();
										articleIds = new ArrayList<String>();
										traiteIds = new ArrayList<String>();

										filteredTitres = new ArrayList<String>();
										filteredAuteurs = new ArrayList<String>();
										filteredArticleIds = new ArrayList<String>();
										filteredTraiteIds = new ArrayList<String>();

										for (int i = 0; i < hits.length; i++) {
											int docId = hits[i].doc;
											Document d = null;

											try {
												d = searcher.doc(docId);

												titres.add(d.get("titre"));
												auteurs.add(d.get("articleAuteur"));
												articleIds.add(d.get("idarticle"));
												traiteIds.add(d.get("idtraite"));

												if(hasTraite(traiteIds.get(i))) {
													filteredTitres.add(titres.get(i));
													filteredAuteurs.add(auteurs.get(i));
													filteredArticleIds.add(articleIds.get(i));
													filteredTraiteIds.add(traiteIds.get(i));
												}
											} catch (CorruptIndexException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										removeDuplicates();

										/* List view */
										ArrayAdapter<String> adapter;
										if(modeSwitch.isChecked()) {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);
											if (filteredTitres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										else {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);
											if (titres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}

										resultList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}


								}
							});

							// OK only closes the popup; the filter was already applied when the
							// row was picked.
							Button panelOk = (Button) customView.findViewById(R.id.search_domain_panel_ok);
							panelOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myPopup.dismiss();
								}
							});
						}
						// Ends the traite popup case; the domain popup case below is the last
						// branch.
						break;

					// Opens the domain tree, top-level domains as groups and their sub-domains as
					// children.
					case R.id.search_button_traite: {
							// Inflate the custom layout/view
							View customView = layoutInflaterAndroid.inflate(R.layout.search_domain_popup, (ViewGroup) findViewById(R.id.search_domain_popup_root_view));
							TextView annuler = (TextView) customView.findViewById(R.id.search_domain_popup_resetAll);

							// Same full-screen popup setup and auto-update handling as the traite
							// popup.
							final AutoUpdatePopup myPopup = new AutoUpdatePopup(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
							myPopup.setAnimationStyle(R.style.PopupAnimation);
							TextView disable_auto_update = (TextView) customView.findViewById(R.id.disable_auto_update);

							View mainPage = RechercheActivity.this.findViewById(R.id.search_main_layout);

							AppUtils.disableAutoUpdate(getApplicationContext());
							myPopup.showAtLocation(mainPage, Gravity.NO_GRAVITY, 0, 0);

							myPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
								@Override
								public void onDismiss() {
									AppUtils.enableAutoUpdate(getApplicationContext());
								}
							};
							myPopup.setOnDismissListener(myPopup);


							ExpandableListView expListView = (ExpandableListView) customView.findViewById(R.id.search_domain_popup_exp_list);

							DomaineDao database2 = new DomaineDao(RechercheActivity.this);
							database2.open();
							// Filled in the loop further down, one inner list per root, before the
							// adapter is created.
							List<List<Category>> childRagged = new ArrayList<List<Category>>();

							// Top-level domains; final because the click listeners below index
							// into it.
							final List<Category> groupRaggedA = database2.findRoots();

							// Reset button of the domain popup: same clearing as the traite popup
							// reset, then a search if the field has text, then dismissal.
							annuler.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CategoryExpandableAdapter2.posGroup = 9999999;
									CategoryExpandableAdapter2.posChild = 9999999;
									CategoryExpandableAdapter2.posGroupChild = 99999999;
									// domaineAdapter is assigned further down, before the popup
									// can receive any click.
									domaineAdapter.notifyDataSetChanged();

									TraiteSelectAdapter.pos = 9999999;
									if(modeSwitch.isChecked()) {
										searchField.setHint(getString(R.string.search_hint));
									}
									else {
										searchField.setHint(getString(R.string.search_hint2));
									}
									domainButton.setText(getString(R.string.recherche_domain_button_traite));
									traiteButton.setText(getString(R.string.recherche_traite_button_domain));

									traiteId = "";
									domaineId = "";

									/* Lucene */
									if (!searchField.getText().toString().equals("")) {

										// Lucene
										String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

								/* Boost */
										Map<String, Float> boosts = new HashMap<String, Float>();
										boosts.put("titre", 4.0f);
										boosts.put("soustitre", 1.0f);
										boosts.put("idtraite", 4.0f);
										boosts.put("iddomaine", 4.0f);

										Term t = new Term("idtraite", traiteId);

								/* Filter */
										Filter filter;
										if(!domaineId.equals("")) {
											t = new Term("iddomaine", domaineId);
										} else {
											if (!traiteId.equals("")) {
												t = new Term("idtraite", traiteId);
											}
										}

										filter = new PrefixFilter(t);

								/* MultiFieldQueryParser */
										MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



										try {
											currentQuery = parser.parse(searchField.getText().toString());
										} catch (ParseException e) {
											currentQuery = null;
											e.printStackTrace();
										}

										IndexSearcher searcher = null;
										try {
											IndexReader reader = openIndexReader();
											searcher = new IndexSearcher(reader);
										} catch (Exception e) {
											e.printStackTrace();
										}

										TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
										try {
											searcher.search(currentQuery, filter, collector);
										} catch (Exception e) {
											e.printStackTrace();
										}

										ScoreDoc[] hits = collector.topDocs().scoreDocs;

										titres = new ArrayList<String>();
										auteurs = new ArrayList<String>();
										articleIds = new ArrayList<String>();
										traiteIds = new ArrayList<String>();

										filteredTitres = new ArrayList<String>();
										filteredAuteurs = new ArrayList<String>();
										filteredArticleIds = new ArrayList<String>();
										filteredTraiteIds = new ArrayList<String>();

										for (int i = 0; i < hits.length; i++) {
											int docId = hits[i].doc;
											Document d = null;

											try {
												d = searcher.doc(docId);

												titres.add(d.get("titre"));
												auteurs.add(d.get("articleAuteur"));
												articleIds.add(d.get("idarticle"));
												traiteIds.add(d.get("idtraite"));

												if(hasTraite(traiteIds.get(i))) {
													filteredTitres.add(titres.get(i));
													filteredAuteurs.add(auteurs.get(i));
													filteredArticleIds.add(articleIds.get(i));
													filteredTraiteIds.add(traiteIds.get(i));
												}
											} catch (CorruptIndexException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										removeDuplicates();

										/* List view */
										ArrayAdapter<String> adapter;
										if(modeSwitch.isChecked()) {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);

											if (filteredTitres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										else {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);

											if (titres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										resultList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}


									myPopup.dismiss();
								}
							});

							List<Domain> childs;
							// Les traités du domaine
							List<Domain> traites;
							// Les traités de tous les domaines
							List<String> allTraites = new ArrayList<>();

							// childRagged must receive exactly one entry per root in the same
							// order, because the adapter and onChildClick read
							// childRagged.get(posGroup).
							for (int i = 0; i < groupRaggedA.size(); i++) {
								childRagged.add(database2.findByParent(groupRaggedA.get(i).id)); // Ajoute les enfants des domaines supérieurs

								// One DomaineHasTraitesDao is opened per root and closed after
								// that root's children are read.
								DomaineHasTraitesDao database3 = new DomaineHasTraitesDao(RechercheActivity.this);
								database3.open();
								traites = database3.findByDomaine(groupRaggedA.get(i).id); // Ajout des traités appartenant aux domaines

								// Traites des domaines supérieurs dans la liste
								for(int k = 0; k < traites.size(); k++) {
									// Appending an empty string turns the code into text.
									allTraites.add(traites.get(k).code + "");
								}

								// Traites de chaque enfant d'un domaine supérieur
								for(int j = 0; j < childRagged.get(i).size(); j++) {
									childs = database3.findByDomaine(childRagged.get(i).get(j).id);

									for(int h = 0; h < childs.size(); h++) {
										allTraites.add(childs.get(h).code + "");
									}
								}
								database3.close();
							}

							// Groups and children are passed as two lists kept index-aligned by
							// the loop above.
							domaineAdapter = new CategoryExpandableAdapter2(RechercheActivity.this, groupRaggedA, childRagged);
							expListView.setAdapter(domaineAdapter);
							// No group arrow is drawn, and a transparent drawable replaces the
							// child divider.
							expListView.setGroupIndicator(null);
							expListView.setChildDivider(getResources().getDrawable(R.drawable.transparent_background_drawable));

							// Au click sur un domaine on filtre résultats et on change le libellé du bouton
							expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								public boolean onGroupClick(ExpandableListView parent, View v, int posGroup, long groupId) {
									// Stores the group as the selection and clears the child and
									// traite selections, so only one choice is highlighted.
									CategoryExpandableAdapter2.posGroup = posGroup;
									CategoryExpandableAdapter2.posChild = 9999999;
									CategoryExpandableAdapter2.posGroupChild = 99999999;
									TraiteSelectAdapter.pos = 9999999;
									domaineAdapter.notifyDataSetChanged();

									domainButton.setText(getString(R.string.recherche_domain_button_traite));

									traiteId = "";
									// A group pick sets the domain filter to the root id as text
									// and clears the traite filter.
									domaineId = groupRaggedA.get(posGroup).id + "";

									// Affiche le libellé sur le bouton
									if (groupRaggedA.get(posGroup).label.length() > 20) {
										// Group labels are cut after 20 characters; a 24-character
										// label shows 20 characters followed by three dots.
										traiteButton.setText((CharSequence) groupRaggedA.get(posGroup).label.subSequence(0, 20) + "...");
									} else {
										traiteButton.setText(groupRaggedA.get(posGroup).label);
									}

									// Hint
									if (groupRaggedA.get(posGroup).label.length() > 30) {
										searchField.setHint(getString(R.string.search_hint_traite) + " " + groupRaggedA.get(posGroup).label.subSequence(0, 30) + "...");
									} else {
										searchField.setHint(getString(R.string.search_hint_traite) + " " + groupRaggedA.get(posGroup).label);
									}

									/* Lucene */
									if (!searchField.getText().toString().equals("")) {

										// Lucene
										String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

								/* Boost */
										Map<String, Float> boosts = new HashMap<String, Float>();
										boosts.put("titre", 4.0f);
										boosts.put("soustitre", 1.0f);
										boosts.put("idtraite", 4.0f);
										boosts.put("iddomaine", 4.0f);

										Term t = new Term("idtraite", traiteId);

								/* Filter */
										Filter filter;
										if(!domaineId.equals("")) {
											t = new Term("iddomaine", domaineId);
										} else {
											if (!traiteId.equals("")) {
												t = new Term("idtraite", traiteId);
											}
										}

										filter = new PrefixFilter(t);

								/* MultiFieldQueryParser */
										MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



										try {
											currentQuery = parser.parse(searchField.getText().toString());
										} catch (ParseException e) {
											currentQuery = null;
											e.printStackTrace();
										}

										IndexSearcher searcher = null;
										try {
											IndexReader reader = openIndexReader();
											searcher = new IndexSearcher(reader);
										} catch (Exception e) {
											e.printStackTrace();
										}

										TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
										try {
											searcher.search(currentQuery, filter, collector);
										} catch (Exception e) {
											e.printStackTrace();
										}

										ScoreDoc[] hits = collector.topDocs().scoreDocs;

										titres = new ArrayList<String>();
										auteurs = new ArrayList<String>();
										articleIds = new ArrayList<String>();
										traiteIds = new ArrayList<String>();

										filteredTitres = new ArrayList<String>();
										filteredAuteurs = new ArrayList<String>();
										filteredArticleIds = new ArrayList<String>();
										filteredTraiteIds = new ArrayList<String>();

										for (int i = 0; i < hits.length; i++) {
											int docId = hits[i].doc;
											Document d = null;

											try {
												d = searcher.doc(docId);

												titres.add(d.get("titre"));
												auteurs.add(d.get("articleAuteur"));
												articleIds.add(d.get("idarticle"));
												traiteIds.add(d.get("idtraite"));

												if(hasTraite(traiteIds.get(i))) {
													filteredTitres.add(titres.get(i));
													filteredAuteurs.add(auteurs.get(i));
													filteredArticleIds.add(articleIds.get(i));
													filteredTraiteIds.add(traiteIds.get(i));
												}
											} catch (CorruptIndexException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										removeDuplicates();

										/* List view */
										ArrayAdapter<String> adapter;
										if(modeSwitch.isChecked()) {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);

											if (filteredTitres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										else {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);

											if (titres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										resultList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}


									// Returning false lets the list still expand or collapse the
									// group after the selection is stored.
									return false;
								}
							});

							expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								public boolean onChildClick(ExpandableListView parent, View v, int posGroup, int posChild, long id) {
									// A child selection is stored as its group and child
									// positions, with the group-only selection replaced.
									CategoryExpandableAdapter2.posGroupChild = posGroup;
									CategoryExpandableAdapter2.posChild = posChild;
									CategoryExpandableAdapter2.posGroup = 99999999;
									TraiteSelectAdapter.pos = 9999999;
									domaineAdapter.notifyDataSetChanged();

									// Marks the clicked row directly, alongside the redraw
									// triggered just above.
									ImageView checkAlone = (ImageView) v.findViewById(R.id.domain_panel_list_item_check_alone);
									checkAlone.setBackgroundResource(R.drawable.check_active);

									domainButton.setText(getString(R.string.recherche_domain_button_traite));

									// traiteId is not cleared here, but since domaineId is now
									// non-empty the filter below uses iddomaine.
									domaineId = childRagged.get(posGroup).get(posChild).id + "";

									// Affiche le libellé sur le bouton
									if (childRagged.get(posGroup).get(posChild).label.length() > 20) {
										// Child labels over 20 characters keep their first 19; a
										// 21-character label shows 19 characters and three dots.
										traiteButton.setText((CharSequence) childRagged.get(posGroup).get(posChild).label.subSequence(0, 19) + "...");
									} else {
										traiteButton.setText(childRagged.get(posGroup).get(posChild).label);
									}

									// Hint
									if (childRagged.get(posGroup).get(posChild).label.length() > 30) {
										// For the hint, labels over 30 characters keep their first
										// 29 before the three dots.
										searchField.setHint(getString(R.string.search_hint_traite) + " " + childRagged.get(posGroup).get(posChild).label.subSequence(0, 29) + "...");
									} else {
										searchField.setHint(getString(R.string.search_hint_traite) + " " + childRagged.get(posGroup).get(posChild).label);
									}

									/* Lucene */
									if (!searchField.getText().toString().equals("")) {

										// Lucene
										String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

								/* Boost */
										Map<String, Float> boosts = new HashMap<String, Float>();
										boosts.put("titre", 4.0f);
										boosts.put("soustitre", 1.0f);
										boosts.put("idtraite", 4.0f);
										boosts.put("iddomaine", 4.0f);

										Term t = new Term("idtraite", traiteId);

								/* Filter */
										Filter filter;
										if(!domaineId.equals("")) {
											t = new Term("iddomaine", domaineId);
										} else {
											if (!traiteId.equals("")) {
												t = new Term("idtraite", traiteId);
											}
										}

										filter = new PrefixFilter(t);

								/* MultiFieldQueryParser */
										MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



										try {
											currentQuery = parser.parse(searchField.getText().toString());
										} catch (ParseException e) {
											currentQuery = null;
											e.printStackTrace();
										}

										IndexSearcher searcher = null;
										try {
											IndexReader reader = openIndexReader();
											searcher = new IndexSearcher(reader);
										} catch (Exception e) {
											e.printStackTrace();
										}

										TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
										try {
											searcher.search(currentQuery, filter, collector);
										} catch (Exception e) {
											e.printStackTrace();
										}

										ScoreDoc[] hits = collector.topDocs().scoreDocs;

										titres = new ArrayList<String>();
										auteurs = new ArrayList<String>();
										articleIds = new ArrayList<String>();
										traiteIds = new ArrayList<String>();

										filteredTitres = new ArrayList<String>();
										filteredAuteurs = new ArrayList<String>();
										filteredArticleIds = new ArrayList<String>();
										filteredTraiteIds = new ArrayList<String>();

										for (int i = 0; i < hits.length; i++) {
											int docId = hits[i].doc;
											Document d = null;

											try {
												d = searcher.doc(docId);

												titres.add(d.get("titre"));
												auteurs.add(d.get("articleAuteur"));
												articleIds.add(d.get("idarticle"));
												traiteIds.add(d.get("idtraite"));

												if(hasTraite(traiteIds.get(i))) {
													filteredTitres.add(titres.get(i));
													filteredAuteurs.add(auteurs.get(i));
													filteredArticleIds.add(articleIds.get(i));
													filteredTraiteIds.add(traiteIds.get(i));
												}

											} catch (CorruptIndexException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										removeDuplicates();

										/* List view */
										ArrayAdapter<String> adapter;
										if(modeSwitch.isChecked()) {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);

											if (filteredTitres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										else {
											adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);

											if (titres.size() == 0) {
												emptyMessage.setVisibility(View.VISIBLE);
												emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
											} else {
												emptyMessage.setVisibility(View.GONE);
											}
										}
										resultList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
									// Returning false leaves the click to the list's own handling
									// as well.
									return false;
								}
							});

							// OK only closes the popup; the filter was applied on each click.
							Button panelOk = (Button) customView.findViewById(R.id.search_domain_panel_ok);
							panelOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myPopup.dismiss();
								}
							});
						}
				}
			}

		};
		// Both buttons share one listener, which tells them apart by view id.
		traiteButton.setOnClickListener(listener);
		domainButton.setOnClickListener(listener);

		// Opens the tapped article; the switch decides whether pos indexes the filtered or the
		// full lists, matching the adapter built by the last search. The switch handler rebuilds
		// the adapter, so the two stay in step.
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				String title = modeSwitch.isChecked() ? filteredArticleIds.get(pos) : articleIds.get(pos);

				/* On créé l'intent */
				Intent intent = new Intent(RechercheActivity.this, FicheTraiteSmart.class);

				// Passes the hit's traite id as label, the article id, the target screen name and
				// this screen's name to FicheTraiteSmart.
				if(modeSwitch.isChecked()) {
					intent.putExtra("label", filteredTraiteIds.get(pos) + "");
					intent.putExtra("ecran", "fichearticle");
					intent.putExtra("precedant", "RechercherActivity");
					intent.putExtra("idArticle", filteredArticleIds.get(pos));
				}
				else {
					intent.putExtra("label", traiteIds.get(pos) + "");
					intent.putExtra("ecran", "fichearticle");
					intent.putExtra("precedant", "RechercherActivity");
					intent.putExtra("idArticle", articleIds.get(pos));
				}

				String idArticleTmp = modeSwitch.isChecked() ? filteredArticleIds.get(pos) : articleIds.get(pos);
				RechercheActivity.this.startActivity(intent);
			}
		});

		/* Lucene */
		if(idTraite != null) {

			// Only runs when a caller set idTraite and no home search cleared it.
			TraiteDao2 database2 = new TraiteDao2(this);
			database2.open();
			// Loads the chosen traite and the full list so the popup can later show it as
			// selected.
			Traite libre = database2.findById(idTraite);
			List<Traite> allTraites = database2.findAll();
			database2.close();

			// The index comes from findAll, the same call the traite popup uses to fill its list.
			for(int i = 0; i < allTraites.size(); i++) {
				if(allTraites.get(i).id.equals(libre.id)) {
					TraiteSelectAdapter.pos = i;
				}
			}

			// Here the cut is at more than 22 characters and keeps 9; a 23-character label shows 9
			// characters and three dots, while 21 or 22 characters are shown whole.
			if(libre.libelle.length() > 22) {
				domainButton.setText((CharSequence) libre.libelle.subSequence(0, 9) + "...");
			} else {
				domainButton.setText(libre.libelle);
			}

			// Labels over 20 characters keep their first 19 in the hint.
			if(libre.libelle.length() > 20) {
				searchField.setHint(getString(R.string.search_hint_traite) + " " + libre.libelle.subSequence(0, 19) + "...");
			} else {
				searchField.setHint(getString(R.string.search_hint_traite) + " " + libre.libelle);
			}

			// Makes the idtraite branch below apply.
			traiteId = idTraite;

					// Lucene
					String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

				/* Boost */
					Map<String, Float> boosts = new HashMap<String, Float>();
					boosts.put("titre", 4.0f);
					boosts.put("soustitre", 1.0f);
					boosts.put("idtraite", 4.0f);
					boosts.put("iddomaine", 4.0f);

					Term t = new Term("idtraite", traiteId);

				/* Filter */
					Filter filter;
					// Same choice as the home search: traiteId set here, so the prefix is on
					// idtraite.
					if(traiteId.equals("")) {
						t = new Term("iddomaine", domaineId);
					} else {
						t = new Term("idtraite", traiteId);
					}

					filter = new PrefixFilter(t);

				/* MultiFieldQueryParser */
					MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



					try {
						// On a parse failure currentQuery keeps its previous value, unlike the
						// handlers, which set it to null.
						currentQuery = parser.parse(textFromTraite);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					IndexSearcher searcher = null;
					try {
						IndexReader reader = openIndexReader();
						searcher = new IndexSearcher(reader);
					} catch (Exception e) {
						e.printStackTrace();
					}

					TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
					try {
						searcher.search(currentQuery, filter, collector);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ScoreDoc[] hits = collector.topDocs().scoreDocs;

					titres = new ArrayList<String>();
					auteurs = new ArrayList<String>();
					articleIds = new ArrayList<String>();
					traiteIds = new ArrayList<String>();

					filteredTitres = new ArrayList<String>();
					filteredAuteurs = new ArrayList<String>();
					filteredArticleIds = new ArrayList<String>();
					filteredTraiteIds = new ArrayList<String>();

					for (int i = 0; i < hits.length; i++) {
						int docId = hits[i].doc;
						Document d = null;

						try {
							d = searcher.doc(docId);

							titres.add(d.get("titre"));
							auteurs.add(d.get("articleAuteur"));
							articleIds.add(d.get("idarticle"));
							traiteIds.add(d.get("idtraite"));

							if(hasTraite(traiteIds.get(i))) {
								filteredTitres.add(titres.get(i));
								filteredAuteurs.add(auteurs.get(i));
								filteredArticleIds.add(articleIds.get(i));
								filteredTraiteIds.add(traiteIds.get(i));
							}

						} catch (CorruptIndexException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					removeDuplicates();

					/* List view */
					ArrayAdapter<String> adapter;
					if(modeSwitch.isChecked()) {
						adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);
						if (filteredTitres.size() == 0) {
							emptyMessage.setVisibility(View.VISIBLE);
							emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
						} else {
							emptyMessage.setVisibility(View.GONE);
						}
					}
					else {
						adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);
						if (titres.size() == 0) {
							emptyMessage.setVisibility(View.VISIBLE);
							emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
						} else {
							emptyMessage.setVisibility(View.GONE);
						}
					}

					resultList.setAdapter(adapter);
					adapter.notifyDataSetChanged();

			// Resets the domain button text, since a traite, not a domain, filters this search.
			traiteButton.setText(getString(R.string.recherche_traite_button_domain));

			// Filled only after the search; the clear-button watcher then turns the clear icon
			// active.
			searchField.setText(textFromTraite);

			// Cleared so a later creation without a new value does not repeat this search.
			idTraite = null;
		}

		// Runs the search when the keyboard action key is pressed, using the current filters.
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Several action ids are accepted, including the unspecified one, so keyboards
				// reporting different actions all trigger the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_GO ||
						actionId == EditorInfo.IME_ACTION_SEND ||
						actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

					// Récupération du mot clé
					String textSearch = searchField.getText().toString().trim();

					// Blank input returns false before any search, and the keyboard is not hidden
					// in that case.
					if(textSearch.equals("")  || textSearch.equals(" "))
					{
						return false;
					}
					else
					{
						// Lucene
						String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

				/* Boost */
						Map<String, Float> boosts = new HashMap<String, Float>();
						boosts.put("titre", 4.0f);
						boosts.put("soustitre", 1.0f);
						boosts.put("idtraite", 4.0f);
						boosts.put("iddomaine", 4.0f);

						Term t = new Term("idtraite", traiteId);

				/* Filter */
						Filter filter;
						// Domain first, then traite, as in the popup handlers.
						if(!domaineId.equals("")) {
							t = new Term("iddomaine", domaineId);
						} else {
							if (!traiteId.equals("")) {
								t = new Term("idtraite", traiteId);
							}
						}

						filter = new PrefixFilter(t);

				/* MultiFieldQueryParser */
						MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



						try {
							// Parses the trimmed text, so leading and trailing spaces do not reach
							// the parser.
							currentQuery = parser.parse(textSearch);
						} catch (ParseException e) {
							currentQuery = null;
							e.printStackTrace();
						}

						IndexSearcher searcher = null;
						try {
							IndexReader reader = openIndexReader();
							searcher = new IndexSearcher(reader);
						} catch (Exception e) {
							e.printStackTrace();
						}

						TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
						try {
							searcher.search(currentQuery, filter, collector);
						} catch (Exception e) {
							e.printStackTrace();
						}

						ScoreDoc[] hits = collector.topDocs().scoreDocs;

						titres = new ArrayList<String>();
						auteurs = new ArrayList<String>();
						articleIds = new ArrayList<String>();
						traiteIds = new ArrayList<String>();

						filteredTitres = new ArrayList<String>();
						filteredAuteurs = new ArrayList<String>();
						filteredArticleIds = new ArrayList<String>();
						filteredTraiteIds = new ArrayList<String>();

						for (int i = 0; i < hits.length; i++) {
							int docId = hits[i].doc;
							Document d = null;

							try {
								d = searcher.doc(docId);

								titres.add(d.get("titre"));
								auteurs.add(d.get("articleAuteur"));
								articleIds.add(d.get("idarticle"));
								traiteIds.add(d.get("idtraite"));

								if(hasTraite(traiteIds.get(i))) {
									filteredTitres.add(titres.get(i));
									filteredAuteurs.add(auteurs.get(i));
									filteredArticleIds.add(articleIds.get(i));
									filteredTraiteIds.add(traiteIds.get(i));
								}
							} catch (CorruptIndexException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						removeDuplicates();

                        String size;
                        size = Integer.toString(titres.size());
                        size = Integer.toString(auteurs.size());
                        size = Integer.toString(articleIds.size());
                        size = Integer.toString(traiteIds.size());

						ArrayAdapter<String> adapter;
						if(modeSwitch.isChecked()) {
							adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);
							if(filteredTitres.size() == 0) {
								emptyMessage.setVisibility(View.VISIBLE);
								emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
							}
							else {
								emptyMessage.setVisibility(View.GONE);
							}
						}
						else {
							adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);
							if(titres.size() == 0) {
								emptyMessage.setVisibility(View.VISIBLE);
								emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
							}
							else {
								emptyMessage.setVisibility(View.GONE);
							}
						}

						resultList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				// Fermeture du clavier au clic ok
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard after a search or an action id that is not in the list above.
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				// Returning true marks the action as handled.
				return true;
			}
		});

		// Second watcher; it runs after clearButtonWatcher and can also return the icon to its end
		// state.
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters inserted, so a deletion gives 0 and briefly
				// selects the end icon.
				if (count > 0) {
					clearButton.setBackgroundResource(R.drawable.annuler_search);
				} else {
					clearButton.setBackgroundResource(R.drawable.annuler_search_end);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The final icon follows the whole text length; deleting one character of "abc"
				// ends with the active icon because two remain.
				if (s.length() > 0) {
					clearButton.setBackgroundResource(R.drawable.annuler_search);
				} else {
					clearButton.setBackgroundResource(R.drawable.annuler_search_end);
				}
			}
		});

		// Each toggle updates the hint and reruns the search, so the list always matches the
		// switch state.
		modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				// Unlike the keyboard action, no empty check comes before the search here.
				String textSearch = searchField.getText().toString().trim();

				// Hint
				if(modeSwitch.isChecked()) {
					searchField.setHint(activity.getString(R.string.search_hint));
				}
				else {
					searchField.setHint(getString(R.string.search_hint2));
				}

						// Lucene
						String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};

				/* Boost */
						Map<String, Float> boosts = new HashMap<String, Float>();
						boosts.put("titre", 4.0f);
						boosts.put("soustitre", 1.0f);
						boosts.put("idtraite", 4.0f);
						boosts.put("iddomaine", 4.0f);

						Term t = new Term("idtraite", traiteId);

				/* Filter */
						Filter filter;
						if(!domaineId.equals("")) {
							t = new Term("iddomaine", domaineId);
						} else {
							if (!traiteId.equals("")) {
								t = new Term("idtraite", traiteId);
							}
						}

						filter = new PrefixFilter(t);

				/* MultiFieldQueryParser */
						MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);



						try {
							currentQuery = parser.parse(textSearch);
						} catch (ParseException e) {
							currentQuery = null;
							e.printStackTrace();
						}

						IndexSearcher searcher = null;
						try {
							IndexReader reader = openIndexReader();
							searcher = new IndexSearcher(reader);
						} catch (Exception e) {
							e.printStackTrace();
						}

						TopDocsCollector collector = TopScoreDocCollector.create(1000, true);
						try {
							searcher.search(currentQuery, filter, collector);
						} catch (Exception e) {
							e.printStackTrace();
						}

						ScoreDoc[] hits = collector.topDocs().scoreDocs;

						titres = new ArrayList<String>();
						auteurs = new ArrayList<String>();
						articleIds = new ArrayList<String>();
						traiteIds = new ArrayList<String>();

						filteredTitres = new ArrayList<String>();
						filteredAuteurs = new ArrayList<String>();
						filteredArticleIds = new ArrayList<String>();
						filteredTraiteIds = new ArrayList<String>();

						for (int i = 0; i < hits.length; i++) {
							int docId = hits[i].doc;
							Document d = null;

							try {
								d = searcher.doc(docId);

								titres.add(d.get("titre"));
								auteurs.add(d.get("articleAuteur"));
								articleIds.add(d.get("idarticle"));
								traiteIds.add(d.get("idtraite"));

								if(hasTraite(traiteIds.get(i))) {
									filteredTitres.add(titres.get(i));
									filteredAuteurs.add(auteurs.get(i));
									filteredArticleIds.add(articleIds.get(i));
									filteredTraiteIds.add(traiteIds.get(i));
								}
							} catch (CorruptIndexException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						removeDuplicates();

				String size;
				size = Integer.toString(titres.size());
				size = Integer.toString(auteurs.size());
				size = Integer.toString(articleIds.size());
				size = Integer.toString(traiteIds.size());

						ArrayAdapter<String> adapter;
						if(modeSwitch.isChecked()) {
							adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, filteredTitres, filteredAuteurs);
							// The extra length check keeps the no-result message hidden when the
							// field is empty.
							if(filteredTitres.size() == 0 && searchField.getText().toString().length() > 0) {
								emptyMessage.setVisibility(View.VISIBLE);
								emptyMessage.setText(getResources().getString(R.string.recherche_no_result_article));
							}
							else {
								emptyMessage.setVisibility(View.GONE);
							}
							// The hint is set again here, in the checked branch only.
							searchField.setHint(activity.getString(R.string.search_hint));
						}
						else {
							adapter = new TitlePairAdapter(getApplicationContext(), R.layout.item_search, titres, auteurs);
							if(titres.size() == 0 && searchField.getText().toString().length() > 0) {
								emptyMessage.setVisibility(View.VISIBLE);
								emptyMessage.setText(getResources().getString(R.string.recherche_no_result));
							}
							else {
								emptyMessage.setVisibility(View.GONE);
							}
						}

				// Rebinding here is what keeps list positions aligned with the lists the item
				// click reads after a toggle.
				resultList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the shared reader once; setting it to null lets openIndexReader open a new one if
		// a search runs later.
		if (indexReader != null) {
			try {
				indexReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			indexReader = null;
		}
	}

	/**
	 * Opens the reader from indexDirectory on the first call and returns the same instance on
	 * later calls; an IOException goes to the caller, which catches it.
	 */
	private IndexReader openIndexReader() throws IOException {
		if (indexReader == null) {
			indexReader = IndexReader.open(indexDirectory);
		}
		return indexReader;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Chooses which activity class PushManager uses when a push is shown, based on the tablet
		// flag.
		if(AppUtils.isTablet) {
			PushManager.activityWhenShowPush = EMCTabletActivity.class;
		} else {
			PushManager.activityWhenShowPush = MainSmartphone.class;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it does not close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true; // Disable back button
		}
		// Other keys return false without reaching the superclass handler.
		return false;
	}

	/**
	 * Required by TabHost.OnTabChangeListener; a tab change does nothing here.
	 */
	@Override
	public void onTabChanged(String tabId) {

	}
}
