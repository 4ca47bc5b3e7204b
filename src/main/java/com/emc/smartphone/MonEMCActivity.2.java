package com.emc.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AutoUpdatePopup;
import app.ui.SelectableEntryAdapter;
import app.core.listener.DismissListener;
import ui.HelpCloseListener;
import app.model.Entry;
import app.model.Favorite;
import app.model.Item;
import app.model.Link;
import app.model.Record;
import app.support.LanguageManager;
import app.language.AppUtils;

import com.emc.BaseActivityStatus;
import com.emc.adapter.RealViewSwitcherSmartphone;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the download list, the help popup and the article and account lists; UI work is requested
 * by sending messageHandler a message whose what code selects the action.
 */
public class MonEMCActivity extends BaseActivityStatus {
    /**
     * Shared across all instances; getInstance only fills it when it is null.
     */
    public static MonEMCActivity                    instance;

    public ArrayList<Favorite>                      articleList;
    /**
     * Starts as an empty list, so getErrorMessages returns non-null unless this field is
     * reassigned; the Traite and Article lists below start as null instead.
     */
    public ArrayList<String>                        productCodes      = new ArrayList<>();

    public ArrayList<Traite>                        allTraites        = null;
    public ArrayList<Traite>                        traites           = null;
    public ArrayList<Article>                       allArticles       = null;
    public ArrayList<Article>                       articlesB         = null;
    public ArrayList<Article>                       archivedArticles  = null;
    public ArrayList<Article>                       articlesD         = null;
    public List<Entry>                              accounts;
    public List<Link>                               contracts;
    public List<Record>                             subscriptions;
    /**
     * The list, the adapter and favoriteItems are static, so every instance reads and writes the
     * same objects.
     */
    public static ListView                          downloadList;
    public static SelectableEntryAdapter            adapter;
    public TextView                                 downloadsEmptyText;
    public static List<Item>                        favoriteItems;
    public ImageView                                logoImage;
    public AutoUpdatePopup                          helpPopup;
    public View                                     downloadDeselectView;
    public AlertDialog                              alertDialog8;
    public AlertDialog.Builder                      dialogBuilder;
    public Button                                   actionButton;
    public Button                                   backButton;
    public Button                                   clearButton;
    public Button                                   cancelAllButton;
    public LinearLayout                             downloadButtonsPanel;
    public CheckBox                                 downloadSelectAllBox;
    public RelativeLayout                           contentLayout;
    public Activity                                 activity;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object; each
     * case posts its work back onto that same handler, so the work runs on a later pass of that
     * looper rather than inside handleMessage.
     */
    public Handler                                  messageHandler    = new Handler() {
                                                                          @Override
                                                                          public void handleMessage(Message msg) {
                                                                              // Codes 0, 1, 2, 10, 11 and 12 are handled; any
                                                                              // other what value is ignored.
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
                                                                                          // alertDialog8 must be assigned before code 1 is
                                                                                          // sent; nothing in this runnable catches a failure
                                                                                          // here.
                                                                                          alertDialog8.show();
                                                                                      }
                                                                                  });
                                                                                  break;
                                                                              case 2:
                                                                                  messageHandler.post(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          // AlertDialog.Builder.show() builds and shows a
                                                                                          // fresh dialog on every call, so sending code 2
                                                                                          // twice shows two dialogs.
                                                                                          dialogBuilder.show();
                                                                                      }
                                                                                  });
                                                                                  break;
                                                                              case 10:
                                                                                  messageHandler.post(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          // Done before the try, so the logo stays disabled
                                                                                          // even if building the popup throws below; nothing
                                                                                          // in this block enables it again.
                                                                                          logoImage.setEnabled(false);

                                                                                          try {
                                                                                              LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                                                                                      .getSystemService(
                                                                                                              LAYOUT_INFLATER_SERVICE);
                                                                                              // When the looked-up parent is non-null, inflate
                                                                                              // attaches help_popup to it and returns that parent;
                                                                                              // when it is null, the inflated help_popup root is
                                                                                              // returned. The findViewById calls below search
                                                                                              // whichever view came back.
                                                                                              View popUpLayout = inflater
                                                                                                      .inflate(
                                                                                                              R.layout.help_popup,
                                                                                                              (ViewGroup) findViewById(
                                                                                                                      2131296760));

                                                                                              helpPopup = new AutoUpdatePopup(
                                                                                                      popUpLayout,
                                                                                                      ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                      ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                      true);

                                                                                              View anchor = findViewById(
                                                                                                      R.id.parent);
                                                                                              helpPopup.setAnimationStyle(
                                                                                                      R.style.MenuAnimationFadeSmartphone);
                                                                                              AppUtils.disableAutoUpdate(
                                                                                                      activity);

                                                                                              // The popup is shown before its content is filled
                                                                                              // in, so the steps that follow populate a visible
                                                                                              // popup; an exception after this line leaves it on
                                                                                              // screen with only what was added so far.
                                                                                              helpPopup.showAtLocation(
                                                                                                      anchor,
                                                                                                      android.view.Gravity.NO_GRAVITY,
                                                                                                      0, 0);

                                                                                              // the popup listens to its own dismissal and forwards it
                                                                                              AutoUpdatePopup popup = helpPopup;
                                                                                              DismissListener dismissListener = new DismissListener(
                                                                                                      MonEMCActivity.this);
                                                                                              popup.setOnDismissListener(
                                                                                                      popup);
                                                                                              popup.dismissListener = dismissListener;

                                                                                              ImageView imageView1Copy = (ImageView) popUpLayout
                                                                                                      .findViewById(
                                                                                                              R.id.imageView1Copy);
                                                                                              ImageView imageView2Copy = (ImageView) popUpLayout
                                                                                                      .findViewById(
                                                                                                              R.id.imageView2Copy);
                                                                                              ImageView imageView3Copy = (ImageView) popUpLayout
                                                                                                      .findViewById(
                                                                                                              R.id.imageView3Copy);

                                                                                              TextView version = (TextView) popUpLayout
                                                                                                      .findViewById(
                                                                                                              R.id.version);
                                                                                              // The displayed version is this literal, not read
                                                                                              // from the package.
                                                                                              version.setText(
                                                                                                      "3.4.6");

                                                                                              // Only the first indicator gets a background here;
                                                                                              // the switcher receives all three indicators in page
                                                                                              // order, first to third.
                                                                                              imageView1Copy
                                                                                                      .setBackgroundResource(
                                                                                                              R.drawable.screen_2);

                                                                                              // The three indicator images correspond to the three
                                                                                              // pages added below.
                                                                                              RealViewSwitcherSmartphone vs = new RealViewSwitcherSmartphone(
                                                                                                      getApplicationContext(),
                                                                                                      imageView1Copy,
                                                                                                      imageView2Copy,
                                                                                                      imageView3Copy);

                                                                                              ImageView image_1_0 = new ImageView(
                                                                                                      getApplicationContext());
                                                                                              // The language is read once, when the popup is
                                                                                              // built, so the three help images match the language
                                                                                              // current at that moment; an open popup is not
                                                                                              // updated later.
                                                                                              image_1_0.setImageResource(
                                                                                                      AppUtils.getHelpHomeDrawable(
                                                                                                              LanguageManager.getInstance().currentLanguage));
                                                                                              LinearLayout layout_1_0 = new LinearLayout(
                                                                                                      getApplicationContext());
                                                                                              // Each page wraps its image in a WRAP_CONTENT
                                                                                              // LinearLayout with centered gravity; the three
                                                                                              // pages are built the same way and differ only in
                                                                                              // the drawable.
                                                                                              layout_1_0.setLayoutParams(
                                                                                                      new LinearLayout.LayoutParams(
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                              layout_1_0.setGravity(
                                                                                                      Gravity.CENTER);
                                                                                              layout_1_0.addView(
                                                                                                      image_1_0);

                                                                                              ImageView image_1_1 = new ImageView(
                                                                                                      getApplicationContext());
                                                                                              image_1_1.setImageResource(
                                                                                                      AppUtils.getHelpNavigateDrawable(
                                                                                                              LanguageManager.getInstance().currentLanguage));
                                                                                              LinearLayout layout_1_1 = new LinearLayout(
                                                                                                      getApplicationContext());
                                                                                              layout_1_1.setLayoutParams(
                                                                                                      new LinearLayout.LayoutParams(
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                              layout_1_1.setGravity(
                                                                                                      Gravity.CENTER);
                                                                                              layout_1_1.addView(
                                                                                                      image_1_1);

                                                                                              ImageView image_1_2 = new ImageView(
                                                                                                      getApplicationContext());
                                                                                              image_1_2.setImageResource(
                                                                                                      AppUtils.getHelpSearchDrawable(
                                                                                                              LanguageManager.getInstance().currentLanguage));
                                                                                              LinearLayout layout_1_2 = new LinearLayout(
                                                                                                      getApplicationContext());
                                                                                              layout_1_2.setLayoutParams(
                                                                                                      new LinearLayout.LayoutParams(
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT));
                                                                                              layout_1_2.setGravity(
                                                                                                      Gravity.CENTER);
                                                                                              layout_1_2.addView(
                                                                                                      image_1_2);

                                                                                              // Page order follows the order of addView: home,
                                                                                              // then navigate, then search.
                                                                                              vs.addView(layout_1_0);
                                                                                              vs.addView(layout_1_1);
                                                                                              vs.addView(layout_1_2);

                                                                                              FrameLayout layout = (FrameLayout) popUpLayout
                                                                                                      .findViewById(
                                                                                                              R.id.helpAnimation);
                                                                                              // The switcher only becomes visible once it is added
                                                                                              // to the helpAnimation frame inside the popup.
                                                                                              layout.addView(vs);

                                                                                              Button buttonAu = (Button) popUpLayout
                                                                                                      .findViewById(
                                                                                                              R.id.buttonAu);
                                                                                              // The close button gets its own listener; the
                                                                                              // popup's dismiss forwarding above is separate from
                                                                                              // this.
                                                                                              buttonAu.setOnClickListener(
                                                                                                      new HelpCloseListener(
                                                                                                              MonEMCActivity.this));
                                                                                          } catch (Exception e) {
                                                                                              // Any failure while building the popup is only
                                                                                              // printed; the logo stays disabled and the popup may
                                                                                              // already be showing.
                                                                                              e.printStackTrace();
                                                                                          }
                                                                                      }
                                                                                  });
                                                                                  break;
                                                                              case 11:
                                                                                  messageHandler.post(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          // Runs the inherited tab refresh on the handler's
                                                                                          // thread with this activity.
                                                                                          refreshTabConnexion(MonEMCActivity.this);
                                                                                      }
                                                                                  });
                                                                                  break;
                                                                              case 12:
                                                                                  messageHandler.post(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          try {
                                                                                              // Code 12 resynchronizes the download screen with
                                                                                              // the adapter. It always leaves select-all unchecked
                                                                                              // and selection off first, and later branches turn
                                                                                              // selection back on only where needed.
                                                                                              downloadSelectAllBox
                                                                                                      .setChecked(false);
                                                                                              adapter.selectionEnabled = false;
                                                                                              adapter.notifyDataSetChanged();
                                                                                              adapter
                                                                                                      .notifyDataSetChanged();
                                                                                              // The single & evaluates isDownloadComplete() even
                                                                                              // when ServiceRetelecharger is running. This branch
                                                                                              // is taken only when every download is complete and
                                                                                              // the service is not running.
                                                                                              if ((adapter
                                                                                                      .isDownloadComplete()
                                                                                                      & !ServiceRetelecharger.isRunning)) {
                                                                                                  actionButton
                                                                                                          .setEnabled(
                                                                                                                  false);

                                                                                                  // The keyboard is hidden while contentLayout is
                                                                                                  // still visible, before that layout is set to GONE a
                                                                                                  // few lines below.
                                                                                                  AppUtils.hide_keyboard_from(
                                                                                                          getApplicationContext(),
                                                                                                          contentLayout);
                                                                                                  downloadList
                                                                                                          .setVisibility(
                                                                                                                  View.GONE);
                                                                                                  downloadsEmptyText
                                                                                                          .setVisibility(
                                                                                                                  View.VISIBLE);
                                                                                                  downloadsEmptyText
                                                                                                          .setText(
                                                                                                                  getString(
                                                                                                                          R.string.action_retelecharger_smartPhone_desc));
                                                                                                  contentLayout
                                                                                                          .setVisibility(
                                                                                                                  View.GONE);

                                                                                                  // In the completed state only the action button
                                                                                                  // stays visible, and it was disabled above; the
                                                                                                  // list, empty-state actions and selection controls
                                                                                                  // are all hidden.
                                                                                                  downloadButtonsPanel
                                                                                                          .setVisibility(
                                                                                                                  View.GONE);
                                                                                                  backButton.setVisibility(
                                                                                                          View.GONE);
                                                                                                  actionButton
                                                                                                          .setVisibility(
                                                                                                                  View.VISIBLE);
                                                                                                  cancelAllButton
                                                                                                          .setVisibility(
                                                                                                                  View.GONE);
                                                                                                  downloadDeselectView
                                                                                                          .setVisibility(
                                                                                                                  View.GONE);
                                                                                                  clearButton.setVisibility(
                                                                                                          View.GONE);

                                                                                                  // Unregistering an observer that is not registered
                                                                                                  // throws, so this is wrapped; sending code 12 again
                                                                                                  // after the observer was removed only prints the
                                                                                                  // exception.
                                                                                                  try {
                                                                                                      adapter.unregisterDataSetObserver(
                                                                                                              dataSetObserver);
                                                                                                  } catch (Exception e) {
                                                                                                      e.printStackTrace();
                                                                                                  }

                                                                                              } else {
                                                                                                  // s'il n y a plus
                                                                                                  // d'elements à
                                                                                                  // télécharger
                                                                                                  if (adapter
                                                                                                          .getCount() == 0) {
                                                                                                      // An empty adapter shows the no-articles text
                                                                                                      // whether or not the service is running; the buttons
                                                                                                      // below are changed only when it is not.
                                                                                                      downloadList
                                                                                                              .setVisibility(
                                                                                                                      View.GONE);
                                                                                                      downloadsEmptyText
                                                                                                              .setVisibility(
                                                                                                                      View.VISIBLE);
                                                                                                      downloadButtonsPanel
                                                                                                              .setVisibility(
                                                                                                                      View.GONE);
                                                                                                      downloadsEmptyText
                                                                                                              .setText(
                                                                                                                      getString(
                                                                                                                              R.string.action_no_articles));

                                                                                                      // While ServiceRetelecharger is running, the button
                                                                                                      // states are left as they were, so controls tied to
                                                                                                      // active downloads stay visible.
                                                                                                      if (!ServiceRetelecharger.isRunning) {
                                                                                                          if (actionButton != null) {
                                                                                                              actionButton
                                                                                                                      .setEnabled(
                                                                                                                              false);
                                                                                                          }

                                                                                                          backButton
                                                                                                                  .setVisibility(
                                                                                                                          View.GONE);
                                                                                                          actionButton
                                                                                                                  .setVisibility(
                                                                                                                          View.VISIBLE);
                                                                                                          cancelAllButton
                                                                                                                  .setVisibility(
                                                                                                                          View.GONE);
                                                                                                          downloadDeselectView
                                                                                                                  .setVisibility(
                                                                                                                          View.GONE);
                                                                                                          clearButton
                                                                                                                  .setVisibility(
                                                                                                                          View.GONE);

                                                                                                          // Same guard as above: a second removal of the
                                                                                                          // observer throws and is only printed.
                                                                                                          try {
                                                                                                              adapter.unregisterDataSetObserver(
                                                                                                                      dataSetObserver);
                                                                                                          } catch (Exception e) {
                                                                                                              e.printStackTrace();
                                                                                                          }
                                                                                                      }

                                                                                                  } else {
                                                                                                      // s'il reste des
                                                                                                      // elements à
                                                                                                      // télécharger
                                                                                                      if (adapter
                                                                                                              .getCount() != 0) {

                                                                                                          // on active le
                                                                                                          // boutton
                                                                                                          actionButton
                                                                                                                  .setEnabled(
                                                                                                                          true);

                                                                                                          // on met à
                                                                                                          // jour la liste
                                                                                                          downloadList
                                                                                                                  .setVisibility(
                                                                                                                          View.VISIBLE);
                                                                                                          // With items left, the list replaces the empty-state
                                                                                                          // text and the action button is enabled.
                                                                                                          downloadsEmptyText
                                                                                                                  .setVisibility(
                                                                                                                          View.GONE);

                                                                                                          // The back button being shown marks selection mode,
                                                                                                          // so selection, switched off at the top of this
                                                                                                          // runnable, is restored only in that mode.
                                                                                                          if (backButton
                                                                                                                  .isShown()) {
                                                                                                              adapter.selectionEnabled = true;
                                                                                                              adapter.notifyDataSetChanged();
                                                                                                          }
                                                                                                      }
                                                                                                  }

                                                                                              }

                                                                                              // These labels are set on every code 12 pass
                                                                                              // whatever branch ran, but they are skipped if
                                                                                              // anything above throws, since they share the same
                                                                                              // try.
                                                                                              clearButton.setText(
                                                                                                      getString(
                                                                                                              R.string.clr_sel_items));
                                                                                              cancelAllButton
                                                                                                      .setText(
                                                                                                              getString(
                                                                                                                      R.string.dl_gestion_annuler_tous_les_telechargements_smartPhone));

                                                                                          } catch (Exception e) {
                                                                                              // A missing view or adapter aborts the rest of this
                                                                                              // refresh; the error is only printed and the screen
                                                                                              // keeps whatever state was reached.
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
     * Returns the stored instance. When none is stored, an object is created with new and kept; an
     * existing instance is never replaced here.
     */
    public static MonEMCActivity getInstance() {
        if (MonEMCActivity.instance == null) {
            MonEMCActivity.instance = new MonEMCActivity();
        }
        return MonEMCActivity.instance;
    }

    /**
     * Slides a view in from the right: x moves from one parent width to 0. On a 720 px wide parent
     * it starts 720 px to the right and ends at its own position.
     */
    public static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        // 300 ms, the same as outToLeftAnimation, so a view entering and a view leaving finish
        // together.
        inFromRight.setDuration(300);
        // AccelerateInterpolator starts slowly and speeds up, so most of the travel happens near
        // the end.
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Slides a view out to the left: x moves from 0 to minus one parent width, so at the end it
     * sits just past the left edge.
     */
    public static Animation outToLeftAnimation() {

        // A new Animation is returned on each call because an Animation keeps its own running
        // state; two views sharing one instance would interfere with each other.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        outtoLeft.setDuration(300);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * These static accessors return the live field, not a copy, so changes made by a caller affect
     * the activity's list. Raw types are returned, so element types are unchecked at the call
     * site.
     */
    public static List getAccounts(MonEMCActivity obj) {
        return obj.accounts;
    }

    public static List getStatuses(MonEMCActivity obj) {
        // Returns the contracts field.
        return obj.contracts;
    }

    public static List getSubscriptions(MonEMCActivity obj) {
        return obj.subscriptions;
    }

    /**
     * Returns null until allArticles has been assigned; the other Article and Traite accessors
     * behave the same way.
     */
    public static ArrayList getArticles(MonEMCActivity obj) {
        return obj.allArticles;
    }

    public static ArrayList getDraftArticles(MonEMCActivity obj) {
        // Returns the articlesB field.
        return obj.articlesB;
    }

    public static ArrayList getRecentArticles(MonEMCActivity obj) {
        // Returns the articlesD field.
        return obj.articlesD;
    }

    public static ArrayList getArchivedArticles(MonEMCActivity obj) {
        return obj.archivedArticles;
    }

    /**
     * Stores the list into allTraites and returns the same argument, so the call can be used
     * inside an expression; passing null clears the field.
     */
    public static ArrayList setPendingTraites(MonEMCActivity obj, ArrayList allTraites) {
        obj.allTraites = allTraites;
        return allTraites;
    }

    public static ArrayList getTraites(MonEMCActivity obj) {
        // Reads traites, not allTraites; setPendingTraites does not change what this returns.
        return obj.traites;
    }

    public static ArrayList getErrorMessages(MonEMCActivity obj) {
        // Returns productCodes, which starts empty rather than null.
        return obj.productCodes;
    }

    public static ArrayList getPendingItems(MonEMCActivity obj) {
        // Returns articleList, which has no initializer and is null until assigned.
        return obj.articleList;
    }

    public static List getSharedItems() {
        // Returns the static list shared by all instances; it is null until assigned.
        return favoriteItems;
    }
}
