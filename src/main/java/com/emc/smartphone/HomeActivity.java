/*
 * Sets up the phone home screen and reacts to its controls. attachBaseContext applies the saved
 * language before onCreate inflates the layout. onCreate then wires the search field and its
 * keyword/all-fields switch, a horizontal list of the items ContentSync reports as new sorted by
 * libelle, a three-page pager with bullet dots, and one click listener that dispatches on view id.
 * Launch-time checks run either at once or when the first-launch help popup is dismissed, but only
 * for an intent carrying the fromsplash extra, which is removed after use. Shared state sits in
 * public fields and statics: AppUtils.activityRefreshHome points at this instance until onDestroy,
 * and refreshHomeConnexion and onStop redo onCreate's connected-state layout and switch setup. The
 * back key closes the registration popup first and otherwise asks before finishing and stopping
 * the download services.
 */
package com.emc.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.database.ArticleDao;
import app.database.ChapitreDao;
import app.database.ContentSync;
import app.database.TraiteDao2;
import app.util.ScreenUtils;
import app.model.CategoryItem;
import app.model.Favorite;
import app.model.lang.Language;
import app.net.request.SessionAction;
import app.update.ConnexionCheck;
import app.update.ConnexionChecker;
import app.update.LaunchMessageChecker;
import app.update.PurchaseSyncer;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ItemClickCallback;
import app.ui.StringPagerAdapter;
import app.ui.TraiteRecyclerAdapter;
import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.language.UpdateChecker;
import app.push.PushManager;

import com.emc.activity.AppData;
import com.emc.activity.DownloadServiceTraite;
import com.emc.activity.EMCTabletActivity;
import com.emc.activity.ServiceDownloaderVideo;
import com.emc.adapter.RealViewSwitcherSmartphone;
import com.emc.appauth.LoginActivity;
import com.emc.customViews.CustomDialogPhonePopup;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;
import com.melvirex.activity.PushFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Home screen activity built on PushFragmentActivity; the code uses an inherited activity field as
 * its context for connected-state checks and hint strings, alongside this and
 * getApplicationContext.
 */
public class HomeActivity extends PushFragmentActivity {

    /**
     * Static, so it outlives the instance and can be read without a reference to it;
     * refreshHomeConnexion and onStop reassign or reset it. While connected, checked pairs with
     * the keyword hint and unchecked with the all-fields hint, and its checked state is passed
     * along with the text when a search is submitted.
     */
    static public SwitchCompat modeSwitch;
    public EditText searchField;
    /**
     * Shows a red cross while searchField has text and a grey one when it is empty; both text
     * listeners and its own click handler set the drawable.
     */
    public Button clearSearchButton;
    public TextView switchLabel;

    /**
     * Found under the firstLayout id and hidden only on devices below API 21; on newer devices the
     * code leaves its visibility as inflated.
     */
    public RelativeLayout legacyLayout;
    /**
     * Exactly one of connectedLayout and disconnectedLayout is made visible, picked by
     * AppUtils.getConnectedState in onCreate and again in refreshHomeConnexion.
     */
    public ConstraintLayout connectedLayout;
    public ConstraintLayout disconnectedLayout;
    public ConstraintLayout rootLayout;

    /**
     * Bound to the spanishLayout view. Its click acts by current language (French, Italian or
     * Spanish), and under Spanish it is disabled and greyed in onCreate.
     */
    public View languageView;
    public Button firstTabButton;
    public Button secondTabButton;
    public View extraView;
    public LinearLayout navLayout;
    public StringPagerAdapter pagerAdapter;
    /**
     * Holds one bullet TextView per pager page, created in onCreate.
     */
    public LinearLayout dotsLayout;
    /**
     * Indexed by page number, so dots[i] is the indicator of page i; pageCount is its length.
     */
    public TextView[] dots;
    /**
     * Copied from the adapter count, so with the three titles added in onCreate it is 3 and the
     * valid dot indexes are 0 to 2.
     */
    public int pageCount;
    public ViewPager pager;
    public TextView firstTabLabel;
    public TextView secondTabLabel;
    /**
     * Titles of the pager pages, read from three string resources in page order.
     */
    public ArrayList<String> pageTitles;
    /**
     * Built in a runnable posted 200 ms after onCreate when AppUtils.getValueHelp is true; its
     * dismissal triggers the launch checks.
     */
    public AutoUpdatePopup helpPopup;
    /**
     * Built when the language view is clicked under Italian; auto update is disabled while it is
     * open.
     */
    public AutoUpdatePopup italianHelpPopup;
    /**
     * updateLayout and refreshLayout both start UpdateChecker.updateEmc; they differ only in which
     * label they test for null before refreshing the date.
     */
    public ConstraintLayout updateLayout;
    public LinearLayout refreshLayout;
    /**
     * lastUpdateLabel, titleLabel, headerLabel and the two icons are filled by setUpdateDate, and
     * titleLabel and headerLabel always get the same text.
     */
    public TextView lastUpdateLabel;
    public TextView headerLabel;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView titleLabel;


    /**
     * Runs before onCreate, so the language code saved under the "language" preference is turned
     * into a Language and applied to the base context before any layout or string is loaded
     * through this activity. The superclass attaches the wrapped context that applyLocale returns.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        String langCode =  PreferenceStore.getInstance().getString(newBase, "language");
        LanguageManager lm = LanguageManager.getInstance();
        Context newLang = lm.applyLocale(newBase, lm.languageFromCode(langCode));
        super.attachBaseContext(newLang);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Publishes this instance in a static slot for other code to reach; onDestroy sets it back
        // to null so the slot does not hold a destroyed activity.
        AppUtils.activityRefreshHome = this;

        // Repeats the preference lookup from attachBaseContext and hands the resulting language
        // code to AppData.
        AppData.getInstance().setAppLocale(this,
                LanguageManager.getInstance().languageFromCode(
                        PreferenceStore.getInstance().getString(this, "language")
                ).code);

        // Inflated before any findViewById below, so the lookups in onCreate read from this
        // layout.
        setContentView(R.layout.fragment_menus_smartphone);

        searchField = (EditText)findViewById(R.id.searchField);
        clearSearchButton = (Button)findViewById(R.id.clearSearchButton);
        modeSwitch = (SwitchCompat)findViewById(R.id.modeSwitch);
        switchLabel = (TextView)findViewById(R.id.switchLabel);

        // Empties the field, resets the hint to match the switch and greys the cross; when the
        // field is already empty, the click does nothing.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchField.getText().toString().length() > 0) {
                    searchField.setText("");
                    if(modeSwitch.isChecked()) {
                        searchField.setHint(activity.getString(R.string.smartphone_search_keyword));
                    } else {
                        searchField.setHint(getString(R.string.smartphone_search_allfields));
                    }
                    clearSearchButton.setBackgroundResource(R.drawable.ic_delete_search_gris);
                }
            }
        });

        // Keeps the hint in step with the switch: checked shows the keyword hint and unchecked the
        // all-fields hint. It also fires when code calls setChecked with a different state, not
        // only on user taps.
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(modeSwitch.isChecked()) {
                    searchField.setHint(activity.getString(R.string.smartphone_search_keyword));
                } else {
                    searchField.setHint(activity.getString(R.string.smartphone_search_allfields));
                }
            }
        });

        /* code to change the delete cross to fill red when you write in the field */
        searchField.addTextChangedListener(new TextWatcher() {

            // afterTextChanged sees the whole text, so any non-empty field ends with a red cross.
            // Android calls it after onTextChanged, so its drawable is the one left on screen.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    clearSearchButton.setBackgroundResource(R.drawable.ic_delete_search_rouge);
                } else {
                    clearSearchButton.setBackgroundResource(R.drawable.ic_delete_search_gris);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // count is the number of characters just inserted, so a deletion gives 0 and greys the
            // cross even if text remains; afterTextChanged runs next and sets it red again.
            // Example: deleting one letter from "abc" gives count 0 here and length 2 there,
            // ending red.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(count > 0) {
                    clearSearchButton.setBackgroundResource(R.drawable.ic_delete_search_rouge);
                } else {
                    clearSearchButton.setBackgroundResource(R.drawable.ic_delete_search_gris);
                }
            }
        });

        // When connected, the switch follows RechercheActivity.modeSwitch if it exists,
        // otherwise it is checked for keyword search. When disconnected, the switch is hidden and
        // the hint is the all-fields one. The hint is set after setChecked because the listener
        // above also sets the hint when the checked state changes, and the explicit line must win.
        if(AppUtils.getConnectedState(activity)) {
            if(RechercheActivity.modeSwitch == null) {
                modeSwitch.setChecked(true);
                searchField.setHint(activity.getString(R.string.smartphone_search_keyword));
            } else {
                if(RechercheActivity.modeSwitch.isChecked()) {
                    modeSwitch.setChecked(true);
                    searchField.setHint(activity.getString(R.string.smartphone_search_keyword));
                } else {
                    modeSwitch.setChecked(false);
                    searchField.setHint(activity.getString(R.string.smartphone_search_allfields));
                }
            }
            modeSwitch.setVisibility(View.VISIBLE);
            switchLabel.setVisibility(View.VISIBLE);
        } else {
            modeSwitch.setChecked(true);
            searchField.setHint(activity.getString(R.string.smartphone_search_allfields));
            modeSwitch.setVisibility(View.GONE);
            switchLabel.setVisibility(View.GONE);
        }

        // Root of the screen; the launch-time auto update keeps it screen-on while the update
        // runs.
        rootLayout = (ConstraintLayout) findViewById(R.id.mainLayout);


        // Each Favorite returned by findNewItems contributes its id, and those ids are then loaded
        // as Traite rows.
        ArrayList<Favorite> testList = ContentSync.getInstance().findNewItems(getApplicationContext());

        for(int i=0;i<testList.size();i++) {
            traiteIds.add(testList.get(i).id);
        }

        // The DAO is opened for findByIds and closed after the sort. Because of the try around the
        // sort, an exception while comparing, such as a null libelle, is swallowed and close still
        // runs.
        TraiteDao2 td =  new TraiteDao2(getApplicationContext());
        td.open();
        traites = td.findByIds(traiteIds);

        try {
            if(traites.size() > 0) {
                // String.compareTo orders by UTF-16 code unit, so case matters: "Zeta" sorts
                // before "alpha" because 'Z' (90) is below 'a' (97).
                Collections.sort(traites, new Comparator<Traite>() {
                    public int compare(Traite o1, Traite o2) {
                        return o1.libelle.compareTo(o2.libelle);
                    }
                });
            }
        }catch(Exception r){

        }
        td.close();

        traiteAdapter = new TraiteRecyclerAdapter(getApplication(), traites, 2);

        traiteList = (RecyclerView) findViewById(R.id.item_list);
        traiteList.setAdapter(traiteAdapter);
        // Horizontal and not reversed, so items run left to right in sorted libelle order.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        traiteList.setLayoutManager(layoutManager);

        // p is the adapter position and indexes traites, the same list the adapter was built from;
        // the item's id goes into the "label" extra. FLAG_ACTIVITY_NEW_TASK is set because the
        // activity is started from the application context rather than from an activity.
        traiteAdapter.listener = new ItemClickCallback() {
            @Override
            public void onItemClick(View v, int p) {
                Intent intent = new Intent(getApplicationContext(), FicheTraiteSmart.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("label",traites.get(p).id);
                intent.putExtra("ecran","fichetraite");
                intent.putExtra("precedant","EMCTabletActivity");
                getApplicationContext().startActivity(intent);
            }
        };

        connectedLayout = (ConstraintLayout)findViewById(R.id.connectLayout);
        disconnectedLayout = (ConstraintLayout)findViewById(R.id.disconnectLayout);
        legacyLayout = (RelativeLayout)findViewById(R.id.firstLayout);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            legacyLayout = (RelativeLayout)findViewById(R.id.firstLayout);
        }

        AuthHelper.getInstance().attachKeyboardHider(findViewById(R.id.connectLayout), getApplication());

        // Shows the connected or the disconnected layout; in both cases the legacy layout is
        // hidden, and only below API 21.
        if(AppUtils.getConnectedState(activity)) {
            disconnectedLayout.setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                legacyLayout.setVisibility(View.GONE);
            }
            connectedLayout.setVisibility(View.VISIBLE);
        } else {
            connectedLayout.setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                legacyLayout.setVisibility(View.GONE);
            }
            disconnectedLayout.setVisibility(View.VISIBLE);
        }

        pager = (ViewPager)findViewById(R.id.pager);

        pageTitles = new ArrayList<>();
        pageTitles.add(getResources().getString(R.string.smartphone_tuto_1));
        pageTitles.add(getResources().getString(R.string.smartphone_tuto_2));
        pageTitles.add(getResources().getString(R.string.smartphone_tuto_3));

        // setCurrentItem(0) runs before the page listener is set, so it fires no page callback.
        pagerAdapter = new StringPagerAdapter(pageTitles);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Greys every dot, then colours the selected one; arg0 is the new page index. Example:
            // swiping to the third page gives arg0 = 2, so dots[0] and dots[1] end grey and
            // dots[2] blue. dots and pageCount are filled a few lines below, before the user can
            // change page.
            @Override
            public void onPageSelected(int arg0) {
                for (int i = 0; i < pageCount; i++) {
                    dots[i].setTextColor(getResources().getColor(R.color.grey3));
                }
                dots[arg0].setTextColor(getResources().getColor(R.color.emcopblue));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        dotsLayout = (LinearLayout)findViewById(R.id.dotsLayout);

        // Read after the adapter is set; with three titles this is 3.
        pageCount = pagerAdapter.getCount();

        dots = new TextView[pageCount];
        // Creates one bullet TextView per page at size 30 (sp, since setTextSize with one argument
        // uses sp) and adds it to dotsLayout in page order, grey until its page is selected.
        for (int i = 0; i < pageCount; i++) {
            TextView tv = new TextView(this);
            // "&#8226;" is the HTML entity for a bullet.
            tv.setText(Html.fromHtml("&#8226;"));
            tv.setTextSize(30);
            tv.setTextColor(getResources().getColor(R.color.grey3));
            dotsLayout.addView(tv);
            dots[i] = tv;
        }
        // The first dot starts blue to match setCurrentItem(0); indexing dots[0] needs at least
        // one page, which the three titles provide.
        dots[0].setTextColor(getResources().getColor(R.color.emcopblue));

        // Logs the home screen once for each onCreate.
        AnalyticsTracker.getInstance().logScreen("/3.4.6/accueil ");

        // With the help preference set, the launch checks wait for the help popup's dismissal;
        // otherwise the else branch runs them at once. In both branches the checks need the
        // fromsplash extra, and the purchase sync runs when connected.
        if(AppUtils.getValueHelp(getApplicationContext())) {
            // The Handler is created on the main thread in onCreate, so the runnable runs there
            // 200 ms later, after onCreate has returned and the mainLayout that showAtLocation
            // anchors to is in place.
            Handler handlerHelpPopup = new Handler();
            handlerHelpPopup.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Any exception while building or showing the popup is printed and dropped; if
                    // it happens before the dismiss callback below is assigned, the launch checks
                    // of this branch do not run.
                    try {
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.menu_popup_home_smartphone_layout, (ViewGroup) findViewById(R.id.helpPopup));

                        helpPopup = new AutoUpdatePopup(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        View view = findViewById(R.id.mainLayout);
                        helpPopup.setAnimationStyle(R.style.Animations_GrowFromBottom);
                        AppUtils.disableAutoUpdate(getApplicationContext());
                        helpPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

                        helpPopup.setOnDismissListener(helpPopup);
                        helpPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
                            @Override
                            public void onDismiss() {
                                AppUtils.enableAutoUpdate(getApplicationContext());
                            }
                        };

                        // The first of the three indicator images is marked selected before the
                        // switcher that receives all three is built.
                        ImageView rb = (ImageView) popupView.findViewById(R.id.radioButton1);
                        ImageView rb2 = (ImageView) popupView.findViewById(R.id.radioButton2);
                        ImageView rb3 = (ImageView) popupView.findViewById(R.id.radioButton3);

                        TextView version = popupView.findViewById(R.id.emcopLabel);
                        version.setText("3.4.6");

                        rb.setBackgroundResource(R.drawable.selected_radio_button_home);

                        RealViewSwitcherSmartphone switcher = new RealViewSwitcherSmartphone(getApplicationContext(), rb, rb2, rb3);

                        ImageView img = new ImageView(getApplicationContext());

                        // Each page is an image chosen for the current language and centred in its
                        // own LinearLayout; the three pages use the home, navigate and search
                        // drawables.
                        img.setBackgroundResource(AppUtils.getHelpHomeDrawable(LanguageManager.getInstance().currentLanguage));

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout l = new LinearLayout(getApplicationContext());
                        l.setLayoutParams(lp);
                        l.setGravity(Gravity.CENTER);
                        l.addView(img);

                        ImageView img2 = new ImageView(getApplicationContext());
                        img2.setBackgroundResource(AppUtils.getHelpNavigateDrawable(LanguageManager.getInstance().currentLanguage));

                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout l2 = new LinearLayout(getApplicationContext());
                        l2.setLayoutParams(lp2);
                        l2.setGravity(Gravity.CENTER);
                        l2.addView(img2);

                        ImageView img3 = new ImageView(getApplicationContext());
                        img3.setBackgroundResource(AppUtils.getHelpSearchDrawable(LanguageManager.getInstance().currentLanguage));

                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout l3 = new LinearLayout(getApplicationContext());
                        l3.setLayoutParams(lp3);
                        l3.setGravity(Gravity.CENTER);
                        l3.addView(img3);

                        // The order of addView is the page order: home first, then navigate, then
                        // search.
                        switcher.addView(l);
                        switcher.addView(l2);
                        switcher.addView(l3);
                        FrameLayout planetLayout = (FrameLayout)popupView.findViewById(R.id.relativeLayout1);
                        planetLayout.addView(switcher);

                        Button closePopupButton = (Button) popupView.findViewById(R.id.closeDetail);

                        helpPopup.setOnDismissListener(helpPopup);
                        // On dismiss, the help preference is deleted if getValueHelp still reports
                        // it. For a launch with the fromsplash extra, a stored non-empty last user
                        // triggers a ConnexionCheck; otherwise the launch message is checked. The
                        // extra is then removed so these checks do not run again, and a connected
                        // user's purchases are synced.
                        helpPopup.dismissListener = new AutoUpdatePopup.DismissListener() {

                            @Override
                            public void onDismiss() {

                                if(AppUtils.getValueHelp(getApplicationContext())) {
                                    AppUtils.deletePreferenceHelp(getApplicationContext());
                                }

                                Intent extras2 = getIntent();
                                if(extras2.getStringExtra("fromsplash") != null) {
                                    if(!AppUtils.getLastUserConnexion(getApplicationContext()).equals("")) {
                                        ConnexionCheck cc = new ConnexionCheck(getApplicationContext(), HomeActivity.this, null, null, "none", null, null, false);
                                        cc.checkConnexion();
                                    } else {
                                        new LaunchMessageChecker(HomeActivity.this).checkLaunchMessage();
                                    }
                                }
                                getIntent().removeExtra("fromsplash");

                                if(AppUtils.getConnectedState(getApplicationContext())) {
                                    new PurchaseSyncer(HomeActivity.this).syncPurchases();
                                }
                            }
                        };

                        closePopupButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                helpPopup.dismiss();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);

        } else {

            // No help popup, so the launch checks run now. When not connected, this means the
            // launch message plus an automatic update; when connected, it means a ConnexionCheck.
            // The test reads AppUtils.Connecter after calling getConnectedState.
            Intent extras2 = getIntent();
            if(extras2.getStringExtra("fromsplash") != null) {
                AppUtils.getConnectedState(getApplicationContext());
                if(!AppUtils.Connecter) {
                    new LaunchMessageChecker(HomeActivity.this).checkLaunchMessage();

                    try {
                        // Keeps the screen on during the automatic update; both callbacks turn it
                        // off again, so either outcome ends it. Exceptions are printed and ignored
                        // so they do not stop the update from starting.
                        rootLayout.setKeepScreenOn(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AutoUpdateScheduler.startAutoUpdate(HomeActivity.this, false, new UpdateChecker.UpdateCallback() {
                        @Override
                        public void onSuccess() {
                            // setUpdateDate writes titleLabel, headerLabel and both icons, which
                            // are bound later in onCreate; the null tests keep a callback from
                            // writing before those fields exist.
                            if(lastUpdateLabel != null) {
                                setUpdateDate(AppUtils.getDateUpdate(getApplicationContext()));
                            }
                            if(titleLabel != null) {
                                setUpdateDate(AppUtils.getDateUpdate(getApplicationContext()));
                            }

                            try {
                                rootLayout.setKeepScreenOn(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure() {
                            try {
                                rootLayout.setKeepScreenOn(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ConnexionCheck cc = new ConnexionCheck(getApplicationContext(), HomeActivity.this, null, null, "none", null, null, false);
                    cc.checkConnexion();
                }
            }

            // getIntent returns the same Intent object unless setIntent is called, so removing the
            // extra here stops these launch checks from running again for this intent.
            getIntent().removeExtra("fromsplash");

            // Purchases are synced on each onCreate while connected, whether or not fromsplash was
            // present.
            if(AppUtils.getConnectedState(getApplicationContext())) {
                new PurchaseSyncer(HomeActivity.this).syncPurchases();
            }
        }

        // Hides the soft keyboard at start only when the configuration reports keyboardHidden as
        // yes; HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Field names and view ids differ: loginButton holds the connectButton view, and
        // connectButton holds the inscriptionButton view. The click switch below goes by view id,
        // so the connectButton case handles loginButton clicks and the inscriptionButton case
        // handles connectButton clicks.
        loginButton = (Button)findViewById(R.id.connectButton);
        logoutLabel = (TextView)findViewById(R.id.logoutLabel);
        connectButton = (Button)findViewById(R.id.inscriptionButton);
        updateLayout = (ConstraintLayout) findViewById(R.id.updateLayout);
        refreshLayout = (LinearLayout) findViewById(R.id.refreshLayout);
        // firstTabLabel and secondTabLabel are recoloured when their tab buttons are clicked.
        firstTabLabel = (TextView)findViewById(R.id.emcopLabel);
        secondTabLabel = (TextView)findViewById(R.id.monemcLabel);
        lastUpdateLabel = (TextView)findViewById(R.id.lastUpdateLabel);
        titleLabel = (TextView)findViewById(R.id.firstLabel);
        headerLabel = (TextView)findViewById(R.id.secondLabel);
        leftIcon = (ImageView)findViewById(R.id.refreshLeft);
        rightIcon = (ImageView)findViewById(R.id.refreshRight);


        // errorDialog is only handed to ConnexionChecker in the registration popup.
        errorDialog = new AlertDialog.Builder(this).create();
        // Shown when handler receives message 0.
        loadingDialog = new ProgressDialog(this);
        new AlertDialog.Builder(this);


        // Fills the update labels and icons with the stored date now that titleLabel, headerLabel
        // and both icons are bound.
        setUpdateDate(AppUtils.getDateUpdate(getApplicationContext()));
        setUpdateDate(AppUtils.getDateUpdate(getApplicationContext()));

        TextView lienLabel3 = (TextView)findViewById(R.id.linkLabel);
        TextView italianLabel2 = (TextView)findViewById(R.id.emailLabel);
        TextView italianLabel = (TextView)findViewById(R.id.languageLabel);
        TextView connectLabel = (TextView)findViewById(R.id.emcopLabel);
        TextView subsctiptionLabel = (TextView)findViewById(R.id.monemcLabel);

        String.valueOf(AppUtils.getConnectedState(getApplicationContext()));
        // The connectButton field holds the registration button: hidden and disabled while
        // connected, shown and enabled otherwise. The popup close button applies the same rule,
        // and the logout paths show it again.
        if(AppUtils.getConnectedState(getApplicationContext())) {
            connectButton.setVisibility(View.INVISIBLE);
            connectButton.setEnabled(false);
        } else {
            connectButton.setVisibility(View.VISIBLE);
            connectButton.setEnabled(true);
        }

        // Gives the soft keyboard a search action key, which the editor action listener below
        // treats as submit.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        firstTabButton = (Button)findViewById(R.id.emcopButton);
        secondTabButton = (Button)findViewById(R.id.monemcButton);
        extraView = (View)findViewById(R.id.customLayout);
        navLayout = (LinearLayout)findViewById(R.id.navigationLayout);
        languageView = (View)findViewById(R.id.spanishLayout);
        clearButton = (Button)findViewById(R.id.buttonClear);

        // Under Spanish, the language view gets a dark grey background and takes no clicks, and
        // the emailLabel text is cleared; the Spanish click case repeats the disabling.
        if(LanguageManager.getInstance().currentLanguage == Language.ESPAGNOL.code) {
            languageView.setClickable(false);
            languageView.setEnabled(false);
            languageView.setBackgroundColor(Color.rgb(38,38,42));
            italianLabel2.setText("");
        }

        // Eleven views are registered with this listener below, and the switch has one case per
        // view id. inflater and pl are shared by the cases that build popups or keep the screen
        // on.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                ConstraintLayout pl = (ConstraintLayout) findViewById(R.id.mainLayout);

                // Hides the soft keyboard before any action when the configuration reports it
                // hidden, as onCreate does.
                if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                switch (v.getId()) {
                    // Handles the loginButton field's view. When connected, it shows either a
                    // logout confirmation or the download-in-progress message. When not connected,
                    // it starts the SSO login through AuthHelper.
                    case R.id.connectButton: {
                        if(AppUtils.getConnectedState(getApplicationContext())) {
                            // a logout is only offered when no download or update is running
                            if(!ServiceRetelecharger.isRunning && !ServiceRetelechargerAchats.isRunning
                                    && AppUtils.ArticleDownloadCourant.equals("") && !AppUtils.TelechargerAllTraites
                                    && !AppUtils.TelechargerTraite) {
                                final AlertDialog alert9 = new AlertDialog.Builder(
                                        HomeActivity.this).create();

                                alert9.setMessage(getApplicationContext().getString(R.string.emc_accueil_deconexion_question));
                                alert9.setButton(getApplicationContext()
                                                .getString(R.string.message_quitter_oui),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Logout needs an internet connection; without one,
                                                // AuthHelper shows an alert and no session state
                                                // changes. The confirmation is dismissed in both
                                                // cases.
                                                if(AuthHelper.checkInternetConnection(HomeActivity.this)) {
                                                    // Clears the in-memory session first (the Connecter
                                                    // flag and ConnexionPass) and re-enables the
                                                    // registration button, then the two AppUtils calls
                                                    // update the stored state.
                                                    logoutInProgress = false;
                                                    AppUtils.Connecter = false;
                                                    AppUtils.ConnexionPass = "";

                                                    connectButton.setVisibility(View.VISIBLE);
                                                    connectButton.setEnabled(true);

                                                    AppUtils.updatePreferenceValueDeconnexion(getApplicationContext());
                                                    AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
                                                } else {
                                                    AuthHelper.showAlert(HomeActivity.this);
                                                }

                                                alert9.dismiss();
                                            }
                                        });
                                alert9.setButton2(getApplicationContext()
                                                .getString(R.string.message_quitter_non),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                alert9.dismiss();
                                            }
                                        });
                                alert9.show();
                            } else {
                                // Shown instead of the logout confirmation while any of the
                                // download flags is set; OK only closes it.
                                final AlertDialog alert10 = new AlertDialog.Builder(
                                        HomeActivity.this).create();
                                alert10.setTitle(null);
                                alert10.setMessage(getString(R.string.emc_telechargement_en_cours));
                                alert10.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.emc_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                alert10.dismiss();
                                            }
                                        });
                                alert10.show();
                            }
                        } else {
                            AuthHelper.ssoLogin(HomeActivity.this);
                        }
                        break;
                    }
                    // inscriptionOpen tells onKeyDown that the registration popup is open, so back
                    // closes the popup instead of offering to quit; the close button and onKeyDown
                    // reset it to false.
                    case R.id.inscriptionButton:
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/inscritpion");
                        inscriptionOpen = true;
                        // The form layout is shown in a CustomDialogPhonePopup kept in loginPopup,
                        // where onKeyDown and the ConnexionChecker below can reach it.
                        View layout = inflater.inflate(R.layout.connexion_login_form_view, (ViewGroup) findViewById(R.id.myLoginE));
                        loginPopup = new CustomDialogPhonePopup(HomeActivity.this, layout);

                        TextView text2 = (TextView) layout.findViewById(R.id.loginLabel);
                        TextView text3 = (TextView) layout.findViewById(R.id.emailLabel);
                        TextView text4 = (TextView) layout.findViewById(R.id.passwordForgottenLabel);
                        TextView text5 = (TextView) layout.findViewById(R.id.connectLabel);
                        TextView text6 = (TextView) layout.findViewById(R.id.languageLabel);
                        TextView text7 = (TextView) layout.findViewById(R.id.emcopLabel);

                        loginPopup.show();

                        Button closeButton = (Button) layout.findViewById(R.id.popClose);
                        // Closing re-reads the connected state, since a login through the popup
                        // may have changed it, and shows or hides the registration button to match
                        // before hiding the keyboard and dismissing.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(AppUtils.getConnectedState(getApplicationContext())) {
                                    connectButton.setVisibility(View.INVISIBLE);
                                    connectButton.setEnabled(false);
                                } else {
                                    connectButton.setVisibility(View.VISIBLE);
                                    connectButton.setEnabled(true);
                                }

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                loginPopup.dismiss();
                                inscriptionOpen = false;
                            }
                        });

                        // The three fields are read when loginButton is clicked, not now, so
                        // validateAndConnect gets whatever the user has typed by then, in the
                        // order login, password, email.
                        EditText login = (EditText) layout.findViewById(R.id.loginE);
                        EditText password = (EditText) layout.findViewById(R.id.passwordE);
                        EditText email = (EditText) layout.findViewById(R.id.emailE);
                        Button loginButton = (Button) layout.findViewById(R.id.loginButton);

                        // errorDialog and handler are handed to the checker, and the popup is
                        // attached through customPopup.
                        final ConnexionChecker cc = new ConnexionChecker(getApplicationContext(), errorDialog, null, HomeActivity.this, null, null, "Home", null, handler);
                        cc.customPopup = loginPopup;
                        loginButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cc.validateAndConnect(login.getText().toString(), password.getText().toString(), email.getText().toString());
                            }
                        });
                        break;
                    // Opens the free article given by getIDArticleGratuit. If that article is not
                    // in the local database, nothing happens. For a found article the chapter must
                    // exist, because chapitre.traiteId is read without a check.
                    case R.id.customLayout: {
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/decouvrerEMC");
                        ArticleDao ad = new ArticleDao(getApplicationContext());
                        ad.open();

                        Article article = ad.findById(AppUtils.getIDArticleGratuit());
                        ad.close();
                        if(article != null) {
                            ChapitreDao cd = new ChapitreDao(getApplicationContext());
                            cd.open();
                            CategoryItem chapitre = cd.findById(article.idChapitre);
                            cd.close();
                            // Opens the article screen with the chapter's traiteId as a string
                            // label, the "fichearticle" screen and the article id.
                            Intent intent = new Intent(HomeActivity.this, FicheTraiteSmart.class);
                            intent.putExtra("label", "" + chapitre.traiteId);
                            intent.putExtra("ecran","fichearticle");
                            intent.putExtra("idArticle", article.id);
                            intent.putExtra("precedant","MonEmcActivity");
                            startActivity(intent);
                        }
                        break;
                    }
                    // Colours the first tab label as selected and asks MainSmartphone to switch to
                    // tab 1; the monemcButton case does the same with the second label and tab 2.
                    case R.id.emcopButton:

                        firstTabLabel.setTextColor(getResources().getColor(R.color.selected_tab));

                        MainSmartphone.changeSelectedTab(1);
                        break;
                    case R.id.monemcButton:

                        secondTabLabel.setTextColor(getResources().getColor(R.color.selected_tab));

                        MainSmartphone.changeSelectedTab(2);

                        break;
                    // Follows the same free-article flow as the customLayout case: nothing happens
                    // when the article is missing, and a found article needs its chapter to exist.
                    case R.id.navigationLayout:
                    {
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/decouvrerEMC");
                        ArticleDao ad = new ArticleDao(getApplicationContext());
                        ad.open();

                        Article article = ad.findById(AppUtils.getIDArticleGratuit());
                        ad.close();
                        if(article != null) {
                            ChapitreDao cd = new ChapitreDao(getApplicationContext());
                            cd.open();
                            CategoryItem chapitre = cd.findById(article.idChapitre);
                            cd.close();
                            Intent intent = new Intent(HomeActivity.this, FicheTraiteSmart.class);
                            intent.putExtra("label", "" + chapitre.traiteId);
                            intent.putExtra("ecran","fichearticle");
                            intent.putExtra("idArticle", article.id);
                            intent.putExtra("precedant","MonEmcActivity");
                            startActivity(intent);
                        }
                        break;
                    }
                    // Shows the same confirmation as the connected connectButton branch, but
                    // without the download check. After logging out, it rebuilds the home views
                    // with refreshHomeConnexion and starts LoginActivity with the logout action.
                    case R.id.logoutLabel:

                        final AlertDialog alert8 = new AlertDialog.Builder(
                                HomeActivity.this).create();

                        alert8.setMessage(getApplicationContext().getString(R.string.emc_accueil_deconexion_question));
                        alert8.setButton(HomeActivity.this.getApplicationContext()
                                .getString(R.string.message_quitter_oui),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {


                                        if(AuthHelper.checkInternetConnection(HomeActivity.this)) {
                                            logoutInProgress = false;
                                            AppUtils.Connecter = false;
                                            AppUtils.ConnexionPass = "";

                                            connectButton.setVisibility(View.VISIBLE);
                                            connectButton.setEnabled(true);

                                            AppUtils.updatePreferenceValueDeconnexion(getApplicationContext());
                                            AppUtils.sendParamsToMobPlus(getApplicationContext(), null);

                                            // refreshHomeConnexion runs before LoginActivity
                                            // starts, so this screen already shows the
                                            // disconnected layout and the all-fields hint behind
                                            // it.
                                            refreshHomeConnexion(HomeActivity.this);
                                            Intent intent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("auth_action", SessionAction.LOGOUT.value);
                                            getApplicationContext().startActivity(intent);

                                        } else {
                                            AuthHelper.showAlert(HomeActivity.this);
                                        }

                                        alert8.dismiss();
                                    }
                                });
                        alert8.setButton2(HomeActivity.this.getApplicationContext()
                                        .getString(R.string.message_quitter_non),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        alert8.dismiss();
                                    }
                                });
                        alert8.show();
                        break;

                    // Under French, opens WebViewSmart on a fixed address when the internet is
                    // reachable and shows a warning dialog otherwise. Under Italian, shows the
                    // Italian info popup. Under Spanish, keeps the view disabled and the email
                    // label empty. Any other language does nothing.
                    case R.id.spanishLayout:
                        if(LanguageManager.getInstance().currentLanguage == Language.FRENCH.code) {
                            if(AppUtils.checkInternetConnection(getApplicationContext())) {
                                Intent intent = new Intent(HomeActivity.this, WebViewSmart.class);
                                intent.putExtra("URL", "http://www.publisher.example");
                                intent.putExtra("URL2", "");
                                HomeActivity.this.startActivity(intent);
                            } else {
                                AlertDialog alert2 = new AlertDialog.Builder(
                                        HomeActivity.this).create();
                                alert2.setTitle(getApplicationContext().getString(R.string.emc_warning));
                                alert2.setMessage(getApplicationContext().getString(R.string.emc_internet_not_working));
                                alert2.setButton(HomeActivity.this.getApplicationContext()
                                        .getString(R.string.emc_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                alert2.dismiss();
                                            }
                                        });
                                alert2.show();
                            }

                        } else if(LanguageManager.getInstance().currentLanguage == Language.ITALIEN.code) {
                            try {
                                inflater = (LayoutInflater) getApplicationContext()
                                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                                View layout2 = inflater.inflate(R.layout.menu_popup_home_smartphone_layout_italian, (ViewGroup) findViewById(R.id.italianPopup));

                                // Follows the first-launch popup's pattern: auto update is
                                // disabled before showing and re-enabled by the dismiss callback,
                                // the close button dismisses it, and a failure while building is
                                // printed and dropped.
                                italianHelpPopup = new AutoUpdatePopup(layout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                View view = findViewById(R.id.mainLayout);
                                italianHelpPopup.setAnimationStyle(R.style.Animations_GrowFromBottom);
                                AppUtils.disableAutoUpdate(getApplicationContext());
                                italianHelpPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

                                italianHelpPopup.setOnDismissListener(italianHelpPopup);
                                italianHelpPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        AppUtils.enableAutoUpdate(getApplicationContext());
                                    }
                                };

                                Button closeButton2 = (Button) layout2.findViewById(R.id.closeInfo);

                                closeButton2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        italianHelpPopup.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if(LanguageManager.getInstance().currentLanguage == Language.ESPAGNOL.code) {
                            languageView.setClickable(false);
                            languageView.setEnabled(false);
                            italianLabel2.setText("");
                        }
                        break;
                    // Clears the search text, hides this button and hides the soft keyboard;
                    // searchWatcher shows the button again once text is typed.
                    case R.id.buttonClear:
                        searchField.setText("");
                        clearButton.setVisibility(View.INVISIBLE);
                        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        break;
                    // Keeps the screen on through both the window flag and the root view while
                    // UpdateChecker.updateEmc runs, and clears both in onSuccess and onFailure so
                    // that either outcome ends it.
                    case R.id.updateLayout:
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/verification_mise_a_jour");
                        try {
                            System.out.println("FLAG_KEEP_SCREEN_ON ACTIVATED");
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            pl.setKeepScreenOn(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        UpdateChecker.updateEmc(HomeActivity.this, true, new UpdateChecker.UpdateCallback() {
                            @Override
                            public void onSuccess() {
                                // Only lastUpdateLabel is tested here, while the refreshLayout
                                // case tests titleLabel; both then call setUpdateDate with the
                                // stored date.
                                if(lastUpdateLabel != null) {
                                    setUpdateDate(AppUtils.getDateUpdate(getApplicationContext()));
                                }

                                try {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
                                    pl.setKeepScreenOn(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
                                    pl.setKeepScreenOn(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    e.getMessage();
                                }
                            }
                        });
                        break;
                    // Runs the same update check as updateLayout, with the screen kept on until
                    // either callback.
                    case R.id.refreshLayout:
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/verification_mise_a_jour");
                        try {
                            System.out.println("FLAG_KEEP_SCREEN_ON ACTIVATED");
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            pl.setKeepScreenOn(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        UpdateChecker.updateEmc(HomeActivity.this, true, new UpdateChecker.UpdateCallback() {
                            @Override
                            public void onSuccess() {
                                if(titleLabel != null) {
                                    setUpdateDate(AppUtils.getDateUpdate(getApplicationContext()));
                                }

                                try {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
                                    pl.setKeepScreenOn(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
                                    pl.setKeepScreenOn(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;

                }
            }
        };

        // Each registered view reaches the shared listener, which dispatches on the view's id.
        loginButton.setOnClickListener(listener);
        logoutLabel.setOnClickListener(listener);
        connectButton.setOnClickListener(listener);
        firstTabButton.setOnClickListener(listener);
        secondTabButton.setOnClickListener(listener);
        extraView.setOnClickListener(listener);
        navLayout.setOnClickListener(listener);
        languageView.setOnClickListener(listener);
        clearButton.setOnClickListener(listener);
        updateLayout.setOnClickListener(listener);
        refreshLayout.setOnClickListener(listener);

        // A second watcher on the same field, running alongside the cross-colour watcher set
        // earlier.
        searchField.addTextChangedListener(searchWatcher);
        // Treats search, done, go, send and IME_NULL (what a hardware Enter reports) as submit.
        // The text is trimmed, so "  asthma " is sent as "asthma", and all-space input becomes
        // empty and returns false, leaving the action unconsumed. A valid search hides the
        // keyboard and passes the text and the switch state to MainSmartphone tab 3.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL)) {

                    String text = searchField.getText().toString().trim();
                    if(!text.equals("") && !text.equals(" ")) {
                        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        MainSmartphone.changeTabWithValue(3, text, modeSwitch.isChecked());
                        AnalyticsTracker.getInstance().logScreen("/3.4.6/recherche");
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Clears the static reference set in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.activityRefreshHome = null;
    }

    /**
     * Rebuilds the home state against the views of the activity a: the new-items list with its
     * click handler, the connected or disconnected layout, and the search switch with its hint.
     * The logout label path calls it with this activity after the session is cleared, so the
     * disconnected branch applies. Ids from ContentSync are appended to traiteIds before
     * findByIds.
     */
    public void refreshHomeConnexion(Activity a) {

        loginButton = (TextView)a.findViewById(R.id.connectButton);
        connectButton = (Button)a.findViewById(R.id.inscriptionButton);

        ArrayList<Favorite> testList = ContentSync.getInstance().findNewItems(a.getApplicationContext());

        for(int i=0;i<testList.size();i++) {
            traiteIds.add(testList.get(i).id);
        }

        TraiteDao2 td =  new TraiteDao2(a.getApplicationContext());
        td.open();
        traites = td.findByIds(traiteIds);



        if(traites.size() > 0) {
            Collections.sort(traites, new Comparator<Traite>(){
                public int compare(Traite o1, Traite o2)
                {
                    return o1.libelle.compareTo(o2.libelle);
                }
            });
        }
        td.close();

        traiteAdapter = new TraiteRecyclerAdapter(getApplication(), traites, 2);

        traiteList = (RecyclerView) a.findViewById(R.id.item_list);
        traiteList.setAdapter(traiteAdapter);
        layoutManager = new LinearLayoutManager(a, LinearLayoutManager.HORIZONTAL, false);
        traiteList.setLayoutManager(layoutManager);

        // Same click handling as in onCreate, with the screen started from a's application
        // context.
        traiteAdapter.listener = new ItemClickCallback() {
            @Override
            public void onItemClick(View v, int p) {
                Intent intent = new Intent(a.getApplicationContext(), FicheTraiteSmart.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("label",traites.get(p).id);
                intent.putExtra("ecran","fichetraite");
                intent.putExtra("precedant","EMCTabletActivity");
                a.getApplicationContext().startActivity(intent);
            }
        };

        connectedLayout = (ConstraintLayout)a.findViewById(R.id.connectLayout);
        disconnectedLayout = (ConstraintLayout)a.findViewById(R.id.disconnectLayout);
        legacyLayout = (RelativeLayout)a.findViewById(R.id.firstLayout);

        modeSwitch = (SwitchCompat)a.findViewById(R.id.modeSwitch);
        searchField = (EditText)a.findViewById(R.id.searchField);
        clearSearchButton = (Button)a.findViewById(R.id.clearSearchButton);
        switchLabel = (TextView)a.findViewById(R.id.switchLabel);

        // The listener goes on the switch found in a, which this method has just stored in the
        // static field.
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(modeSwitch.isChecked()) {
                    searchField.setHint(a.getString(R.string.smartphone_search_keyword));
                } else {
                    searchField.setHint(a.getString(R.string.smartphone_search_allfields));
                }
            }
        });

        // Same branches as onCreate. When connected, the switch follows
        // RechercheActivity.modeSwitch or defaults to checked with the keyword hint. When
        // disconnected, it is forced to checked with the all-fields hint, and both the switch and
        // its label are hidden.
        if(AppUtils.getConnectedState(a)) {
            disconnectedLayout.setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                legacyLayout.setVisibility(View.GONE);
            }
            connectedLayout.setVisibility(View.VISIBLE);

            if(RechercheActivity.modeSwitch == null) {
                modeSwitch.setChecked(true);
                searchField.setHint(a.getString(R.string.smartphone_search_keyword));
            } else {
                if(RechercheActivity.modeSwitch.isChecked()) {
                    modeSwitch.setChecked(true);
                    searchField.setHint(a.getString(R.string.smartphone_search_keyword));
                } else {
                    modeSwitch.setChecked(false);
                    searchField.setHint(a.getString(R.string.smartphone_search_allfields));
                }
            }
            modeSwitch.setVisibility(View.VISIBLE);
            switchLabel.setVisibility(View.VISIBLE);
        } else {
            connectedLayout.setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                legacyLayout = (RelativeLayout)a.findViewById(R.id.firstLayout);
                legacyLayout.setVisibility(View.GONE);
            }
            disconnectedLayout.setVisibility(View.VISIBLE);
            modeSwitch.setChecked(true);
            searchField.setHint(a.getString(R.string.smartphone_search_allfields));
            modeSwitch.setVisibility(View.GONE);
            switchLabel.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the connectButton view; typed TextView and assigned from a Button cast in onCreate and
     * a TextView cast in refreshHomeConnexion.
     */
    public TextView loginButton;
    /**
     * Holds the inscriptionButton view, the registration button.
     */
    public Button connectButton;

    /**
     * Clicking it asks for confirmation, then logs out and starts LoginActivity with the logout
     * action.
     */
    public TextView logoutLabel;


    /**
     * Clears the search text when clicked; its own click hides it, and searchWatcher shows it.
     */
    public Button clearButton;
    /**
     * True while the registration popup is open; onKeyDown reads it to close the popup on back.
     */
    public boolean inscriptionOpen = false;
    /**
     * The registration popup; also handed to ConnexionChecker as its customPopup.
     */
    public CustomDialogPhonePopup loginPopup;
    public ProgressDialog loadingDialog;

    public AlertDialog errorDialog;

    /**
     * Sets titleLabel and headerLabel to updateDate and picks the icons: error icons when the text
     * equals the not-updated string resource, normal update icons for any other text such as a
     * date. It needs the labels and icons bound, so it works only after onCreate has found them,
     * and a null updateDate throws NullPointerException from equals.
     */
    public void setUpdateDate(String updateDate) {
        if(updateDate.equals(getString(R.string.smartphone_update_notupdated))) {
            titleLabel.setText(updateDate);
            headerLabel.setText(updateDate);
            leftIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh_erreur));
            rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_erreur));
        } else {
            titleLabel.setText(updateDate);
            headerLabel.setText(updateDate);
            leftIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh_mise_a_jour));
            rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_mise_a_jour));
        }
    }

    /**
     * Ids collected from ContentSync; onCreate and refreshHomeConnexion append to it.
     */
    public ArrayList<String> traiteIds = new ArrayList<>();
    /**
     * Replaced by each findByIds; the item click handlers read the current list, which is the one
     * the current adapter was built from.
     */
    public List<Traite> traites = new ArrayList<>();
    public TraiteRecyclerAdapter traiteAdapter;
    public RecyclerView traiteList;
    public LinearLayoutManager layoutManager;



    /**
     * When true, onKeyDown ignores the back key; both logout paths set it to false.
     */
    public boolean logoutInProgress = false;

    /**
     * The handler is created as a field when the activity object is built, so it is bound to the
     * main looper. Message 0 posts a runnable that shows loadingDialog, and other what values
     * are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Posting to the same handler shows the dialog on a later turn of the main
                    // loop rather than inside handleMessage.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            loadingDialog.show();
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Shows clearButton as soon as the field holds any text. This watcher never hides it; only the
     * buttonClear case does.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!charSequence.toString().equals("")) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    };

    /**
     * Hands back presses to the OnBackPressedDispatcher, so any callbacks registered there receive
     * them.
     */
    @Override
    public void onBackPressed(){
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * On back, the checks run in order: a pending exit dialog, a logout in progress, an open
     * registration popup, then the quit confirmation. Every back key returns false here; other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // exitPending is set when the quit dialog is shown and cleared by either button. A
            // back key that arrives while it is still set clears it and drops the builder, so the
            // next quit dialog is rebuilt with the current language texts.
            if(exitPending) {
                exitPending = false;
                dialog = null;
                return false;
            }

            if(logoutInProgress) {
                return false;
            }

            // Closes the registration popup when one exists and resets inscriptionOpen; with no
            // popup, the flag stays set and back does nothing.
            if(inscriptionOpen) {
                if(loginPopup != null) {
                    loginPopup.dismiss();
                    inscriptionOpen = false;
                }
                return false;
            }

            String str = null;
            String okStr = null;
            String noStr = null;

            // The message and button texts are fixed literals per language; for any language other
            // than French, Italian or Spanish, all three stay null.
            if(LanguageManager.getInstance().currentLanguage == Language.FRENCH.code) {
                str = "Etes vous sûr de vouloir quitter l'application ?";
                okStr = "oui";
                noStr = "Non";
            } else if(LanguageManager.getInstance().currentLanguage == Language.ITALIEN.code) {
                str = "Sei sicuro di voler uscire?";
                okStr = "sì";
                noStr = "non";
            } else if(LanguageManager.getInstance().currentLanguage == Language.ESPAGNOL.code) {
                str = "¿Está seguro de que desea salir?";
                okStr = "sí";
                noStr = "no";
            }

            // The builder is built once and reused, so its texts and listeners stay those of the
            // first build until dialog is set back to null.
            if(dialog == null) {
                dialog = new AlertDialog.Builder(this);
                dialog.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage(str)
                        .setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // If a download-all is running, it is marked for resuming before
                                // being disabled; then both download services are stopped and the
                                // activity finishes.
                                exitPending = false;

                                if(AppUtils.isTelechargeAllTraite(getApplicationContext())){
                                    AppUtils.setRepriseTelechargeAllTraite(getApplicationContext(), true);
                                }

                                AppUtils.disableTelechargeAllTraite(getApplicationContext());
                                stopService(new Intent(getApplicationContext(),DownloadServiceTraite.class));
                                stopService(new Intent(getApplicationContext(),ServiceDownloaderVideo.class));

                                HomeActivity.this.finish();
                            }
                        })
                        .setNegativeButton(noStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitPending = false;
                            }
                        });

            }

            // Shows the dialog only when none is pending, then marks it pending. Example: the
            // first back shows it and sets exitPending; pressing No clears the flag, so the next
            // back shows the dialog again.
            if(!exitPending) {
                dialog.show();
                exitPending = true;
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builder for the quit dialog, created lazily in onKeyDown.
     */
    public AlertDialog.Builder dialog;

    /**
     * True from the moment the quit dialog is shown until a button is pressed or the next back key
     * clears it.
     */
    public boolean exitPending = false;

    /**
     * Tells PushManager which activity to show pushes with: the tablet activity on extra-large
     * screens, MainSmartphone otherwise. This runs on every resume, so the choice is redone each
     * time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(ScreenUtils.isXLargeScreen(activity)) {
            PushManager.activityWhenShowPush = EMCTabletActivity.class;
        } else {
            PushManager.activityWhenShowPush = MainSmartphone.class;
        }


    }

    /**
     * Resets the search switch and hint by the same rules as onCreate and empties the search
     * field, so the screen comes back with a blank search and a reset mode. Clearing the text also
     * turns the cross grey through the first text watcher.
     */
    public void onStop() {
        super.onStop();

        if(AppUtils.getConnectedState(activity)) {
            if(RechercheActivity.modeSwitch == null) {
                modeSwitch.setChecked(true);
                searchField.setHint(activity.getString(R.string.smartphone_search_keyword));
            } else {
                if(RechercheActivity.modeSwitch.isChecked()) {
                    modeSwitch.setChecked(true);
                    searchField.setHint(activity.getString(R.string.smartphone_search_keyword));
                } else {
                    modeSwitch.setChecked(false);
                    searchField.setHint(activity.getString(R.string.smartphone_search_allfields));
                }
            }
            modeSwitch.setVisibility(View.VISIBLE);
            switchLabel.setVisibility(View.VISIBLE);
        } else {
            modeSwitch.setChecked(true);
            searchField.setHint(activity.getString(R.string.smartphone_search_allfields));
            modeSwitch.setVisibility(View.GONE);
            switchLabel.setVisibility(View.GONE);
        }

        searchField.setText("");
    }


}
