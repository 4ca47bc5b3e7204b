/*
 * Implements the article search screen, which runs the user's query against an on-disk Lucene
 * index for the current language and shows the hits in a list. Each search opens a fresh
 * IndexReader on fsDirectory and keeps at most 1000 hits. A PrefixFilter on the treatise id, or
 * failing that the domain id held in two hidden text views, narrows the hits. For each hit it
 * fills five parallel lists (titles, authors, treatise labels, article ids, treatise ids) and a
 * filtered copy holding only hits whose treatise isAvailable finds in the local TraiteDao. The
 * filter switch decides which copy backs the adapter and which ids an item click sends on.
 * Searches run in onCreate from the "rechercherHome" extra, on a keyboard action and on each
 * switch toggle, while a Handler turns message codes from the menus into dialogs, a re-enabled
 * login button or the help popup.
 */
package com.emc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.download.AutoUpdatePopup;
import app.database.DomaineDao;
import app.database.TraiteDao;
import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.language.RechercherDismissListener;
import app.language.RechercherRetryListener;
import app.language.UpdateChecker.UpdateCallback;
import app.model.Category;
import app.search.SearchAnalyzer;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ArticleActionPopup;
import app.ui.CategoryExpandableAdapter2;
import app.ui.ChildClickListener;
import app.ui.GroupClickListener;
import app.ui.GroupCollapseListener;
import app.ui.GroupExpandListener;
import app.ui.MenuItem;
import app.ui.ResetClickListener;
import app.ui.TextTripleAdapter;
import app.update.ConnexionCheck;
import app.util.text.format.StringUtils;

import com.emc.BaseActivityStatus;
import com.emc.R;
import com.emc.adapter.RealViewSwitcher;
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
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixFilter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class RechercherActivity extends BaseActivityStatus {

    /**
     * Label that opens DomainesActivity and finishes this screen.
     */
    public TextView domainesLabel;
    /**
     * Rebuilt after every search over either the full or the filtered lists, then set on
     * resultList.
     */
    public TextTripleAdapter resultAdapter;
    public ListView resultList;
    /**
     * Opened in onCreate and queried by isAvailable for every hit, so it must stay open for as
     * long as searches can run.
     */
    public TraiteDao dataStore;
    /**
     * authors, titles, traiteLabels, artdIds and traiteIds are parallel: index i of each describes
     * the same hit. Every search replaces all five with new lists, and removeDuplicates removes
     * entries from all five at the same index so they stay aligned.
     */
    public ArrayList<String> authors;

    public ArrayList<String> titles;

    public ArrayList<String> traiteLabels;

    public ArrayList<String> artdIds;
    public ArrayList<String> traiteIds;

    /**
     * The filtered lists are parallel to each other and hold, in score order, only the hits whose
     * treatise id passes isAvailable; their indexes do not match those of the unfiltered lists.
     */
    public ArrayList<String> filteredAuthors;

    public ArrayList<String> filteredTitles;

    public ArrayList<String> filteredLabels;

    public ArrayList<String> filteredTraiteIds;

    /**
     * Read by the item click handler when the switch is on, to send the article id of the tapped
     * filtered row.
     */
    public ArrayList<String> filteredArticleIds;

    public RelativeLayout rootLayout;

    /**
     * traiteFilterButton opens the domain popup and shows the chosen domain title, while
     * domaineFilterButton opens the treatise popup and also receives the treatise label passed in
     * the intent.
     */
    public Button traiteFilterButton;
    public Button domaineFilterButton;

    /**
     * Opened once in onCreate on the per-language index folder; it stays null if opening throws,
     * and every search opens its own IndexReader on it.
     */
    public FSDirectory fsDirectory;
    public ImageView tabletButton;

    public ImageView logoImage;
    public TextView azLabel;
    public ImageView helpButton;
    /**
     * alertBuilder is shown by handler code 2 and errorDialog by code 1; both are built with the
     * activity as context in onCreate, so they may only be used while it is alive.
     */
    public AlertDialog.Builder alertBuilder;
    public AlertDialog errorDialog;
    public Button clearButton;
    /**
     * Created each time handler code 10 runs; onDestroy drops the reference.
     */
    public AutoUpdatePopup helpPopup;
    public ImageView loginButton;
    public ImageView homeButton;

    public AutoCompleteTextView searchInput;
    public TextView emptyText;
    public TextView monEmcLabel;
    /**
     * domaineIdText and traiteIdText are invisible holders for the selected domain and treatise
     * ids. Every search reads them to build its PrefixFilter, and the domain popup receives them
     * as its selectedIdView and domainFilterView.
     */
    public TextView domaineIdText;
    public TextView traiteIdText;

    /**
     * Visible only while the user is connected; when on, the screen shows and opens the filtered
     * results.
     */
    public SwitchCompat filterSwitch;
    public TextView connectedLabel;

    //
    // Lucene stuff
    //
    public SearchAnalyzer analyzer = new SearchAnalyzer();

    /**
     * The query parsed most recently by any search path, or by the fixed "traite" parse at the end
     * of onCreate; a parse failure leaves the previous value in place.
     */
    public Query q;
    //
    // End lucene stuff
    //

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 shows errorDialog, 2 shows a dialog built from alertBuilder, 9
            // re-enables the login button, and 10 opens the help popup. Each action is posted
            // again, so it runs on a later pass of the looper.
            switch (msg.what) {
                case 0:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                        }

                    });

                    break;
                // Builder.show creates a new dialog from the builder's current settings on each
                // call, so every code 2 message opens another dialog.
                case 2:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertBuilder.show();
                        }
                    });
                    break;

                // Reuses the single errorDialog instance created in onCreate, so whatever content
                // was last set on it is shown again.
                case 1:

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            errorDialog.show();
                        }
                    });


                    break;

                // Undoes the disabling done by the login click; the login flow is handed this
                // handler so it can send code 9 when it finishes.
                case 9:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginButton.setEnabled(true);
                        }
                    });
                    break;

                // Builds and shows the full-screen help popup with three swipeable pages chosen
                // for the current language.
                case 10:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Disabled before anything is built, so another tap cannot stack a
                            // second popup while this one is open.
                            helpButton.setEnabled(false);
                            try {
                                LayoutInflater layoutInflater
                                        = (LayoutInflater)getApplicationContext()
                                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                                // The inflated popup view supplies every child looked up below,
                                // the version label, caption, arrows and slide frame, so those ids
                                // must exist in the download layout.
                                View popupView = layoutInflater.inflate(R.layout.download, (ViewGroup) findViewById(R.id.download_popup));

                                // Sized to match the parent in both directions and stored in
                                // helpPopup so the dismiss and retry listeners can reach it
                                // through the activity.
                                helpPopup = new AutoUpdatePopup(popupView,
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT,true);
                                // With NO_GRAVITY and offsets 0,0 the popup is placed at the
                                // top-left of the search layout's window, which with MATCH_PARENT
                                // sizing covers the screen.
                                View rootView = findViewById(R.id.searchlayout); // get root view
                                helpPopup.setAnimationStyle(R.style.PopupAnimations);
                                AppUtils.disableAutoUpdate(getApplicationContext());
                                helpPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
                                AutoUpdatePopup popup = helpPopup;
                                RechercherDismissListener dismissListener = new RechercherDismissListener(RechercherActivity.this);
                                // the popup receives its own dismiss event and hands it to the stored listener
                                popup.setOnDismissListener(popup);
                                // Set after setOnDismissListener; the popup forwards its own
                                // dismiss event to this stored listener, which receives the
                                // activity.
                                popup.dismissListener = dismissListener;
                                // The reset button and the two side images are passed to
                                // RealViewSwitcher, which drives them along with the caption as
                                // the user moves between pages.
                                final ImageView resetButton = (ImageView)popupView.findViewById(R.id.cacheBtLeft);
                                final ImageView leftImageToDraw = (ImageView)popupView.findViewById(R.id.imageViewLeftPopup);
                                final ImageView rightImageToDraw = (ImageView)popupView.findViewById(R.id.imageViewRightPopup);
                                final TextView captionTextView = (TextView)popupView.findViewById(R.id.full_text);

                                final TextView versionLabel = (TextView) popupView.findViewById(R.id.buildLabelPopup);
                                versionLabel.setText("3.4.6");

                                // The reset button starts with the zoom help animation as its
                                // background, and the caption starts with the matching help_zoom
                                // text.
                                resetButton.setBackgroundResource(R.drawable.animation_help_zoom);

                                captionTextView.setText(getApplicationContext().getString(R.string.help_zoom));

                                RealViewSwitcher realViewSwitcher =
                                        new RealViewSwitcher(getApplicationContext(), resetButton, leftImageToDraw, rightImageToDraw, captionTextView);


                                ImageView view = new ImageView(getApplicationContext());
                                // AppUtils maps the current language to a drawable id, so the help
                                // pictures follow the language chosen in settings.
                                int helpImageName = AppUtils.getHelpHomeDrawable(LanguageManager.getInstance().currentLanguage);
                                view.setBackgroundResource(helpImageName);
                                LinearLayout linear1 = new LinearLayout(getApplicationContext());
                                linear1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT /*width*/, ViewGroup.LayoutParams.WRAP_CONTENT /*height*/));
                                linear1.setGravity(Gravity.CENTER);
                                linear1.addView(view);

                                ImageView view2 = new ImageView(getApplicationContext());
                                int navigateDrawableName = AppUtils.getHelpNavigateDrawable(LanguageManager.getInstance().currentLanguage);
                                view2.setBackgroundResource(navigateDrawableName);
                                LinearLayout linear2 = new LinearLayout(getApplicationContext());
                                linear2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT /*width*/, ViewGroup.LayoutParams.WRAP_CONTENT /*height*/));
                                linear2.setGravity(Gravity.CENTER);
                                linear2.addView(view2);

                                ImageView view3 = new ImageView(getApplicationContext());
                                int searchDrawableName = AppUtils.getHelpSearchDrawable(LanguageManager.getInstance().currentLanguage);
                                view3.setBackgroundResource(searchDrawableName);
                                LinearLayout linear3 = new LinearLayout(getApplicationContext());
                                linear3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                linear3.setGravity(Gravity.CENTER);
                                linear3.addView(view3);

                                // Pages are added in this order, home, navigate, search, which is
                                // the order the switcher shows them in.
                                realViewSwitcher.addView(linear1);
                                realViewSwitcher.addView(linear2);
                                realViewSwitcher.addView(linear3);


                                // The switcher only becomes visible once it is placed in this
                                // frame of the popup layout.
                                FrameLayout layout5 = (FrameLayout)popupView.findViewById(R.id.frameLayoutHelpSlide1);
                                layout5.addView(   realViewSwitcher );

                                // The retry button gets a listener holding the activity, so its
                                // action can use the activity's fields.
                                Button retry = (Button) popupView.findViewById(R.id.retry);
                                retry.setOnClickListener(new RechercherRetryListener(RechercherActivity.this));

                            } catch (Exception e) {
                                // Any failure while building is only printed; the popup keeps
                                // whatever state it reached and the help button stays disabled.
                                e.printStackTrace();
                            }

                        }

                    });

                    break;


            }
        }
    };

    /**
     * Returns true when dataStore.findByTraite finds a record for this treatise id and false when
     * it returns null; it decides which hits go into the filtered lists, and it needs dataStore
     * already open.
     */
    public Boolean isAvailable(String id) {
        if (dataStore.findByTraite(id) == null)
            return (false);
        return (true);
    }

    /**
     * Runs before onCreate. The "language" preference is read from the incoming context and
     * applied as its locale, so resources and layouts loaded later use the chosen language.
     */
    @Override
    public void attachBaseContext(Context newBase) { // context for the selected language
        super.attachBaseContext(LanguageManager.getInstance().applyLocale(newBase,
                LanguageManager.getInstance().languageFromCode(
                        PreferenceStore.getInstance().getString(newBase, "language"))));
    }

    // Drops later hits whose article id repeats an earlier one, keeping the parallel lists aligned
    public void removeDuplicates() {
        // Compares every pair (y, x) with x after y. When a later id matches, the entry at x is
        // removed from all five lists and x is decremented, so the element that slid into x is
        // checked next. Example: ids [A, B, A, A] with y = 0 removes index 2 twice, leaving [A,
        // B]; the first occurrence, the higher-scored one, is the one kept.
        int y, x;
        for (y = 0; y < artdIds.size(); y++) {
            for (x = y + 1; x < artdIds.size(); x++) {
                if (artdIds.get(x).equals(artdIds.get(y))) {
                    titles.remove(x);
                    authors.remove(x);
                    artdIds.remove(x);
                    traiteIds.remove(x);
                    traiteLabels.remove(x);
                    x -= 1;
                }
            }
        }
    }

    /**
     * Sets up the screen, runs the search passed in by the intent, builds both filter popups,
     * wires navigation, login and help, and finally attaches the text, keyboard, item and switch
     * listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Forces a font scale of 1.0 and sets scaledDensity equal to density, so sp-sized text
        // ignores the system font size setting; this happens before setContentView so the layout
        // is inflated with these metrics.
        Configuration conf = getResources().getConfiguration();
        conf.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = conf.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(conf, metrics);



        setContentView(R.layout.listsearch);

        emptyText = (TextView) findViewById(R.id.emptyElement);
        connectedLabel = (TextView) findViewById(R.id.connectedLabel);

        searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
        // This TraiteDao is the one isAvailable uses; it must be open before the first search
        // further down.
        dataStore = new TraiteDao(this);
        dataStore.open();

        filterSwitch = (SwitchCompat) findViewById(R.id.filterSwitch);



        // Connection state is read through the static PushFragmentActivity.activity context; the
        // switch is turned on and shown only when connected, and the "filtrage" extra overrides
        // its checked state later.
        if (AppUtils.getConnectedState(PushFragmentActivity.activity)) {
            filterSwitch.setChecked(true);
            filterSwitch.setVisibility(View.VISIBLE);
            connectedLabel.setVisibility(View.VISIBLE);
        } else {
            filterSwitch.setChecked(false);
            filterSwitch.setVisibility(View.GONE);
            connectedLabel.setVisibility(View.GONE);
        }

        traiteFilterButton = (Button) findViewById(R.id.buttonFilterTable);
        domaineFilterButton = (Button) findViewById(R.id.buttonFilterDomaine);

        resultList = (ListView) findViewById(R.id.searchList);

        resultList.setSelector(R.drawable.listview_row_bgselector);

        traiteIdText = (TextView) findViewById(R.id.traiteIDValueSearch);
        domaineIdText = (TextView) findViewById(R.id.domaineIDValueSearch);
        clearButton = (Button) findViewById(R.id.clearSearchButton);
        rootLayout = (RelativeLayout) findViewById(R.id.searchlayout);
        // Lets touches on the root layout hide the soft keyboard.
        AuthHelper.getInstance().attachKeyboardHider(rootLayout, getApplicationContext());
        // Clearing the text also fires the TextWatcher, which greys the button too; this listener
        // does not run a search.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.clearFocus();
                searchInput.setText("");
                AppUtils.hide_keyboard_from(getApplication(), view);
                clearButton.setBackgroundResource(R.drawable.btnclear_grey);
            }
        });


        // The starting intent must carry string extras "rechercherHome", "rechercheDansTraiteID"
        // and "rechercheDansTraiteLibelle" and a boolean "filtrage"; a missing string extra makes
        // toString throw here or further down.
        if (!getIntent().getExtras().getString("rechercherHome").toString().equals("")) {
            searchInput.setText(getIntent().getExtras().getString("rechercherHome"));
        } else {
            // The hint reflects the switch as set from connection state, since the "filtrage"
            // extra is applied only after this.
            if(filterSwitch.isChecked()){
                searchInput.setHint(getString(R.string.rechercher_filtrer_label));
            }else{
                searchInput.setHint(getString(R.string.rechercher_label));
            }

        }

        TextView enteteLabel = (TextView) findViewById(R.id.enteteLabelR);

        TextView labelAccueil = (TextView) findViewById(R.id.enteteLabelR);


        // The index lives under the app data folder in a directory whose name ends with the
        // current language, so each language has its own index.
        try {
            // Open the search index of the current language
            String pathToIndex = getApplicationInfo().dataDir + "/indexProdEMC_" + LanguageManager.getInstance().currentLanguage;

            fsDirectory = FSDirectory.open(new File(pathToIndex));

        } catch (IOException e) {
            e.printStackTrace();
        }

        // setChecked here does not start a search because the switch listener is attached at the
        // end of onCreate.
        if (getIntent().getExtras().getBoolean("filtrage")) {
            filterSwitch.setChecked(true);
        } else {
            filterSwitch.setChecked(false);
        }

        // A treatise id from the intent goes into the hidden treatise view, so the first search
        // and later ones are restricted to that treatise, and its label, followed by "...", is
        // shown on domaineFilterButton.
        if (!getIntent().getExtras().getString("rechercheDansTraiteID").toString().equals("")){
            traiteIdText.setText(getIntent().getExtras().getString("rechercheDansTraiteID").toString());

            String s=getIntent().getExtras().getString("rechercheDansTraiteLibelle").toString() .subSequence(0,getIntent().getExtras().getString("rechercheDansTraiteLibelle").toString() .length())+"...";
            domaineFilterButton.setText(s);
        }

        // The home screen's query is trimmed and searched only when something remains; otherwise
        // the list stays without an adapter until a later search.
        String querystr = getIntent().getExtras().getString("rechercherHome").toString();
        querystr = querystr.trim();
        if (!querystr.equals("") && !querystr.equals(" ")) {

            // Each query term is matched against all four fields; a match in titre, idtraite or
            // iddomaine counts four times as much as one in soustitre.
            String fields[]= {"titre", "soustitre","idtraite","iddomaine"};

            Map<String, Float> boosts = new HashMap<String, Float>();

            boosts.put("titre",4.0f);
            boosts.put("soustitre",1.0f);
            boosts.put("idtraite",4.0f);
            boosts.put("iddomaine",4.0f);

            // The treatise id wins when set, else the domain id is used. Example: with
            // traiteIdText "T12" the filter is Term("idtraite", "T12"), which keeps documents
            // whose idtraite starts with "T12", including "T120".
            String fieldName = "idtraite";
            String prefixText = traiteIdText.getText().toString();
            Term prefix = new Term(fieldName, prefixText);

            if (traiteIdText.getText().toString().equals("")) {
                fieldName = "iddomaine";
                prefixText = domaineIdText.getText().toString();
                prefix = new Term(fieldName, prefixText);
            } else {
                fieldName = "idtraite";
                prefixText = traiteIdText.getText().toString();
                prefix = new Term(fieldName, prefixText);

            }
            String s = traiteIdText.getText().toString();
            s = domaineIdText.getText().toString();
            PrefixFilter f = new PrefixFilter(prefix);

            // Version.LUCENE_35 fixes the parser's behaviour to that release, and the analyzer
            // passed here must match the one the index was built with for terms to match.
            QueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35,fields, analyzer, boosts);
            try {
                // On a parse error q keeps its previous value, null on the first search, and the
                // null check before searching then skips the search.
                q = parser.parse(querystr);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            IndexReader reader = null;
            // A fresh reader is opened for this search and closed once every hit's stored fields
            // are read; if opening fails, searcher stays null and hits comes out empty.
            try {
                reader = IndexReader.open(fsDirectory);

            } catch (CorruptIndexException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            IndexSearcher searcher = (reader != null) ? new IndexSearcher(reader) : null;
            // Keeps the 1000 best-scoring hits at most; true declares that documents are scored in
            // order.
            TopScoreDocCollector collector = TopScoreDocCollector.create(1000, true);

            try {
                if (q != null && searcher != null) searcher.search(q, f, collector);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Sorted by descending score; empty when the search was skipped or failed.
            ScoreDoc[] hits = collector.topDocs().scoreDocs;

            // New list objects replace the old ones instead of clearing them, so the previous
            // adapter keeps its own lists until a new adapter is set.
            titles = new ArrayList<String>();
            authors = new ArrayList<String>();
            traiteLabels = new ArrayList<String>();
            artdIds = new ArrayList<String>();
            traiteIds = new ArrayList<String>();

            filteredTitles = new ArrayList<String>();
            filteredAuthors = new ArrayList<String>();
            filteredLabels = new ArrayList<String>();
            filteredArticleIds = new ArrayList<String>();
            filteredTraiteIds = new ArrayList<String>();

            ArrayList<String> theme = new ArrayList<String>();

            int j;
            for (j = 0; j < hits.length; j++) {
                int docId = hits[j].doc;
                Document d = null;

                try {
                    // Loads the stored fields of the hit; d.get returns null for any field the
                    // document does not store.
                    d = searcher.doc(docId);
                    titles.add(d.get("titre"));
                    authors.add(d.get("articleAuteur"));
                    traiteLabels.add(d.get("libelleTraite"));
                    artdIds.add(d.get("idarticle"));

                    traiteIds.add(d.get("idtraite"));

                    // A hit enters the filtered lists only when its treatise is in the local
                    // TraiteDao.
                    if (isAvailable(traiteIds.get(j))) {
                        filteredTitles.add(titles.get(j));
                        filteredAuthors.add(authors.get(j));
                        filteredLabels.add(traiteLabels.get(j));
                        filteredArticleIds.add(artdIds.get(j));
                        filteredTraiteIds.add(traiteIds.get(j));

                    }
                } catch (CorruptIndexException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            try {
                // Closed only after the loop, because searcher.doc reads through this reader.
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after the filtered lists are built, so it compacts only the five unfiltered
            // lists.
            removeDuplicates();

            // The switch state at this moment picks the lists for the adapter, and an empty result
            // shows one of two messages, one per switch state.
            if (filterSwitch.isChecked()) {
                resultAdapter = new TextTripleAdapter(getApplicationContext(),
                        R.layout.list_item_double, filteredTitles, filteredAuthors, filteredLabels);

                if (filteredTitles.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(2131755534));
                }else {
                    emptyText.setVisibility(View.GONE);
                }
            } else {
                resultAdapter = new TextTripleAdapter(getApplicationContext(),
                        R.layout.list_item_double, titles, authors, traiteLabels);

                if (titles.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(2131755533));
                }else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            // setAdapter makes the list redraw; notifyDataSetChanged then repeats the refresh on
            // the new adapter.
            resultList.setAdapter(resultAdapter);
            resultAdapter.notifyDataSetChanged();

            String x = getIntent().getExtras().getString("rechercherHome");
        }


        // Builds the domain filter popup: an expandable list of root domains and their children,
        // inflated once and shown from traiteFilterButton.
        Context context = getApplicationContext();
        final ArticleActionPopup domainePopup = new ArticleActionPopup(context, ArticleActionPopup.VERTICAL);
        // Captures q as it stands now, from the intent search or null, for the domain popup's
        // listeners; reassigning q later does not change what they hold.
        final Query finalQ = q;
        // Inflated without a parent and added to the popup's container once the list and its
        // listeners are set up.
        View layout = domainePopup.inflater.inflate(R.layout.expandablelist, null);

        Button traite = (Button)findViewById(R.id.buttonFilterTable);
        Button domaine = (Button)findViewById(R.id.buttonFilterDomaine);

        EditText searchEdit = (EditText)findViewById(R.id.search_input);

        Button boutonreset = (Button)layout.findViewById(R.id.resetbutton);
        // The popup gets the hidden id views, the search field and the result list, so its
        // listeners can store a chosen id and refresh the results.
        domainePopup.selectedIdView = (TextView)findViewById(R.id.traiteIDValueSearch);
        domainePopup.domainFilterView = (TextView)findViewById(R.id.domaineIDValueSearch);

        domainePopup.searchInput = (EditText)findViewById(R.id.search_input);
        domainePopup.resultList = (ListView)findViewById(R.id.searchList);
        domainePopup.expandableList = (ExpandableListView)layout.findViewById(R.id.simpleExpandableListView);

        // A one-pixel divider in divider_color between rows.
        final int divierColor = domainePopup.context.getResources().getColor(R.color.divider_color);
        ColorDrawable colorDrawable = new ColorDrawable(divierColor);
        domainePopup.expandableList.setDivider(colorDrawable);
        domainePopup.expandableList.setDividerHeight(1);

        // Root domains and, for each of them, its child domains
        domainePopup.groupedConcepts = new ArrayList<List<Category>>();

        try {
            // This local DomaineDao shadows the TraiteDao field of the same name, which
            // isAvailable keeps using; it is opened and closed within this block.
            DomaineDao dataStore=new DomaineDao(getApplicationContext());
            dataStore.open();
            domainePopup.concepts = dataStore.findRoots();
            for (int i = 0; i < domainePopup.concepts.size(); ++i) {
                // groupedConcepts is indexed like concepts: entry i holds the children of root i,
                // which is the pairing CategoryExpandableAdapter2 receives.
                domainePopup.groupedConcepts.add(dataStore.findByParent(domainePopup.concepts.get(i).id));
            }
            dataStore.close();
        }catch(Exception ex) {
            ex.printStackTrace();
            // On failure the popup shows no groups instead of crashing.
            domainePopup.concepts = new ArrayList<Category>();
        }

        domainePopup.groupAdapter = new CategoryExpandableAdapter2(domainePopup.context, domainePopup.concepts, domainePopup.groupedConcepts);
        domainePopup.expandableList.setAdapter(domainePopup.groupAdapter);

        // Removes the default expand arrow from each group row.
        domainePopup.expandableList.setGroupIndicator(null);

        final ArticleActionPopup popupRef = domainePopup;

        // The group listeners all get the same arguments in this order: popup, the "domaine" mode,
        // traite button, domaine button, activity, search field and query snapshot.
        domainePopup.expandableList.setOnGroupClickListener(new GroupClickListener(popupRef,
                "domaine", traite, domaine, this, searchEdit, finalQ));
        domainePopup.expandableList.setOnGroupExpandListener( new
                GroupExpandListener(popupRef, "domaine", traite, domaine, this, searchEdit, finalQ));
        domainePopup.expandableList.setOnGroupCollapseListener( new GroupCollapseListener(popupRef,
                "domaine", traite, domaine, this, searchEdit, finalQ));


        // ChildClickListener takes its arguments in a different order from the group listeners:
        // domaine button, activity, then traite button.
        domainePopup.expandableList.setOnChildClickListener( new ChildClickListener( popupRef,
                "domaine", domaine, this, traite, searchEdit, finalQ));

        // Reset receives only the popup, the traite button, the activity and the query snapshot.
        boutonreset.setOnClickListener( new ResetClickListener( domainePopup,
                traite, this, finalQ));

        layout.setFocusable(true);
        layout.setClickable(true);

        // The layout is inserted at childIndex, and both counters are then advanced so any item
        // added later goes after it.
        domainePopup.container.addView(layout, domainePopup.childIndex);
        domainePopup.itemIndex += 1;
        domainePopup.childIndex += 1;

        // Shows the chosen item's title on traiteFilterButton. Titles over 34 characters are cut
        // to their first 9 characters plus "...", so a 40-character title is shown as 12
        // characters. It then records the switch state on the popup.
        domainePopup.selectionListener = new ArticleActionPopup.SelectionListener () {
            @Override
            public void onItemSelected(ArticleActionPopup popup, int group, int child) {
                MenuItem item = domainePopup.items.get(group);

                if (item.title.length() > 34) {
                    String str2 = (String) item.title.subSequence(0, 9);

                    traiteFilterButton.setText(str2 + "...");
                } else {
                    traiteFilterButton.setText(item.title);
                }
                popup.useFilteredResults = filterSwitch.isChecked();
            }
        };

        // Traite filter popup


        Context contexte = getApplicationContext();
        // showSearchFilter builds the treatise list of this popup from q as it is now; an
        // IOException is only printed.
        final ArticleActionPopup traitePopup = new ArticleActionPopup(contexte, ArticleActionPopup.VERTICAL);
        try {
            traitePopup.showSearchFilter("traite",this, q);
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        // Puts the chosen treatise title on domaineFilterButton without shortening it, and records
        // the switch state on the popup.
        traitePopup.selectionListener = new ArticleActionPopup.SelectionListener () {
            @Override
            public void onItemSelected(ArticleActionPopup popup, int group, int child) {
                MenuItem item = traitePopup.items.get(group);
                domaineFilterButton.setText(item.title);
                popup.useFilteredResults = filterSwitch.isChecked();

            }
        };


        logoImage = (ImageView) findViewById(R.id.logo_bottombar);
        azLabel = (TextView) findViewById(R.id.rechercheTout);

        domainesLabel = (TextView) findViewById(R.id.rechercheDomaine);



        tabletButton = (ImageView) findViewById(R.id.tabletButton);

        homeButton = (ImageView) findViewById(R.id.homebarri);

        monEmcLabel = (TextView) findViewById(R.id.rechercheArticle);

        // Each navigation label starts its screen and then finishes this one, so Back does not
        // return to the search.
        azLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TraiteAZActivity.class);
                startActivity(intent);
                RechercherActivity.this.finish();
            }
        });
        domainesLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DomainesActivity.class);
                startActivity(intent);
                RechercherActivity.this.finish();
            }
        });

        monEmcLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MonEmcActivity.class);
                intent.putExtra("fromApp", "");
                intent.putExtra("mestaites","");
                startActivity(intent);
                RechercherActivity.this.finish();
            }
        });

        loginButton = (ImageView) findViewById(R.id.loginbarri);
        // Both dialogs need the activity, not the application context, as they attach to its
        // window.
        alertBuilder = new AlertDialog.Builder(this);
        errorDialog = new AlertDialog.Builder(this).create();

        // Disables the button at once, so repeated taps cannot start two logins; a login is
        // started only when not connected, and handler code 9 re-enables the button.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginButton.setEnabled(false);
                // Every tap on login or help blanks the bottom-bar logo.
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.empty));

                if (AppUtils.getConnectedState(getApplicationContext()) == false) {
                    // single sign-on
                    AuthHelper.ssoLogin(RechercherActivity.this);
                } else  {
                    // When already connected the button is re-enabled straight away and the
                    // account menu is shown at the tapped view, with this handler for its
                    // messages.
                    loginButton.setEnabled(true);
                    final ArticleActionPopup menuPopup = new ArticleActionPopup(getApplicationContext(), 17);
                    menuPopup.showTraiteMenu(null, RechercherActivity.this, null, null, handler, loginButton);
                    menuPopup.showAtAnchorPlain(v);
                }
            }

        });

        // The help menu gets the handler, which code 10 uses to open the help popup.
        helpButton = (ImageView) findViewById(R.id.parameterrbarri);
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                final ArticleActionPopup menuPopup = new ArticleActionPopup(getApplicationContext(), 17);
                menuPopup.showHelpMenu(RechercherActivity.this, handler, helpButton);
                menuPopup.showAtAnchorPlain(v);

            }
        });

        // Tablet and home both return to EMCTabletActivity. CLEAR_TOP with SINGLE_TOP reuses a
        // running instance and removes the activities above it, and this one also finishes itself.
        tabletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EMCTabletActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("fromApp", "");
                startActivity(intent);
                RechercherActivity.this.finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EMCTabletActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("fromApp", "");
                startActivity(intent);
                RechercherActivity.this.finish();
            }
        });


        // Hides the keyboard after showing the domain popup anchored to the button.
        traiteFilterButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                domainePopup.showAtAnchorOffset(v);
                AppUtils.hide_keyboard_from(getApplicationContext(),v);
            }
        });

        // Opens the treatise popup built by showSearchFilter, anchored to the button.
        domaineFilterButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                traitePopup.showAtAnchorOffset(v);
                AppUtils.hide_keyboard_from(getApplicationContext(),v);
            }
        });


        // Parses the fixed word "traite" over soustitre and resumeHTML into q. Both popups already
        // captured the earlier q, and the next search replaces this one.
        String s = "traite";
        String[] fields = {"soustitre", "resumeHTML"};

        Map<String, Float> boosts = new HashMap<String, Float>();

        boosts.put("soustitre",100.0f);
        boosts.put("resumeHTML",25.0f);

        QueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);
        try {
            q = parser.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Keeps the clear button in step with the text. In onTextChanged i2 is the count of
        // inserted characters, so deleting one of five characters gives 0 and greys the button;
        // afterTextChanged then checks the full length, 4, and restores the active icon, so the
        // final state follows the length.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (i2 > 0)  clearButton.setBackgroundResource(R.drawable.btnclear);
                else clearButton.setBackgroundResource(R.drawable.btnclear_grey);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) clearButton.setBackgroundResource(R.drawable.btnclear);
                else clearButton.setBackgroundResource(R.drawable.btnclear_grey);
            }
        });

        // Runs the same search as onCreate on the current text. UNSPECIFIED is accepted as well,
        // which covers actions sent without an IME option.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {


                    String[] fields = {"titre", "soustitre", "idtraite", "iddomaine"};
                    Map<String, Float> boosts = new HashMap<String, Float>();

                    boosts.put("titre", 4.0f);
                    boosts.put("soustitre", 1.0f);
                    boosts.put("idtraite",4.0f);
                    boosts.put("iddomaine",4.0f);

                    // Same choice as in onCreate: the treatise id when one is stored, otherwise
                    // the domain id.
                    String fieldName = "idtraite";
                    String prefixText = traiteIdText.getText().toString();
                    Term prefix = new Term(fieldName, prefixText);

                    if (traiteIdText.getText().toString().equals("")) {
                        fieldName = "iddomaine";
                        prefixText = domaineIdText.getText().toString();
                        prefix = new Term(fieldName, prefixText);
                    } else {
                        fieldName = "idtraite";
                        prefixText = traiteIdText.getText().toString();
                        prefix = new Term(fieldName, prefixText);

                    }
                    String sTraite = traiteIdText.getText().toString();
                    String sDomaine = domaineIdText.getText().toString();
                    PrefixFilter f = new PrefixFilter(prefix);


                    QueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);

                    try {

                        // An empty field is replaced by a fixed literal instead of being parsed as
                        // empty text, so the parser always gets non-empty input.
                        String searchString = searchInput.getText().toString();
                        if (searchString.equals("")) {
                            q = parser.parse("KLA78SU.%\u00a3");
                        } else {
                            q = parser.parse(searchString);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    IndexReader reader2 = null;
                    try {
                        reader2 = IndexReader.open(fsDirectory);
                    } catch (CorruptIndexException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    IndexSearcher searcher2 = (reader2 != null) ? new IndexSearcher(reader2) : null;
                    TopScoreDocCollector collector2 = TopScoreDocCollector.create(1000, true);

                    try {
                        // Only a null searcher skips the search here.
                        if (searcher2 != null) searcher2.search(q, f, collector2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Results are rebuilt exactly as in onCreate: five fresh parallel lists, the
                    // filtered copy, then removeDuplicates.
                    ScoreDoc[] hits2 = collector2.topDocs().scoreDocs;
                    titles = new ArrayList<String>();
                    authors = new ArrayList<String>();
                    traiteLabels = new ArrayList<String>();
                    artdIds = new ArrayList<String>();
                    traiteIds = new ArrayList<String>();

                    filteredTitles = new ArrayList<String>();
                    filteredAuthors = new ArrayList<String>();
                    filteredLabels = new ArrayList<String>();
                    filteredArticleIds = new ArrayList<String>();
                    filteredTraiteIds = new ArrayList<String>();

                    int j=0;
                    for (j = 0; j < hits2.length; j++) {
                        int docId = hits2[j].doc;
                        Document d = null;

                        try {
                            d = searcher2.doc(docId);

                            titles.add(d.get("titre"));
                            authors.add(d.get("articleAuteur"));
                            traiteLabels.add(d.get("libelleTraite"));
                            artdIds.add(d.get("idarticle"));

                            traiteIds.add(d.get("idtraite"));

                            if (isAvailable(traiteIds.get(j))) {
                                filteredTitles.add(titles.get(j));
                                filteredAuthors.add(authors.get(j));
                                filteredLabels.add(traiteLabels.get(j));

                                filteredArticleIds.add(artdIds.get(j));
                                filteredTraiteIds.add(traiteIds.get(j));

                            }
                        } catch (CorruptIndexException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }


                    }

                    try {
                        if (reader2 != null) reader2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    removeDuplicates();
                    // Here an empty result always shows the message, even when the field was
                    // empty.
                    if (filterSwitch.isChecked()) {
                        resultAdapter = new TextTripleAdapter(getApplicationContext(),
                                R.layout.list_item_double, filteredTitles, filteredAuthors, filteredLabels);

                        if (filteredTitles.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getResources().getString(2131755534));
                        }else {
                            emptyText.setVisibility(View.GONE);
                        }
                    } else {
                        resultAdapter = new TextTripleAdapter(getApplicationContext(),
                                R.layout.list_item_double, titles, authors, traiteLabels);

                        if (titles.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getResources().getString(2131755533));
                        }else {
                            emptyText.setVisibility(View.GONE);
                        }

                    }


                    resultList.setAdapter(resultAdapter);
                    resultAdapter.notifyDataSetChanged();

                    // The keyboard is hidden only after the new adapter is set.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // Returning true consumes the action; any other action id returns false and is
                    // handled by the default behaviour.
                    return true;

                }
                return false;
            }

        });


        // The position i indexes the filtered or full lists according to the switch at tap time; a
        // toggle always rebuilds the adapter from matching lists, so the row and the lists agree.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

                String t = filterSwitch.isChecked() ? filteredTraiteIds.get(i) : traiteIds.get(i);
                Intent intent = new Intent(RechercherActivity.this, FicheTraiteActivity.class);

                if (filterSwitch.isChecked()) {

                    // The treatise id is stored as a prefixed "label" extra, with the article id
                    // and the calling screen's name as plain extras, for FicheTraiteActivity to
                    // read.
                    StringUtils.putPrefixedExtra(StringUtils.prefix(""), filteredTraiteIds.get(i), intent, "label");
                    intent.putExtra("ecran", "fichearticle");
                    intent.putExtra("precedant", "RechercherActivity");
                    intent.putExtra("idArticle", filteredArticleIds.get(i));
                } else {

                    StringUtils.putPrefixedExtra(StringUtils.prefix(""), traiteIds.get(i), intent, "label");
                    intent.putExtra("ecran", "fichearticle");
                    intent.putExtra("precedant", "RechercherActivity");
                    intent.putExtra("idArticle", artdIds.get(i));
                }

                // Unlike the navigation links, this does not finish the search screen, so Back
                // returns to the results.
                startActivity(intent);
            }

        });

        // Fires only when the checked state really changes, including the setChecked calls in
        // onResume. It updates the hint and both popups' useFilteredResults, then reruns the
        // search on the current text, so results follow the switch.
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)  {
                    searchInput.setHint(getResources().getString(R.string.rechercher_filtrer_label));
                } else {
                    searchInput.setHint(getResources().getString(R.string.rechercher_label));
                }
                domainePopup.useFilteredResults = filterSwitch.isChecked();
                traitePopup.useFilteredResults = filterSwitch.isChecked();

                String[] fields = new String[]{"titre", "soustitre", "idtraite", "iddomaine"};

                Map<String, Float> boosts = new HashMap<String, Float>();

                boosts.put("titre", 4.0f);
                boosts.put("soustitre", 1.0f);
                boosts.put("idtraite",4.0f);
                boosts.put("iddomaine",4.0f);


                String fieldName = "idtraite";
                String prefixText = traiteIdText.getText().toString();
                Term prefix = new Term(fieldName, prefixText);

                if (traiteIdText.getText().toString().equals("")) {
                    fieldName = "iddomaine";
                    prefixText = domaineIdText.getText().toString();
                    prefix = new Term(fieldName, prefixText);
                } else {
                    fieldName = "idtraite";
                    prefixText = traiteIdText.getText().toString();
                    prefix = new Term(fieldName, prefixText);

                }
                String sTraite = traiteIdText.getText().toString();
                String sDomaine = domaineIdText.getText().toString();
                PrefixFilter f = new PrefixFilter(prefix);


                QueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, fields, analyzer, boosts);

                try {

                    String searchString = searchInput.getText().toString();
                    if (searchString.equals("")) {
                        q = parser.parse("KLA78SU.%\u00a3");
                    } else {
                        q = parser.parse(searchString);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                IndexReader reader2 = null;
                try {
                    reader2 = IndexReader.open(fsDirectory);
                } catch (CorruptIndexException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IndexSearcher searcher2 = (reader2 != null) ? new IndexSearcher(reader2) : null;
                TopScoreDocCollector collector2 = TopScoreDocCollector.create(1000, true);

                try {
                    if (searcher2 != null) searcher2.search(q, f, collector2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ScoreDoc[] hits2 = collector2.topDocs().scoreDocs;
                titles = new ArrayList<String>();
                authors = new ArrayList<String>();
                traiteLabels = new ArrayList<String>();
                artdIds = new ArrayList<String>();
                traiteIds = new ArrayList<String>();

                filteredTitles = new ArrayList<String>();
                filteredAuthors = new ArrayList<String>();
                filteredLabels = new ArrayList<String>();
                filteredArticleIds = new ArrayList<String>();
                filteredTraiteIds = new ArrayList<String>();

                int j=0;
                for (j = 0; j < hits2.length; j++) {
                    int docId = hits2[j].doc;
                    Document d = null;

                    try {
                        d = searcher2.doc(docId);
                        titles.add(d.get("titre"));
                        authors.add(d.get("articleAuteur"));
                        traiteLabels.add(d.get("libelleTraite"));
                        artdIds.add(d.get("idarticle"));

                        traiteIds.add(d.get("idtraite"));

                        if (isAvailable(traiteIds.get(j))) {
                            filteredTitles.add(titles.get(j));
                            filteredAuthors.add(authors.get(j));
                            filteredLabels.add(traiteLabels.get(j));

                            filteredArticleIds.add(artdIds.get(j));
                            filteredTraiteIds.add(traiteIds.get(j));

                        }
                    } catch (CorruptIndexException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }


                }

                try {
                    if (reader2 != null) reader2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The same dedupe as the other search paths, run before the adapter is chosen.
                removeDuplicates();
                if (filterSwitch.isChecked()) {
                    resultAdapter = new TextTripleAdapter(getApplicationContext(),
                            R.layout.list_item_double, filteredTitles, filteredAuthors, filteredLabels);

                    // This path shows the empty message only when the field has text. Example:
                    // toggling with an empty field and no hits hides the message, while typing "x"
                    // with no hits shows it.
                    if (filteredTitles.size() == 0 && searchInput.getText().toString().length() > 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(2131755534));
                    }else {
                        emptyText.setVisibility(View.GONE);
                    }
                } else {
                    resultAdapter = new TextTripleAdapter(getApplicationContext(),
                            R.layout.list_item_double, titles, authors, traiteLabels);

                    if (titles.size() == 0 && searchInput.getText().toString().length() > 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(2131755533));
                    }else {
                        emptyText.setVisibility(View.GONE);
                    }

                }


                resultList.setAdapter(resultAdapter);
                resultAdapter.notifyDataSetChanged();

            }
        });


    }


    /**
     * Clears the drawable callbacks and click listeners so the buttons' drawables and listeners
     * stop referring to this activity, then drops the result lists; System.gc only requests a
     * collection.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        loginButton.getDrawable().setCallback(null);
        helpButton.getDrawable().setCallback(null);

        loginButton.setOnClickListener(null);
        helpButton.setOnClickListener(null);

        resultList.setOnItemClickListener(null);

        resultAdapter = null;
        helpPopup = null;


        artdIds = null;
        traiteIds = null;
        System.gc();

    }

    /**
     * Reapplies the connection state on each return to the screen. setChecked fires the switch
     * listener when the state differs, so, for example, a "filtrage" extra set to true with no
     * connection reruns the search on the first resume with the switch off.
     */
    @Override
    public void onResume() {
        super.onResume();


            if (AppUtils.getConnectedState(PushFragmentActivity.activity)) {
                filterSwitch.setChecked(true);
                filterSwitch.setVisibility(View.VISIBLE);
                connectedLabel.setVisibility(View.VISIBLE);
            }  else {

                filterSwitch.setChecked(false);
                filterSwitch.setVisibility(View.GONE);
                connectedLabel.setVisibility(View.GONE);
            }


        // The three blocks below run only when fromOwnActivity is false.
        if (!fromOwnActivity) {
            if (AppUtils.getConnectedState(getApplicationContext()) == false) {
                // Passes the stored user mail when connected and null when not.
                AppUtils.sendParamsToMobPlus(getApplicationContext(),null);
            } else {
                AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
            }
        }

        // Checks the connection only when a last connection is recorded, and hands it the handler
        // so results come back as handler messages.
        if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("")) {
            if (!fromOwnActivity) {
                new ConnexionCheck(getApplicationContext(), this, null, null, "", null, handler, false).checkConnexion();
            }
        }


        if (!fromOwnActivity) {
            // Starts the auto-update check; both callbacks are empty, so its outcome does not
            // change this screen.
            AutoUpdateScheduler.startAutoUpdate(this,false, new UpdateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {

                }
            });
        }

    }


}
