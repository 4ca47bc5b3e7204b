/*
 * Lets the user pick the app language from a short list and, once confirmed, saves it and either
 * starts a login request or opens an OBB loading screen. Tapping a row only records the choice,
 * while the button applies it, so the choice lives in selectedLanguage and languageCode between
 * the two handlers. An inner AsyncTask takes a plist payload of products and promotions and
 * rebuilds the product and promo tables from it. It then restamps the matching download entries
 * and finally shows an alert or opens the main activity. The static message and str_graceCopyAlert
 * fields decide which of those three outcomes happens.
 */
package app.language;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Bookmark;
import app.model.Entry;
import app.model.Favorite;
import app.model.LocalizedRef;
import app.model.lang.Language;
import app.database.ArticleDao;
import app.database.DownloadDao;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.database.PromoDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import network.ApiClient;
import app.support.FragmentNavigator;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ItemClickCallback;
import app.ui.OptionAdapter;
import app.update.ConnexionCheck;
import app.util.ScreenUtils;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import com.emc.R;
import com.emc.activity.EMCTabletActivity;
import com.emc.customViews.RegularNexusTextViewCustom;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.MainSmartphone;
import com.emc.smartphone.MonEMCActivity;
import com.longevitysoft.android.xml.plist.domain.True;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists French, Italian and Spanish in a RecyclerView and applies the chosen one when the confirm
 * button is pressed. It also hosts ProductSyncTask, which rebuilds the product and promo data.
 */
public class LanguageFragment extends Fragment {

    /**
     * These static strings are shared by every instance of the fragment and keep their values
     * between instances; onPostExecute reads message and str_graceCopyAlert to choose between a
     * dialog and opening the main activity.
     */
    public static String codeRetour = "";
    public static String message = "";
    public static String str_graceCopyAlert = "";

    public View view;
    /**
     * Filled in onCreateView with three entries whose order matches the adapter rows, so the
     * position passed to onItemClick indexes straight into this list.
     */
    public List<LocalizedRef> languages = new ArrayList<>();
    public RecyclerView recyclerView;
    public OptionAdapter adapter;
    /**
     * Stays null until either a stored language code is found in onCreateView or a row is tapped.
     */
    public Language selectedLanguage;
    public String languageCode = "";
    public RegularNexusTextViewCustom languageButton;
    /**
     * Copied from the "from_params" argument in onCreate; it decides whether pressing the button
     * sends a login request or opens ObbLoadingFragment.
     */
    public Boolean fromParams = false;
    /**
     * Copied into every promo's selected flag during the sync; the constructor sets it to false
     * and nothing shown changes it.
     */
    public boolean promoFlag;

    public LanguageFragment() {
        new Date().getTime();
        promoFlag = false;
    }

    /**
     * Factory that stores the flag in the argument Bundle, which the system restores when it
     * recreates the fragment; onCreate reads it back.
     */
    public static LanguageFragment newInstance(Boolean fr) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_params", fr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the no-arg constructor is used directly, fromParams
        // keeps its default of false.
        if (getArguments() != null) {
            fromParams = getArguments().getBoolean("from_params", false);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_language_zdz, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        languageButton = (RegularNexusTextViewCustom)view.findViewById(R.id.btn_language);

        // Until a language has been confirmed once ("language_choose" is false), the button starts
        // disabled; onItemClick enables it after the first tap on a row.
        if(!PreferenceStore.getInstance().getBoolean(getActivity().getApplication(),"language_choose")){
            languageButton.setEnabled(false);
            languageButton.setClickable(false);
        }

        // Each entry pairs a localized label with its Language value; the labels come from string
        // resources, so they follow the current locale.
        languages.add(new LocalizedRef(getContext().getResources().getString(R.string.french),Language.FRENCH));
        languages.add(new LocalizedRef(getContext().getResources().getString(R.string.italien),Language.ITALIEN));
        languages.add(new LocalizedRef(getContext().getResources().getString(R.string.spanish),Language.ESPAGNOL));

        // Preselects the stored language so the button can reapply it without a tap; when the
        // stored string is empty, languageCode stays "" and selectedLanguage stays null.
        if (!PreferenceStore.getInstance().getString(getActivity(), "language").isEmpty()) {

            selectedLanguage = LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(getActivity(), "language"));
            languageCode = selectedLanguage.code;
        }
        adapter = new OptionAdapter(getContext(), languages);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Saves the code, switches the language through LanguageManager and marks a language as
        // chosen, in that order, before any network step; the later login options read
        // LanguageManager.currentLanguage, so the switch must come first.
        languageButton.setOnClickListener(v->{
            PreferenceStore.getInstance().saveString(getActivity().getApplication(),"language",languageCode);
            LanguageManager.getInstance().setLanguage(getActivity().getApplication(),selectedLanguage);
            PreferenceStore.getInstance().saveBoolean(getActivity().getApplication(),"language_choose",true);

            // Both conditions must hold to reach the login request; otherwise the else branch
            // below pushes ObbLoadingFragment into main_view_content instead.
            if(fromParams && AppUtils.isOBBMounted(getActivity())) {
                MonEMCActivity.notadap = null;

                // Only an already connected session goes through the user check, preference
                // updates and ConnexionCheck; the login request further down is sent either way.
                if(AppUtils.Connecter) {

                // When the account last connected on this device differs from the current one,
                // every favorite and note row is deleted, so the previous user's data is not shown
                // to the new one.
                if (!AppUtils.getLastUserConnexion(getActivity()).equals(AppUtils.usermail)) {

                    FavorisDao fdao = new FavorisDao(getActivity());
                    NoteDao ndao = new NoteDao(getActivity());
                    fdao.open();
                    ndao.open();
                    // SQLiteDatabase.delete with a null where clause removes all rows of the
                    // table.
                    fdao.db.delete("Favoris", null, null);
                    AppUtils.favorisIsChanged = true;
                    ndao.db.delete("Notes", null, null);
                    AppUtils.favorisIsChanged = true;
                    fdao.close();
                    ndao.close();

                }
                // Pushes the current account to the remote service before the last-user, last-time
                // and connected values are updated locally.
                AppUtils.sendParamsToMobPlus(getActivity(), AppUtils.usermail);

                AppUtils.updatePreferenceValueConnexion(getActivity(), AppUtils.usermail);
                AppUtils.setLastUserConnexion(getActivity(), AppUtils.usermail);
                AppUtils.setLastTimeConnexion(getActivity());
                AppUtils.Connecter = true;

                ConnexionCheck rc = new ConnexionCheck(getActivity().getApplicationContext(),
                        getActivity(), null,
                        null, "home", null, null, false);
                // The flag is set before checkConnexion runs, so that check sees that it was
                // started by a language change.
                AppUtils.fromChangeLang = true;
                rc.checkConnexion();
                PreferenceStore.getInstance().saveBoolean(getActivity(),"language_choose",true);
            }

                // Builds the login request: mail, device id, current language code and platform,
                // each under a key given by AppUtils.
                HashMap<String, String> options = new HashMap<>();
                AppUtils.getConnectedState(getContext());
                options.put(AppUtils.getMl(), AppUtils.usermail);
                options.put(AppUtils.getId(), AppUtils.getUdidDevice(getContext()));
                options.put(AppUtils.getL(), LanguageManager.getInstance().currentLanguage);
                options.put(AppUtils.getO(), "android");
                // When the grace-copy alert setting is on, "notif" = "no" is added to the request.
                if (AppUtils.getgraceCopyAlert( getContext())) {
                    options.put("notif", "no");
                }
                ApiClient apiClient = ApiClient.getInstance(getActivity());
                // The request runs asynchronously through enqueue, and its result goes to
                // UploadCallback, which keeps a reference to this fragment.
                apiClient.service.login(options).enqueue(new UploadCallback(LanguageFragment.this));

            }else{
                FragmentNavigator.getInstance().addFragment(getActivity().getSupportFragmentManager(),
                        R.id.main_view_content,ObbLoadingFragment.newInstance(false),"");
            }
        });
        // A tap only records the choice and saves it under "language_changed"; the "language"
        // preference and the active language change only when the button is pressed.
        adapter.listener = new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int postionItem) {
                // The first tap enables a button that started disabled because no language had
                // been chosen yet.
                if(!languageButton.isEnabled()){
                    languageButton.setEnabled(true);

                }
                // Redraws every row so the adapter can update its selection state.
                adapter.notifyDataSetChanged();
                selectedLanguage = languages.get(postionItem).language;
                languageCode = languages.get(postionItem).language.code;
                PreferenceStore.getInstance().saveString(getActivity(),
                        "language_changed", languageCode);

            }

        };

        return view;
    }

    /**
     * Runs the plist sync off the main thread and then, on the main thread, either shows an alert
     * or opens the main activity. popup gives callers a handle on the enclosing fragment.
     */
    public class ProductSyncTask extends AsyncTask<Void, Void, Void> {

        public byte[] data;
        public LanguageFragment popup = LanguageFragment.this;

        public ProductSyncTask(byte[] data) {
            this.data = data;
        }


        /**
         * Picks the tablet activity on extra-large screens and the handset activity otherwise,
         * then finishes the current activity so going back does not return here.
         */
        public void openMainActivity() {
            Intent home;
            // Choose Activity according to device model
            if (ScreenUtils.isXLargeScreen(getActivity())) {
                // Tablet
                home = new Intent(getActivity(), EMCTabletActivity.class);
            } else {
                // Handset
                home = new Intent(getActivity(), MainSmartphone.class);
            }

            getActivity().startActivity(home);
            getActivity().finish();
        }

        /**
         * Runs on the main thread before doInBackground, so auto update is already off while the
         * tables are rebuilt.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.disableAutoUpdate(getContext());
        }

        /**
         * The background step always returns null; its result is only the side effect on the
         * database, and onPostExecute reacts to the static fields.
         */
        @Override
        public Void doInBackground(Void... params) {
            syncData();
            return null;
        }

        /**
         * Replaces all product and promo rows with the contents of the plist in data, then updates
         * the download entries for the last connected user. Any exception, including a failed
         * cast, is caught at the end and printed, so a failure partway leaves only the steps done
         * before it. The TempsExce lines print milliseconds elapsed since mTime.
         */
        public Void syncData() {
            Date mDate = new Date();
            long  mTime =mDate.getTime();
            long k;
            try {
                PListXMLParser parser = new PListXMLParser();
                PListXMLHandler handler = new PListXMLHandler();

                // perform parse
                parser.setHandler(handler);
                // The whole payload is parsed in memory from the byte array given to the
                // constructor.
                parser.parse(new ByteArrayInputStream(
                        data));

                // The session counts as connected as soon as the payload parses, before any table
                // is touched.
                AppUtils.Connecter = true;

                k = new Date().getTime();
                System.out.println("TempsExce 0  : "+ (int)(k-mTime));
                // The root must be a dictionary; any other root type throws ClassCastException,
                // which the outer catch handles, so no table is cleared.
                Dict plist = (Dict) handler.getPlist().getRootElement();
                TraiteDao traiteDao = new TraiteDao(getContext());
                traiteDao.open();
                // All product rows are wiped up front, so only products listed in this payload
                // survive the sync.
                traiteDao.deleteAll();
                traiteDao.close();
                k = new Date().getTime();
                System.out.println("TempsExce 01  : "+ (int)(k-mTime));

                PromoDao promoDao = new PromoDao(getContext());
                promoDao.open();
                promoDao.deleteAll();
                promoDao.close();
                k = new Date().getTime();
                System.out.println("TempsExce 02  : "+ (int)(k-mTime));

                DownloadDao  downloadDao;
                downloadDao=new DownloadDao(getContext());
                downloadDao.open();

                // This snapshot is taken before any entry is reinserted, so the promo pass below
                // sees each entry's selected flag as it was before the sync.
                List<Entry> entries=downloadDao.findAllByEmail(AppUtils.getLastUserConnexion(getContext()));

                // Resets the access value to 0 for the user's downloads; later steps reinsert
                // matching entries with new enabled flags.
                downloadDao.updateAccess(0, AppUtils.getLastUserConnexion(getContext()));

                downloadDao.close();
                k = new Date().getTime();
                System.out.println("TempsExce 03  : "+ (int)(k-mTime));

                // Only a True object counts as migrated; any other value type fails the cast, and
                // that failure is handled here as not migrated.
                try {
                    if (((True)plist.getConfigurationObject("CKNowMigrated"))
                            .getValue() == true) {
                        AppUtils.setUserCkNowMigrated(getContext(), true);
                    } else {
                        AppUtils.setUserCkNowMigrated(getContext(), false);
                    }

                }catch (ClassCastException e) {
                    AppUtils.setUserCkNowMigrated(getContext(), false);
                }

                // Without a "products" array, the product tables stay empty and the sync moves
                // straight to the promotions.
                if (plist.getConfigurationArray("products") != null) {

                    Array products = (Array) plist.getConfigurationArray("products");

                    List<Favorite> stocks = new ArrayList<Favorite>();
                    List<String> ids = new ArrayList<String>();
                    traiteDao.open();

                    // Each product dictionary becomes a Favorite: id is codeProduit, url is the
                    // string form of dateFin, and the title is a hash key built from the code and
                    // the subtitle.
                    for (int i = 0; i < products.size(); i++) {
                        Dict dict = (Dict) products.get(i);
                        Favorite traite = new Favorite();
                        // The subtitle is the current time in milliseconds as a string, so two
                        // products built in the same millisecond get the same subtitle and differ
                        // only by code in their hash key.
                        traite.setSubtitle(""+ new Date().getTime());
                        traite.setTitle(traiteDao.generateHashKey(
                                dict.getConfiguration("codeProduit")
                                        .getValue(), traite.getSubtitle()));
                        traite.setId(dict.getConfiguration("codeProduit")
                                .getValue());
                        traite.setUrl("" + ((com.longevitysoft.android.xml.plist.domain.Date)  dict.getConfigurationObject("dateFin")).getValue());
                        // allTimeAccess of type True gives enabled = true; any other type fails
                        // the cast and gives false, so one product with a different value type
                        // does not stop the loop.
                        try {
                            if (((True) dict.getConfigurationObject("allTimeAccess"))
                                    .getValue() == true) {
                                traite.setEnabled(true);
                            } else {
                                traite.setEnabled(false);
                            }

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            traite.setEnabled(false);

                        }
                        stocks.add(traite);
                        ids.add(traite.getId());
                    }
                    k = new Date().getTime();
                    System.out.println("TempsExce 1  : "+ (int)(k-mTime));
                    traiteDao.close();

                    TraiteDao2 tdao = new TraiteDao2(getContext());
                    tdao.open();
                    // Looks up the known treatises for the collected codes; null elements are
                    // skipped in the loop below.
                    List<Traite> traites = tdao.findByIds(ids);

                    tdao.close();
                    int l = traites.size();
                    traiteDao.open();
                    k = new Date().getTime();
                    System.out.println("TempsExce 2  : "+ (int)(k-mTime));
                    for (int i = 0; i < l; i++) {
                        if (traites.get(i) != null) {

                            // Products are matched to treatises by position, so a product is
                            // inserted only when the treatise at the same index has the same id as
                            // its code. The lists line up only if findByIds keeps the order of
                            // ids.
                            if (traites.get(i).getId().equals(stocks.get(i).getId())) {
                                traiteDao.save(stocks.get(i));
                            }
                        }
                    }
                    k = new Date().getTime();
                    System.out.println("TempsExce 2  : "+ (int)(k-mTime));

                    // Reads back the products that are active at the current time, so only they
                    // restamp download entries.
                    List<Favorite> traités=traiteDao.findActive(new Date());

           ArticleDao articleDao=new ArticleDao(getContext());
           articleDao.open();
           downloadDao.open();
            System.out.println("TempsExce traitéSize  : "+ (int)(traités.size()));

           for (Favorite traité : traités){


               // For each active product, each active article is mapped to its download entry, and
               // that entry is deleted and reinserted with selected cleared and enabled copied
               // from the product.
               List<Article> downloadedentries=articleDao.findActiveByProduct(traité.getId());
               for(Article downloadedentrie : downloadedentries){

                   Entry entry = downloadDao.findByArticle(downloadedentrie.getId());
                   if(entry!=null) {
                       if(entry.getTitle()!=null) {

                           System.out.println("TempsExce traité downloaded  : "+ entry.getTitle());
                           // The entry is removed by its title (the article id) before insert, so
                           // the reinsert replaces the row instead of adding a second one.
                           downloadDao.deleteByArticle(entry.getTitle());
                           entry.setSelected(false);
                           entry.setEnabled(traité.isEnabled());
                           downloadDao.insert(entry);
                       }
                   }

               }
           }


           articleDao.close();
           downloadDao.close();
                    k = new Date().getTime();
                    System.out.println("TempsExce 3  : "+ (int)(k-mTime));

                    traiteDao.close();
                }
                Array productsPromo;
                String datePromo;
                boolean allPromo = false;
                // No try wraps this cast: a hasPromo of any type other than True throws
                // ClassCastException, which the outer catch handles, so no promo rows are written;
                // onPostExecute still runs.
                boolean hasPromoFlag = ((True) plist.getConfigurationObject("hasPromo"))
                        .getValue() == true;
                if (hasPromoFlag && plist.getConfigurationArray("productsPromo") != null) {
                    // One end date for the whole promotion is shared by every promo row, unlike
                    // products, which each carry their own dateFin.
                    datePromo = ""
                            + ((com.longevitysoft.android.xml.plist.domain.Date)  plist.getConfigurationObject("dateFinPromo"))
                            .getValue();
                    // A value of any type other than True makes every promo row disabled, through
                    // either the false comparison or the caught cast failure.
                    try {
                        allPromo = ((True) plist.getConfigurationObject("allTimeAccessPromo"))
                                .getValue() == true;
                    } catch (ClassCastException ex) {
                        allPromo = false;
                    }
                    productsPromo = (Array) plist.getConfigurationArray("productsPromo");

                    List<Bookmark> promos = new ArrayList<Bookmark>();
                    List<String> ids = new ArrayList<String>();
                    k = new Date().getTime();
                    System.out.println("TempsExce 4  : "+ (int)(k-mTime));
                    promoDao.open();

                    for (int i = 0; i < productsPromo.size(); i++) {
                        Dict dict = (Dict) productsPromo
                                .get(i);
                        // Built like a product row: id is codeProduitPromo, title is the hash of
                        // the code and a millisecond subtitle, while url, enabled and selected
                        // come from values shared by all promos.
                        Bookmark promo = new Bookmark();
                        promo.setSubtitle(""+ new Date().getTime());
                        promo.setTitle(promoDao.generateHashKey(
                                dict.getConfiguration("codeProduitPromo")
                                        .getValue(), promo.getSubtitle()));
                        promo.setId(dict.getConfiguration("codeProduitPromo")
                                .getValue());
                        promo.setUrl(datePromo);
                        promo.setEnabled(allPromo);
                        promo.setSelected(promoFlag);

                        promos.add(promo);
                        ids.add(promo.getId());
                        System.out.println("MesPromos : " + productsPromo.size());
                    }
                    k = new Date().getTime();
                    System.out.println("TempsExce 5  : "+ (int)(k-mTime));

                    promoDao.close();

                    TraiteDao2 tdao = new TraiteDao2(getContext());
                    tdao.open();
                    // Promos are kept only when the treatise at the same index has the same id,
                    // the same positional rule used for products above.
                    List<Traite> traites = tdao.findByIds(ids);

                    tdao.close();
                    int l = traites.size();
                    promoDao.open();
                    for (int i = 0; i < l; i++) {
                        if (traites.get(i) != null) {

                            if (traites.get(i).getId().equals(
                                    promos.get(i).getId())) {
                                promoDao.save(promos.get(i));
                                System.out.println("MesPromosADD : " + promos.get(i).getId());
                                // For each saved promo, walks the snapshot taken before the sync;
                                // only entries that were selected then can be relinked.
                                for(Entry entry:entries){

                                    if(entry.isSelected()){
                                        System.out.println("ADATEST he is Promo 2");

                                        ArticleDao articleDao=new ArticleDao(getActivity());
                                        articleDao.open();
                                        // The entry title holds the article id; its article's
                                        // product code links the download to this promo.
                                        Article article=articleDao.findById(entry.getTitle());
                                          articleDao.close();
                                        if(article!=null) {


                                            if (article.getCodeProduit().equals(promos.get(i).getId())) {
                                                downloadDao.open();
                                                // Replaces the entry with selected set and enabled
                                                // taken from the promo, so downloads under a promo
                                                // follow allTimeAccessPromo instead of the product
                                                // value written earlier.
                                                downloadDao.deleteByArticle(entry.getTitle());

                                                entry.setSelected(true);
                                                entry.setEnabled(promos.get(i).isEnabled());
                                                downloadDao.insert(entry);

                                                downloadDao.close();
                                            }
                                        }
                                    }else{
                                        System.out.println("ADATEST he is not Promo");

                                    }
                                }

                            }
                        }
                    }
                    k = new Date().getTime();
                    System.out.println("TempsExce 6  : "+ (int)(k-mTime));
                    promoDao.close();
                }

            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after syncData. message takes priority over str_graceCopyAlert,
         * and in either dialog case the main activity is not opened here but left to the button
         * listeners.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A non-cancelable single-button dialog, so the user can leave it only through
            // DialogOkListener.
            if(!message.equals("")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        LanguageFragment.this.getActivity());
                alert.setTitle(null);
                alert.setMessage(message);
                alert.setCancelable(false);
                alert.setPositiveButton(
                        getActivity().getString(R.string.ok),
                        new DialogOkListener(this));
                AppUtils.disableAutoUpdate(getActivity());
                alert.show();
            } else if(!str_graceCopyAlert.equals("")){
                AlertDialog.Builder alert = new AlertDialog.Builder(LanguageFragment.this.getActivity());
                alert.setTitle(null);
                alert.setMessage(str_graceCopyAlert);
                alert.setCancelable(false);
                alert.setPositiveButton(getActivity().getString(R.string.ok),
                        new DialogCancelListener(this));
                alert.setNegativeButton(getActivity().getString(R.string.Reactiver),
                        new GraceCopyAlertListener(this));
                AppUtils.disableAutoUpdate(getActivity());
                alert.show();
            }
            else{
                // With no message to show, the app goes straight to the main activity, and the
                // time that step took is logged.
                final long  mTime =new Date().getTime();
                openMainActivity();
                long k = new Date().getTime();
                System.out.println(new StringBuilder("TempsExce updateView  : ").append((int)(k-mTime)).toString());
            }
        }
    }
}
