/*
 * Runs a sign-in screen. onCreate pins the font scale, binds the views and reads the launching
 * intent's "from" extra to choose nextIntent. submitLogin later hands nextIntent to LoginManager,
 * together with the shared dialogs and messageHandler. The navigation buttons and both logos open
 * other activities, and the help button opens either a menu or the full-screen tutorial built by
 * showHelpOverlay. The update panel runs UpdateChecker while keeping the screen awake, and
 * showDateUpdate paints the last-update label with a red or green bullet.
 */
package com.emc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.text.util.StringUtils;
import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.database.ArticleDao;
import app.database.ChapitreDao;
import app.database.TraiteDao2;
import app.language.AppUtils;
import app.language.ConnexionCancelListener;
import app.language.ConnexionDismissListener;
import app.language.UpdateChecker;
import app.model.CategoryItem;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.ui.ArticleActionPopup;
import app.update.LoginManager;

import com.emc.R;
import com.emc.adapter.RealViewSwitcher;
import com.emc.customViews.MyPasswordTransformationMethod;
import com.emc.customViews.RegularNexusTextViewCustom;
import com.emc.customViews.URLSpanNoUnderline;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.melvirex.activity.PushFragmentActivity;

/**
 * Most views and dialogs are public fields so that the static helpers here and collaborators such
 * as LoginManager and the listener classes can reach them through the activity instance.
 */
public class ConnexionActivity extends PushFragmentActivity {

    // UI
    public RegularNexusTextViewCustom titleText;
    public Button traiteAZButton;
    public Button domainesButton;
    public Button rechercherButton;
    public Button monEmcButton;
    public ImageView helpButton;
    public TextView dateUpdateText;
    public ImageView statusIcon;
    public Button submitButton;
    public EditText passwordField;
    public EditText loginField;
    public Button loginButton;
    public TextView footerLinkText;

    public ConstraintLayout freeArticleLayout;
    public ConstraintLayout rootLayout;
    public ConstraintLayout updateLayout;
    public ImageView logoImage;
    public ImageView homeLogoImage;


    // State
    public static Traite traite;
    /**
     * Assigned by showHelpOverlay each time the tutorial opens; null until then.
     */
    public AutoUpdatePopup helpPopup;
    public static Boolean autoLogin;
    public ProgressDialog loadingDialog;

    public AlertDialog errorDialog;
    public AlertDialog.Builder alertBuilder;

    /**
     * Destination after a successful sign-in, chosen once in onCreate from the "from" extra and
     * passed to LoginManager on every submit.
     */
    public Intent nextIntent;




    /**
     * This handler binds to the looper of the thread that builds the activity, which is the main
     * thread. Code 0 shows loadingDialog and code 10 opens the help overlay; other codes are
     * ignored. Each case posts a Runnable back to this same handler, so the UI work runs on a
     * later pass of the message loop, not inside handleMessage.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.show();
                        }
                    });
                    break;

                case 10:

                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showHelpOverlay(ConnexionActivity.this);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Disables the help button first, so a second tap cannot stack another tutorial while this one
     * is shown. The overlay is a full-screen AutoUpdatePopup anchored at 0,0 on rootLayout. It
     * holds a RealViewSwitcher with three language-specific pages, three dots and a "next" label.
     * Any exception during the build is printed and swallowed, so a missing layout id leaves the
     * screen as it was rather than crashing.
     */
    public static void showHelpOverlay(final ConnexionActivity self) {
        self.helpButton.setEnabled(false);

        try {
            final LayoutInflater layoutInflater = (LayoutInflater) self.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View helpPanel = layoutInflater.inflate(R.layout.popup_tuto_layout, (ViewGroup) self.findViewById(R.id.global_layout));
            self.helpPopup = new AutoUpdatePopup(helpPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            self.helpButton.setImageDrawable(self.getResources().getDrawable(R.drawable.hand_blue));

            View rootElement = self.findViewById(R.id.rootLayout);

            self.helpPopup.setAnimationStyle(R.style.AnimationPopup2);
            // Auto update is disabled before the popup appears, so the tutorial is not interrupted
            // by it.
            AppUtils.disableAutoUpdate(self.getApplicationContext());
            self.helpPopup.showAtLocation(rootElement, Gravity.NO_GRAVITY, 0, 0);

            ConnexionDismissListener dismissListener = new ConnexionDismissListener(self);
            // The popup is registered as its own dismiss listener, and the
            // ConnexionDismissListener is kept on its dismissListener field rather than passed to
            // setOnDismissListener.
            self.helpPopup.setOnDismissListener(self.helpPopup);
            self.helpPopup.dismissListener = dismissListener;

            ImageView dot1 = (ImageView) helpPanel.findViewById(R.id.dot1);
            ImageView dot2 = (ImageView) helpPanel.findViewById(R.id.dot2);
            ImageView dot3 = (ImageView) helpPanel.findViewById(R.id.dot3);

            TextView nextLabel = (TextView) helpPanel.findViewById(R.id.next);
            TextView depliant = (TextView) helpPanel.findViewById(R.id.version_label);

            depliant.setText("3.4.6");

            // Marks the first dot as current, matching the first page the switcher shows.
            dot1.setBackgroundResource(R.drawable.round_bleu);
            nextLabel.setText(self.getApplicationContext().getString(R.string.tuto_next_str));

            RealViewSwitcher switcher = new RealViewSwitcher(self.getApplicationContext(), dot1, dot2, dot3, nextLabel);

            ImageView iv1 = new ImageView(self.getApplicationContext());
            iv1.setBackgroundResource(AppUtils.getHelpHomeDrawable(LanguageManager.getInstance().currentLanguage));
            LinearLayout l1 = new LinearLayout(self.getApplicationContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l1.setLayoutParams(params1);
            l1.setGravity(Gravity.CENTER);
            l1.addView(iv1);

            ImageView iv2 = new ImageView(self.getApplicationContext());
            iv2.setBackgroundResource(AppUtils.getHelpNavigateDrawable(LanguageManager.getInstance().currentLanguage));
            LinearLayout l2 = new LinearLayout(self.getApplicationContext());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l2.setLayoutParams(params2);
            l2.setGravity(Gravity.CENTER);
            l2.addView(iv2);

            ImageView iv3 = new ImageView(self.getApplicationContext());
            iv3.setBackgroundResource(AppUtils.getHelpSearchDrawable(LanguageManager.getInstance().currentLanguage));
            LinearLayout l3 = new LinearLayout(self.getApplicationContext());
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l3.setLayoutParams(params3);
            l3.setGravity(Gravity.CENTER);
            l3.addView(iv3);

            // Pages are added in this order, so page index 0 is home, 1 is navigation and 2 is
            // search, matching dot1 to dot3.
            switcher.addView(l1);
            switcher.addView(l2);
            switcher.addView(l3);

            FrameLayout overlayLayout = (FrameLayout) helpPanel.findViewById(R.id.top);
            overlayLayout.addView(switcher);

            Button cancelButton = (Button) helpPanel.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new ConnexionCancelListener(self));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads alertBuilder, errorDialog and nextIntent at call time, so it relies on onCreate having
     * created the dialogs. That holds for clicks and editor actions, which only arrive after
     * onCreate returns. messageHandler is passed along, and its code 0 shows loadingDialog. The
     * soft keyboard is hidden through submitButton's window token, which works from either trigger
     * because both views share the window.
     */
    public static void submitLogin(final ConnexionActivity self) {
        final LoginManager manager = new LoginManager(self.getApplicationContext(), self.alertBuilder, self.errorDialog, null, self, self.nextIntent, null, "", null, self.messageHandler);
        manager.submitEmail(self.loginField.getText().toString());
        InputMethodManager in = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(self.submitButton.getWindowToken(), 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces fontScale to 1 and sets scaledDensity equal to density before setContentView, so
        // sp-sized text in the inflated layout ignores the user's font-size setting. For example,
        // with density 2.0 and a system font scale of 1.3, scaledDensity becomes 2.0 instead of
        // 2.6. Moving this after setContentView would leave the first inflation unaffected.
        Configuration configuration = this.getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        this.getBaseContext().getResources().updateConfiguration(configuration, metrics);
        setContentView(R.layout.connexion_layout);

        rootLayout = (ConstraintLayout) findViewById(R.id.rootLayout);
        traiteAZButton = (Button) findViewById(R.id.traiteButton);
        domainesButton = (Button) findViewById(R.id.domainesButton);
        rechercherButton = (Button) findViewById(R.id.rechercherButton);
        monEmcButton = (Button) findViewById(R.id.monEmCButton);
        helpButton = (ImageView) findViewById(R.id.helpButton);
        dateUpdateText = (TextView) findViewById(R.id.dateUpdateText);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        logoImage = (ImageView) findViewById(R.id.logoImage);
        homeLogoImage = (ImageView) findViewById(R.id.logoImageHome);
        submitButton = (Button) findViewById(R.id.submitButton);
        passwordField = (EditText) findViewById(R.id.passwordField);
        loginField = (EditText) findViewById(R.id.loginField);
        passwordField.setTransformationMethod(new MyPasswordTransformationMethod());
        loginButton = (Button) findViewById(R.id.loginButton);

        freeArticleLayout = (ConstraintLayout) findViewById(R.id.freeArticleLayout);
        titleText = (RegularNexusTextViewCustom) findViewById(R.id.titleText);
        titleText.setText(this.getApplication().getResources().getString(R.string.new_connexion));

        updateLayout = (ConstraintLayout) findViewById(R.id.updateButton);
        loginButton.setText(this.getApplication().getResources().getString(R.string.forget_pwd_lbl));
        submitButton.setText(this.getApplication().getResources().getString(R.string.login));

        AuthHelper.getInstance().attachKeyboardHider(rootLayout, getApplicationContext());

        footerLinkText = (TextView) findViewById(R.id.footer_link_text);

        // The link span starts one character past the legal text, skipping the joining space, and
        // ends after the web text. For example, a 10-character legal part and a 7-character web
        // part give a span from 11 to 18. INCLUSIVE_EXCLUSIVE keeps the end bound exclusive.
        SpannableString ss = new SpannableString(getResources().getString(R.string.tuto_help_legales) + " " + getResources().getString(R.string.tuto_help_web));
        URLSpanNoUnderline noUnderlineSpan = new URLSpanNoUnderline("http://www.publisher.example");
        ss.setSpan(noUnderlineSpan, getResources().getString(R.string.tuto_help_legales).length() + 1, getResources().getString(R.string.tuto_help_legales).length() + 1 + getResources().getString(R.string.tuto_help_web).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the span would render but taps would not reach it.
        footerLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        footerLinkText.setText(ss);


        // The default covers "from" missing (0), 5 and any other unlisted value. Only 1, 2, 3, 4
        // and 6 replace it.
        nextIntent = new Intent(this, EMCTabletActivity.class);
        if (getIntent().getIntExtra("from", 0) == 1) {
            nextIntent = new Intent(this, TraiteAZActivity.class);
        } else if (getIntent().getIntExtra("from", 0) == 2) {
            nextIntent = new Intent(this, DomainesActivity.class);
        } else if (getIntent().getIntExtra("from", 0) == 3) {
            nextIntent = new Intent(this, MonEmcActivity.class);
        } else if (getIntent().getIntExtra("from", 0) == 4) {
            nextIntent = new Intent(this, RechercherActivity.class);

            nextIntent.putExtra("rechercherHome", "");
            nextIntent.putExtra("rechercheDansTraiteID", "");
            nextIntent.putExtra("rechercheDansTraiteLibelle", "");
            // Copies the current subscription-filter state from the static switch on
            // EMCTabletActivity, so that switch must already exist when this screen is opened with
            // "from" == 4.
            nextIntent.putExtra("filtrage", EMCTabletActivity.switchAbonnement.isChecked());
        } else if (getIntent().getIntExtra("from", 0) == 6) {
            // The DAO is opened only for the single lookup by the "label" extra and closed
            // straight after. The result is stored in the static traite, and its id is forwarded
            // as "label".
            TraiteDao2 traiteDao = new TraiteDao2(this);
            traiteDao.open();
            traite = traiteDao.findById(getIntent().getExtras().getString("label"));
            traiteDao.close();
            nextIntent = new Intent(this, FicheTraiteActivity.class);
            StringUtils.appendToExtra(StringUtils.builderOf(""), traite.id, nextIntent, "label");
            nextIntent.putExtra("ecran", "fichetraite");
            nextIntent.putExtra("precedant", "");
        }

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action submits and returns true to consume the event.
                // Returning false for other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AnalyticsTracker.getInstance().logScreen("/3.4.6/connexion");
                    submitLogin(ConnexionActivity.this);
                    AppUtils.hide_keyboard_from(getApplicationContext(), v);
                    return true;
                }
                return false;
            }
        });

        homeLogoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentHome = new Intent(getApplicationContext(), EMCTabletActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing home instance and drops activities
                // above it. finish() then removes this screen as well.
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentHome.putExtra("fromApp", "");
                startActivity(intentHome);
                finish();
            }
        });

        logoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intentHome = new Intent(getApplicationContext(), EMCTabletActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentHome.putExtra("fromApp", "");
                startActivity(intentHome);

                finish();
            }

        });

        traiteAZButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Plain navigation: this screen stays on the back stack, unlike the logo taps.
                Intent intent7 = new Intent(getApplicationContext(), TraiteAZActivity.class);
                startActivity(intent7);


            }

        });

        domainesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent7 = new Intent(getApplicationContext(), DomainesActivity.class);
                startActivity(intent7);
            }

        });

        monEmcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent7 = new Intent(getApplicationContext(), MonEmcActivity.class);
                intent7.putExtra("fromApp", "");
                intent7.putExtra("mestaites", "");
                startActivity(intent7);
            }
        });


        rechercherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent12 = new Intent(getApplicationContext(), RechercherActivity.class);
                intent12.putExtra("rechercheDansTraiteID", "");
                intent12.putExtra("rechercheDansTraiteLibelle", "");
                intent12.putExtra("rechercherHome", "");
                // Same filter flag as the "from" == 4 destination, read from the home screen's
                // static switch at click time.
                intent12.putExtra("filtrage", EMCTabletActivity.switchAbonnement.isChecked());
                startActivity(intent12);

            }
        });
        // The delayed click is scheduled before helpButton gets its listener on the next
        // statement. This works because the 200 ms runnable only runs after onCreate has returned
        // and the listener is attached.
        if (AppUtils.getValueHelp(getApplicationContext())) {
            helpButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helpButton.performClick();
                }
            }, 200L);
        }
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the help flag is off, a small menu is shown at the button instead. It
                // receives messageHandler, whose code 10 opens the same tutorial.
                if (!AppUtils.getValueHelp(getApplicationContext())) {
                    ArticleActionPopup actionPopup = new ArticleActionPopup(getApplicationContext(), Gravity.CENTER);
                    actionPopup.showHelpMenu(ConnexionActivity.this, messageHandler, helpButton);
                    actionPopup.showAtAnchorPlain(v);
                } else {
                    showHelpOverlay(ConnexionActivity.this);
                }
            }
        });


        // Pre-fills the login field with the last user stored by AppUtils, so a returning user
        // only types the password.
        loginField.setText(AppUtils.getLastUserConnexion(ConnexionActivity.this));

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsTracker.getInstance().logScreen("/3.4.6/connexion");
                submitLogin(ConnexionActivity.this);
                // After submitting, the home screen's subscription filter is switched on.
                EMCTabletActivity.switchAbonnement.setChecked(true);
                AppUtils.hide_keyboard_from(getApplicationContext(), v);
            }

        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the context and activity are passed; the dialogs, intent and handler stay
                // null because the reset dialog does not go through submitLogin's flow.
                LoginManager manager = new LoginManager(getApplicationContext(), null, null, null, ConnexionActivity.this, null, null, null, null, null);
                manager.showPasswordResetDialog(ConnexionActivity.this, loginField.getText().toString());

            }

        });

        freeArticleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                ArticleDao articleDao = new ArticleDao(getApplicationContext());
                articleDao.open();
                // Resolves article, then chapter, then treatise. The article id comes from
                // AppUtils, its idChapitre selects the chapter, and the chapter's traiteId becomes
                // the "label" extra. Each DAO is opened for one query and closed before the next.
                Article article = articleDao.findById(AppUtils.getIDArticleGratuit());
                articleDao.close();
                ChapitreDao chapitreDao = new ChapitreDao(getApplicationContext());
                chapitreDao.open();
                CategoryItem chapitre = chapitreDao.findById(article.idChapitre);
                chapitreDao.close();
                Intent i = new Intent(ConnexionActivity.this, FicheTraiteActivity.class);
                StringUtils.appendToExtra(StringUtils.builderOf(""), chapitre.traiteId, i, "label");
                i.putExtra("ecran", "fichearticle");
                i.putExtra("idArticle", article.id);
                i.putExtra("precedant", "EMCTabletActivity");
                startActivity(i);

                AnalyticsTracker.getInstance().logScreen("/3.4.6/decouvrerEMC");

            }

        });

        // Runs before the dialogs below are created; it only touches dateUpdateText and
        // statusIcon, which are bound above.
        showDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));

        // These three are created last. Nothing in onCreate uses them, and submitLogin and
        // messageHandler's code 0 only run after onCreate completes.
        errorDialog = new AlertDialog.Builder(this).create();
        loadingDialog = new ProgressDialog(this);
        alertBuilder = new AlertDialog.Builder(this);

        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AnalyticsTracker.getInstance().logScreen("/3.4.6/verification_mise_a_jour");

                // Keeps the display awake while the update runs. Both callbacks clear the flag, so
                // it is lifted whether the update succeeds or fails.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                System.out.println("FLAG_KEEP_SCREEN_ON ACTIVATED");

                UpdateChecker.updateEmc(ConnexionActivity.this, true, new UpdateChecker.UpdateCallback() {

                    @Override
                    public void onSuccess() {
                        // On success the label is refreshed from the newly stored update date, so
                        // the bullet can turn from red to green.
                        if (dateUpdateText != null) {
                            showDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));
                        }
                        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
                    }

                    @Override
                    public void onFailure() {
                        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
                    }

                });

            }

        });

    }

    /**
     * The date string doubles as a state marker. When it equals the localized "never updated"
     * label the bullet is red, and any other text, such as an actual date, shows green. The label
     * text is set the same way in both branches.
     */
    public void showDateUpdate(String date) {
        if (date.equals(getString(R.string.never_update_lbl))) {
            dateUpdateText.setText(date);
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.bullet_red));
        } else {
            dateUpdateText.setText(date);
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.bullet_green));
        }
    }


}
