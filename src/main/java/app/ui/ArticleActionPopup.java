/*
 * Builds and places a pop-up window whose content depends on the caller: a three-entry font size
 * menu, a note editor, a logout and language menu, a help menu, a rating filter or rating bar, a
 * search filter over traite entries, and an article section list. The constructor picks a layout
 * by menu type, and inflateLayout keeps that layout's scroller group as container. Each content
 * method inflates one view, inserts it into container at childIndex and installs one
 * DismissCallback, which replaces the one before. A showAtAnchor variant then measures the content
 * and places the window next to the anchor button. runSearch queries a per-language Lucene index
 * and fills the result list that showSearchFilter looks up, so showSearchFilter has to run first.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.download.AnalyticsTracker;
import app.language.AppUtils;
import app.database.ArticleDao;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.database.PlanArticleDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.model.Category;
import app.model.Favorite;
import app.model.Item;
import app.model.Link;
import app.model.Score;
import app.model.lang.Language;
import app.search.SearchAnalyzer;
import app.support.LanguageManager;
import app.util.ScreenUtils;

import com.emc.R;
import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.LangugeActivity;
import com.emc.activity.NavigateurWebEMC;
import com.emc.activity.RechercherActivity;
import com.emc.activity.VideoActivity;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.WebViewSmart;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixFilter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * View pour afficher un popup a la pression d'un bouton
 */
public class ArticleActionPopup extends PopupBase implements PopupWindow.OnDismissListener {

  // ANIMATION STYLE
  public static final int ANIM_GROW_FROM_LEFT = 1;
  /**
   * Animation modes read by setAnimStyle through animationStyle; ANIM_AUTO, set by the
   * constructor, picks left, centre or right from where the anchor sits.
   */
  public static final int ANIM_GROW_FROM_RIGHT = 2;
  public static final int ANIM_GROW_FROM_CENTER = 3;
  public static final int ANIM_REFLECT = 4;
  public static final int ANIM_AUTO = 5;

  // MENU TYPE
  public static final int HORIZONTAL = 0;
  /**
   * Menu type values that the constructor maps to layouts; the constructor also accepts the bare
   * values 3 to 7, and any other value falls back to the plain popup layout.
   */
  public static final int VERTICAL = 1;
  public static final int PLAN = 2;

  /**
   * Position in container where the next content view is inserted; every content method except
   * showArticleSections increments it after inserting.
   */
  public int childIndex;
  /**
   * Value that addItems captures as the index passed to SelectionListener and to getItem; addItems
   * and the other content methods increment it once per call.
   */
  public int itemIndex;

  // default animation style
  public int animationStyle;
  /**
   * Root view of the inflated layout; it is measured by the show methods and set as the window
   * content.
   */
  public View popupView;
  /**
   * Single callback run from onDismiss; setDismissCallback replaces it, so only the most recent
   * content method's callback is kept.
   */
  public DismissCallback dismissCallback;
  /**
   * Parallel lists filled by runSearch with only the hits whose traite id passes hasNote; entry i
   * of each list describes the same hit.
   */
  public ArrayList<String> hitTitles;
  public ArrayList<String> hitAuthors;
  public ArrayList<String> hitTraiteLabels;
  public ArrayList<String> hitArticleIds;
  public ArrayList<String> hitTraiteIds;

  /**
   * Article and traite ids of every hit from the last runSearch, in score order and index-aligned
   * with the title lists built there.
   */
  public ArrayList<String> articleIds;
  public ArrayList<String> traiteIds;

  public SelectionListener selectionListener;
  public ViewGroup container;
  public Context context;
  public LayoutInflater inflater;
  public ImageView arrowUpImage;
  public ImageView arrowImage;
  public TextView domainFilterView;
  public TextView selectedIdView;
  public ListView resultList;
  public EditText searchInput;

  public CategoryExpandableAdapter2 groupAdapter;
  public TextTripleAdapter searchAdapter;
  public TraiteSelectAdapter resultAdapter;

  public FSDirectory indexDirectory;
  public ExpandableListView expandableList;
  public List<Traite> traites;
  public List<List<Category>> groupedConcepts;
  public List<Category> concepts;

  /**
   * Analyzer handed to the multi-field query parser in runSearch.
   */
  public SearchAnalyzer analyzer = new SearchAnalyzer();

  /**
   * When true, runSearch shows and wires clicks on the hit lists reduced by hasNote instead of all
   * hits.
   */
  public Boolean useFilteredResults = false;

  public List<MenuItem> items = new ArrayList<MenuItem>();
  public int menuType;
  /**
   * Set just before a menu entry calls dismiss so that onDismiss skips the callback; each show
   * method resets it to false.
   */
  public boolean suppressDismiss;
  /**
   * Measured content width cached on the first show; 0 means not yet measured. Later shows reuse
   * the cached value even if the content changed.
   */
  public int popupWidth = 0;

  /**
   * Picks the layout from menuType, sets automatic animation and registers this object as the
   * window's dismiss listener. The inflate must happen here because every later method reads
   * popupView or container.
   */
  public ArticleActionPopup(final Context context, int menuType) {
    super(context);
    this.context = context;
    this.menuType = menuType;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (this.menuType == HORIZONTAL) {
      inflateLayout(R.layout.popup_horizontal);
    } else if (this.menuType == VERTICAL) {
      inflateLayout(R.layout.popup_vertical);
    } else if (this.menuType == PLAN) {
      inflateLayout(R.layout.popup_vertical2);
    } else if (this.menuType == 3) {
      inflateLayout(R.layout.popup_vertical5);
    } else if (this.menuType == 4) {
      inflateLayout(R.layout.popup_vertical6);
    } else if (this.menuType == 5) {
      inflateLayout(R.layout.popup_vertical3);
    } else if (this.menuType == 6) {
      inflateLayout(R.layout.popup_simple);
    } else if (this.menuType == 7) {
      inflateLayout(R.layout.popup_simple2);
    } else {
      inflateLayout(R.layout.popup);
    }

    // Automatic animation lets setAnimStyle choose the grow direction from the anchor's horizontal
    // position.
    animationStyle = ANIM_AUTO;
    itemIndex = 0;

    mWindow.setOnDismissListener(this);
  }

  /**
   * ajouter un listener a un event de popup
   * 
   * @param listener ecouteur de popup
   */
  public void setDismissCallback(final DismissCallback listener) {
    // The listener is registered again so onDismiss runs even if the window's listener was changed
    // elsewhere; the callback field is then overwritten.
    mWindow.setOnDismissListener(this);
    dismissCallback = listener;
  }

  /**
   * charger le layout selon le template
   * 
   * @param layoutID un layout different
   */
  public void inflateLayout(final int layoutID) {

    // Inflated without a parent, so the layout parameters below are set by hand before measuring.
    popupView = inflater.inflate(layoutID, null); // popupview
    // All content methods add their views into this group; a layout without a scroller id would
    // leave container null.
    container = (ViewGroup) popupView.findViewById(R.id.scroller);
    arrowUpImage = (ImageView) popupView.findViewById(R.id.arrow_up);
    arrowImage = (ImageView) popupView.findViewById(R.id.arrow_down);
    ViewGroup.LayoutParams lp =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    popupView.setLayoutParams(lp);
    // contentView is kept in step with popupView so the inherited window code sees the same root.
    contentView = popupView;
    mWindow.setContentView(contentView);
  }

  /**
   * afficher le popup au dessus d'un bouton
   * 
   * @param button le bouton dessus le menu
   */
  public void showAtAnchorAdjusted(final View button) {

    // prepare comes from the base class and runs before measuring; suppressDismiss is cleared so a
    // dismissal after this show runs the callback.
    prepare();
    suppressDismiss = false;

    // anchorRect positionne le popup par rapport a un bouton
    final int[] location = new int[2];
    button.getLocationOnScreen(location);

    // Anchor bounds in screen coordinates, from the button's on-screen position plus its size.
    final Rect anchorRect =
        new Rect(location[0], location[1], location[0] + button.getWidth(), location[1]
            + button.getHeight());

    // proprietes du container de bouton
    popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Measuring with WRAP_CONTENT gives the natural size of the content; the width is cached, the
    // height is taken fresh on every show.
    final int rootHeight = popupView.getMeasuredHeight();
    if (popupWidth == 0) {
      popupWidth = popupView.getMeasuredWidth();
    }

    final int screenWidth = windowManager.getDefaultDisplay().getWidth();
    final int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // compter la position du menu par rapport a un bouton
    int xx = 0;

    // If the popup would pass the right screen edge it is aligned to the button's right edge and
    // clamped at 0. Example: screen 1080, anchor left 900, button 100, popup 300: 900 + 300 >
    // 1080, so x = 900 - (300 - 100) = 700.
    if ((anchorRect.left + popupWidth) > screenWidth) {
      xx = anchorRect.left - (popupWidth - button.getWidth());
      xx = (xx < 0) ? 0 : xx;

    } else {
      // A button wider than the popup centres the popup on it; otherwise the popup starts at the
      // button's left edge.
      xx =
          (button.getWidth() > popupWidth) ? (anchorRect.centerX() - (popupWidth / 2))
              : anchorRect.left;

    }
    // au dessus du bouton s'il y a plus de place en haut qu'en bas
    final int dyTop = anchorRect.top;
    final int dyBottom = anchorRect.bottom;
    int yy = 0;
    // yy first holds a flag: 1 when there is more room above the anchor than below. It then
    // becomes the y coordinate: top minus content height, 15 when the content is taller than the
    // space above, or the anchor bottom. Example: top 1500, bottom 1600, screen 1920, height 400
    // gives 1100.
    yy = (dyTop > (screenHeight - dyBottom)) ? 1 : 0;
    yy =
        (yy == 1) ? ((rootHeight > dyTop) ? 15 : (anchorRect.top - rootHeight))
            : anchorRect.bottom;

    // On phones whose density is exactly 2.0 or 3.0 the popup moves 40 pixels to the right; other
    // densities, such as 2.75, and tablets get no shift.
    if ((context.getResources().getDisplayMetrics().density == 2.0 || context.getResources()
        .getDisplayMetrics().density == 3.0) && !AppUtils.isTablet) {
      xx += 40;
    }

    // NO_GRAVITY makes xx and yy absolute screen coordinates.
    mWindow.showAtLocation(button, Gravity.NO_GRAVITY, xx, yy);

  }

  /**
   * afficher le popup au dessus d'un bouton
   * 
   * @param button le bouton dessus le menu
   */
  public void showAtAnchorOffset(final View button) {

    // Like showAtAnchorAdjusted, but it also sets the animation and places the popup centred on
    // the anchor's left position.
    prepare();
    suppressDismiss = false;

    // anchorRect positionne le popup par rapport a un bouton
    final int[] location = new int[2];
    button.getLocationOnScreen(location);

    final Rect anchorRect =
        new Rect(location[0], location[1], location[0] + button.getWidth(), location[1]
            + button.getHeight());

    // proprietes du container de bouton
    popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    final int rootHeight = popupView.getMeasuredHeight();
    if (popupWidth == 0) {
      popupWidth = popupView.getMeasuredWidth();
    }

    final int screenWidth = windowManager.getDefaultDisplay().getWidth();
    final int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // The popup counts as above the anchor when more screen lies above the button than below it;
    // setAnimStyle uses this to pick the top or bottom style.
    boolean onTop = (anchorRect.top > (screenHeight - anchorRect.bottom)) ? true : false;

    // compter la position du menu par rapport a un bouton (non utilisee pour l'affichage)
    int xx = 0;

    // Unlike the other show methods, this branch does not clamp x at 0.
    if ((anchorRect.left + popupWidth) > screenWidth) {
      xx = anchorRect.left - (popupWidth - button.getWidth());

    } else {
      // With a button not wider than the popup, x is the anchor centre minus the screen density in
      // pixels.
      xx =
          (button.getWidth() > popupWidth) ? (anchorRect.centerX() - (popupWidth / 2))
              : (int) (anchorRect.centerX() - context.getResources().getDisplayMetrics().density);

    }
    // au dessus du bouton s'il y a plus de place en haut qu'en bas
    final int dyTop = anchorRect.top;
    final int dyBottom = anchorRect.bottom;
    int yy = 0;
    yy = (dyTop > (screenHeight - dyBottom)) ? 1 : 0;
    yy =
        (yy == 1) ? ((rootHeight > dyTop) ? 15 : (anchorRect.top - rootHeight))
            : anchorRect.bottom;

    // The animation has to be set before showAtLocation so that it applies to this showing.
    setAnimStyle(screenWidth, anchorRect.centerX(), onTop);
    // The x position is the anchor's left edge minus half the popup width, so a 300-pixel popup on
    // a button at 500 starts at 350; y is moved down 15 pixels more.
    mWindow.showAtLocation(button, Gravity.NO_GRAVITY, location[0] - (popupWidth / 2),
        yy + 15);

  }

  /**
   * position du bouton menu selon le centre de l'ecran
   * 
   * @param screenWidth largeur de l'ecran
   * @param anchorCenter axe x de popup
   * @param onTop au dessus du bouton si valeur == true
   */
  public final void setAnimStyle(int screenWidth, int anchorCenter, boolean onTop) {
    // Horizontal position of the arrow's left edge when the arrow is centred on the anchor; it
    // reads the arrow image's measured width, so the arrow must have been measured.
    final int arrowPos = anchorCenter - arrowImage.getMeasuredWidth() / 2;

    // Values other than the five animation constants leave the window's current animation
    // unchanged.
    switch (animationStyle) {
      case ANIM_GROW_FROM_LEFT:
        mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_TOP_LEFT
            : R.style.PopupAnimation_DOWN_LEFT);
        break;

      case ANIM_GROW_FROM_RIGHT:
        mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_TOP_RIGHT
            : R.style.PopupAnimation_DOWN_RIGTH);
        break;

      case ANIM_GROW_FROM_CENTER:
        mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_top
            : R.style.PopupAnimation_down);
        break;

      case ANIM_REFLECT:
        mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_TOP_REFLECT
            : R.style.PopupAnimation_DOWN_REFLECT);
        break;

      case ANIM_AUTO:
        // The screen is split into quarters: arrow at or left of the first quarter grows from
        // left, strictly between one and three quarters grows from centre, anything else grows
        // from right. Example: width 1080 gives limits 270 and 810, so an arrow at 500 uses the
        // centre style.
        if (arrowPos <= (screenWidth / 4)) {
          mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_TOP_LEFT
              : R.style.PopupAnimation_DOWN_LEFT);
        } else {
          if ((arrowPos > (screenWidth / 4)) && arrowPos < (3 * (screenWidth / 4))) {
            mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_top
                : R.style.PopupAnimation_down);
          } else {
            mWindow.setAnimationStyle((onTop) ? R.style.PopupAnimation_TOP_RIGHT
                : R.style.PopupAnimation_DOWN_RIGTH);
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onDismiss() {
    // A null callback or a dismissal started by a menu entry (suppressDismiss true) skips the
    // callback.
    if (!suppressDismiss && dismissCallback != null) {
      dismissCallback.onDismiss();
    }
    // Auto update is re-enabled on every dismissal, whether or not the callback runs.
    AppUtils.enableAutoUpdate(context);
  }

  public MenuItem getItem(int pos) {
    // Throws IndexOutOfBoundsException for a position outside the items list.
    return items.get(pos);
  }

  public void setSelectionListener(final SelectionListener listener) {
    selectionListener = listener;
  }

  /**
   * Adds three entries that each show an icon and title, hiding the icon or text when it is null.
   * A click selects the entry when a selection listener is set, the entry's id equals its slot (1,
   * 2 or 3) and differs from AppUtils.fontSize. Selecting switches that slot's icon on, the others
   * off, and makes only the chosen slot unclickable. The popup is then dismissed unless the
   * captured item is marked selected.
   */
  public void addItems(MenuItem item1, MenuItem item2, MenuItem item3, final ImageButton button) {

    final String title1 = item1.title;
    final String title2 = item2.title;
    final String title3 = item3.title;
    final Drawable icon1 = item1.icon;
    final Drawable icon2 = item2.icon;
    final Drawable icon3 = item3.icon;

    // The shadow view of the inflated layout gets the background colour; the layout must contain
    // that id.
    View layout = popupView.findViewById(R.id.shadow);
    layout.setBackgroundColor(context.getResources().getColor(R.color.background));

    // Three items are added per call while itemIndex grows by one, so on the first call the
    // captured index 0 refers to item1.
    items.add(item1);
    items.add(item2);
    items.add(item3);

    View container1 = null, container2 = null, container3 = null;

    // Horizontal menus use the horizontal entry layout and every other menu type uses the vertical
    // one.
    if (menuType == HORIZONTAL) {
      container1 = inflater.inflate(R.layout.popup_item_horizontal, null);
      container2 = inflater.inflate(R.layout.popup_item_horizontal, null);
      container3 = inflater.inflate(R.layout.popup_item_horizontal, null);
    } else {
      container1 = inflater.inflate(R.layout.popup_item, null);
      container2 = inflater.inflate(R.layout.popup_item, null);
      container3 = inflater.inflate(R.layout.popup_item, null);
    }

    final View view1 = container1;
    final View view2 = container2;
    final View view3 = container3;

    final ImageView img1 = (ImageView) view1.findViewById(R.id.icon);
    final TextView text1 = (TextView) view1.findViewById(R.id.title);
    final ImageView img2 = (ImageView) view2.findViewById(R.id.icon);
    final TextView text2 = (TextView) view2.findViewById(R.id.title);
    final ImageView img3 = (ImageView) view3.findViewById(R.id.icon);
    final TextView text3 = (TextView) view3.findViewById(R.id.title);

    if (icon1 != null) {
      img1.setImageDrawable(icon1);
    } else {
      img1.setVisibility(View.GONE);
    }

    if (icon2 != null) {
      img2.setImageDrawable(icon2);
    } else {
      img2.setVisibility(View.GONE);
    }

    if (icon3 != null) {
      img3.setImageDrawable(icon3);
    } else {
      img3.setVisibility(View.GONE);
    }

    if (title1 != null) {
      text1.setText(title1);
    } else {
      text1.setVisibility(View.GONE);
    }

    if (title2 != null) {
      text2.setText(title2);
    } else {
      text2.setVisibility(View.GONE);
    }

    if (title3 != null) {
      text3.setText(title3);
    } else {
      text3.setVisibility(View.GONE);
    }

    // Captured by value, so each listener keeps the index in force when addItems ran, not later
    // values.
    final int index = itemIndex;
    final int id1 = item1.id;
    final int id2 = item2.id;
    final int id3 = item3.id;

    view1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The fontSize check makes clicking the current size do nothing but the dismiss check
        // below.
        if (selectionListener != null && AppUtils.fontSize != 1 && id1 == 1) {

          img1.setImageDrawable(context.getResources().getDrawable(R.drawable.a_menu_on));
          img2.setImageDrawable(context.getResources().getDrawable(R.drawable.a2_menu_off));
          img3.setImageDrawable(context.getResources().getDrawable(R.drawable.a3_menu_off));
          view1.setClickable(false);
          view2.setClickable(true);
          view3.setClickable(true);

          selectionListener.onItemSelected(ArticleActionPopup.this, index, id1);
        }

        // Dismissing sets suppressDismiss first, so the dismiss callback that resets the search
        // button icon does not run for a menu click.
        if (!getItem(index).selected) {
          suppressDismiss = true;
          dismiss();
        }
      }
    });

    view2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (selectionListener != null && AppUtils.fontSize != 2 && id2 == 2) {

          img1.setImageDrawable(context.getResources().getDrawable(R.drawable.a_menu_off));
          img2.setImageDrawable(context.getResources().getDrawable(R.drawable.a2_menu_on));
          img3.setImageDrawable(context.getResources().getDrawable(R.drawable.a3_menu_off));
          view1.setClickable(true);
          view2.setClickable(false);
          view3.setClickable(true);

          selectionListener.onItemSelected(ArticleActionPopup.this, index, id2);

        }

        if (!getItem(index).selected) {
          suppressDismiss = true;
          dismiss();
        }
      }
    });

    view3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (selectionListener != null && AppUtils.fontSize != 3 && id3 == 3) {

          img1.setImageDrawable(context.getResources().getDrawable(R.drawable.a_menu_off));
          img2.setImageDrawable(context.getResources().getDrawable(R.drawable.a2_menu_off));
          img3.setImageDrawable(context.getResources().getDrawable(R.drawable.a3_menu_on));
          view1.setClickable(true);
          view2.setClickable(true);
          view3.setClickable(false);

          selectionListener.onItemSelected(ArticleActionPopup.this, index, id3);

        }

        if (!getItem(index).selected) {
          suppressDismiss = true;
          dismiss();
        }
      }
    });

    // Clickability is reset here because the listeners change it after later clicks.
    view1.setClickable(true);
    view2.setClickable(true);
    view3.setClickable(true);

    // Inserting view3, view2 and view1 at the same index leaves them in order view1, view2, view3.
    container.addView(view3, childIndex);
    container.addView(view2, childIndex);
    container.addView(view1, childIndex);

    // A dismissal not started by an entry, such as a touch outside, puts the anchor button's
    // search icon back.
    setDismissCallback(new DismissCallback() {
      @Override
      public void onDismiss() {

        button.setBackgroundResource(R.drawable.search_ico);

      }
    });

    // Both counters advance once even though three views were inserted, so a later insert at
    // childIndex lands among these entries.
    itemIndex++;
    childIndex++;
  }

  /**
   * afficher le popup au dessus d'un bouton
   * 
   * @param button le bouton dessus le menu
   */
  public void showAtAnchorPlain(final View button) {

    // Same placement as showAtAnchorAdjusted without the density shift and without setting an
    // animation.
    prepare();
    suppressDismiss = false;

    // anchorRect positionne le popup par rapport a un bouton
    final int[] location = new int[2];
    button.getLocationOnScreen(location);

    final Rect anchorRect =
        new Rect(location[0], location[1], location[0] + button.getWidth(), location[1]
            + button.getHeight());

    // proprietes du container de bouton
    popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    final int rootHeight = popupView.getMeasuredHeight();
    if (popupWidth == 0) {
      popupWidth = popupView.getMeasuredWidth();
    }

    final int screenWidth = windowManager.getDefaultDisplay().getWidth();
    final int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // compter la position du menu par rapport a un bouton
    int xx = 0;

    if ((anchorRect.left + popupWidth) > screenWidth) {
      xx = anchorRect.left - (popupWidth - button.getWidth());
      xx = (xx < 0) ? 0 : xx;

    } else {
      xx =
          (button.getWidth() > popupWidth) ? (anchorRect.centerX() - (popupWidth / 2))
              : anchorRect.left;

    }
    // au dessus du bouton s'il y a plus de place en haut qu'en bas
    final int dyTop = anchorRect.top;
    final int dyBottom = anchorRect.bottom;
    int yy = 0;
    yy = (dyTop > (screenHeight - dyBottom)) ? 1 : 0;
    yy =
        (yy == 1) ? ((rootHeight > dyTop) ? 15 : (anchorRect.top - rootHeight))
            : anchorRect.bottom;

    mWindow.showAtLocation(button, Gravity.NO_GRAVITY, xx, yy);

  }

  /**
   * Shows an editor for the note of article id, preloaded with the stored note and the article
   * title. The close button and the dismiss callback both save: an empty text or a single space
   * deletes an existing note, other text replaces it, and a new note is inserted only when its
   * trimmed text is non-empty. The button icon shows whether a note remains.
   */
  public void showNoteEditor(final String id, final Activity activity,
      final ImageView button, final String nomProduit) {

    // check note
    NoteDao mDbNoteAdapter = new NoteDao(activity);
    // The stored note is read once here and captured by both listeners; they update this same
    // object when saving.
    mDbNoteAdapter.open();
    final Link note = mDbNoteAdapter.findByArticle(id);
    mDbNoteAdapter.close();

    // Local container is the editor view; this.container, used at the end, is the popup's
    // scroller.
    final View container = inflater.inflate(R.layout.popup_item_note, null);
    // The note icon is switched on while the editor is open; the save paths set it on or off
    // afterwards.
    button.setBackgroundResource(R.drawable.menu_note_on);

    Button btnFermer = (Button) container.findViewById(R.id.fermer_fiche);
    final EditText field = (EditText) container.findViewById(R.id.notesEditText);
    TextView title = (TextView) container.findViewById(2131296416);
    ScrollView noteLayout = (ScrollView) container.findViewById(R.id.noteLayout);
    // Touching the scroll area toggles the soft keyboard; returning false lets the touch reach the
    // scroll view.
    noteLayout.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return false;
      }
    });
    // The article is looked up only to show its title; findById returning null would fail at
    // setText.
    ArticleDao mDbArticleAdapter = new ArticleDao(activity);
    mDbArticleAdapter.open();
    Article currentArt = mDbArticleAdapter.findById(id);
    mDbArticleAdapter.close();
    title.setText(currentArt.titre);

    if (note != null) {
      field.setText(note.note);
      // Moves the cursor after the loaded text.
      field.setSelection(field.getText().length());
    }

    btnFermer.setOnClickListener(new android.view.View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The close button and the dismiss callback both run when the editor closes, because
        // dismiss() below fires the callback. For an existing note, this branch writes note.note
        // from the field, so the callback then sees equal text and writes nothing again.
        if (note != null) {
          // An unchanged text means no database write.
          if (note.note.equals(field.getText().toString())) {

          } else if (field.getText().toString().equals(" ")
              || field.getText().toString().equals("")) {
            // For an existing note, only an exactly empty text or a single space counts as
            // cleared; other whitespace-only text is stored.
            NoteDao mDbNoteAdapter = new NoteDao(activity);
            mDbNoteAdapter.open();
            mDbNoteAdapter.deleteByArticle(id);
            mDbNoteAdapter.close();
            button.setBackgroundResource(R.drawable.menu_note_off);

          } else {
            // The modification time is stored as epoch milliseconds in modified, and the row is
            // replaced by a delete followed by an insert.
            note.modified = "" + new Date().getTime();
            note.note = field.getText().toString();
            button.setBackgroundResource(R.drawable.menu_note_on);
            NoteDao mDbNoteAdapter = new NoteDao(activity);
            mDbNoteAdapter.open();
            mDbNoteAdapter.deleteByArticle(note.article);
            mDbNoteAdapter.insert(note);
            mDbNoteAdapter.close();

            // enregistrer dans analytics
            try {
              AnalyticsTracker.getInstance().logScreen(
                  "/3.4.6/" + nomProduit + "/" + id + "/article/ajout_note");
            } catch (Exception e) {
            }
          }
        } else {
          // A new note whose trimmed text is empty is not written; the icon is switched off.
          if (field.getText().toString().equals("") || field.getText().toString().equals(" ")
              || field.getText().toString().trim().length() <= 0) {
            button.setBackgroundResource(R.drawable.menu_note_off);
          } else {
            String contentsNote = field.getText().toString();
            String created = "" + new Date().getTime();
            String articleId = id;

            NoteDao mDbNoteAdapter = new NoteDao(activity);
            mDbNoteAdapter.open();
            // The table is read again before the raw insert so a note written since the editor
            // opened is not inserted twice.
            if (mDbNoteAdapter.findByArticle(id) == null) {
              ContentValues values = new ContentValues();
              values.put("created", "" + created);
              values.put("article", articleId);
              values.put("note", "" + contentsNote);
              values.put("modified", "");

              // New rows store creation time as epoch milliseconds and an empty modified value;
              // noteIsChanged flags the change for other screens.
              mDbNoteAdapter.db.insert("Notes", null, values);
              AppUtils.noteIsChanged = true;
            }
            mDbNoteAdapter.close();
            button.setBackgroundResource(R.drawable.menu_note_on);
          }
        }

        // The keyboard is hidden before dismiss, using the edit field's window token.
        InputMethodManager menager =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        menager.hideSoftInputFromWindow(field.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);

        // dismiss runs the callback below, since suppressDismiss is not set here.
        dismiss();

      }
    });

    container.setFocusable(true);

    // Runs for every dismissal, including touches outside the editor, so text typed and not closed
    // with the button is still saved by the same rules.
    setDismissCallback(new DismissCallback() {
      @Override
      public void onDismiss() {
        if (note != null) {
          if (note.note.equals(field.getText().toString())) {

          } else {

            // Keeps the cursor at the end of the text before it is read.
            field.setSelection(field.getText().length());
            if (field.getText().toString().equals(" ")
                || field.getText().toString().equals("")) {
              NoteDao mDbNoteAdapter = new NoteDao(activity);
              mDbNoteAdapter.open();
              mDbNoteAdapter.deleteByArticle(id);
              mDbNoteAdapter.close();
              button.setBackgroundResource(R.drawable.menu_note_off);

            } else {
              note.modified = "" + new Date().getTime();
              note.note = field.getText().toString();
              button.setBackgroundResource(R.drawable.menu_note_on);
              NoteDao mDbNoteAdapter = new NoteDao(activity);
              mDbNoteAdapter.open();
              mDbNoteAdapter.deleteByArticle(note.article);
              mDbNoteAdapter.insert(note);
              mDbNoteAdapter.close();

              // enregistrer dans analytics
              try {
                AnalyticsTracker.getInstance().logScreen(
                    "/3.4.6/" + nomProduit + "/" + id + "/article/ajout_note");
              } catch (Exception e) {
              }
            }
          }
        } else {
          if (field.getText().toString().equals("") || field.getText().toString().equals(" ")
              || field.getText().toString().trim().length() <= 0) {
            button.setBackgroundResource(R.drawable.menu_note_off);
          } else {
            String contentsNote = field.getText().toString();
            String created = "" + new Date().getTime();
            String articleId = id;

            NoteDao mDbNoteAdapter = new NoteDao(activity);
            mDbNoteAdapter.open();
            // Repeats the existence check, so when the close button has already inserted the note
            // this callback adds nothing.
            if (mDbNoteAdapter.findByArticle(id) == null) {
              ContentValues values = new ContentValues();
              values.put("created", "" + created);
              values.put("article", articleId);
              values.put("note", "" + contentsNote);
              values.put("modified", "");

              mDbNoteAdapter.db.insert("Notes", null, values);
              AppUtils.noteIsChanged = true;
            }
            mDbNoteAdapter.close();
            button.setBackgroundResource(R.drawable.menu_note_on);
          }

        }

        // Hides the keyboard after a dismissal that did not go through the close button.
        InputMethodManager menager =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        menager.hideSoftInputFromWindow(field.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }
    });

    // Inserted into the popup's scroller at childIndex; the counters advance as for every other
    // content method.
    this.container.addView(container, childIndex);
    itemIndex++;
    childIndex++;

  }

  /**
   * Shows the last connected user with logout and language buttons; the click handling is in
   * LogoutClickListener and HomeClickListener, and PopupIconResetListener handles the dismissal of
   * the popup for this button.
   */
  public void showTraiteMenu(final Class<?> classe, final Activity activity,
      final Article article, final Traite traite, final Handler handler,
      final ImageView button) {

    // The settings icon is set to off when the menu opens.
    button.setImageResource(R.drawable.bt_parametres_off);

    final View container = inflater.inflate(R.layout.popup_traite, null);
    TextView mTextViewNameUser = (TextView) container.findViewById(R.id.nom_membre);
    // The connection state is queried before the last user name is read and shown.
    AppUtils.getConnectedState(activity);
    final String lastUserConnexion = AppUtils.getLastUserConnexion(activity);
    mTextViewNameUser.setText(lastUserConnexion);
    final Button logout = (Button) container.findViewById(R.id.deconnexion);
    final Button changelang = (Button) container.findViewById(R.id.changelang);
    changelang.setText(activity.getString(R.string.menu_changelang));
    logout.setText(activity.getString(R.string.menu_logout));

    // The logout listener receives the popup, article, handler, traite and activity class it needs
    // to act.
    logout.setOnClickListener(new LogoutClickListener(this, activity, article, handler,
        traite, classe));

    changelang.setOnClickListener(new HomeClickListener(this, activity, classe, button));

    setDismissCallback(new PopupIconResetListener(this, button));

    container.setFocusable(true);

    this.container.addView(container, childIndex);
    itemIndex++;
    childIndex++;
  }

  /**
   * Help menu with demo, FAQ, help, legal and language entries; the anchor button stays selected
   * while the menu is open and every exit path clears it.
   */
  public void showHelpMenu(final Activity activity, final Handler handler,
      final ImageView button) {
    button.setSelected(true);
    final View container = inflater.inflate(R.layout.popup_help, null);
    final Button demo = (Button) container.findViewById(R.id.aide);
    final Button faq = (Button) container.findViewById(R.id.fag);
    final Button help = (Button) container.findViewById(R.id.help);
    final Button legal = (Button) container.findViewById(R.id.legal);
    final Button lang = (Button) container.findViewById(R.id.switchlang);

    // cacher la menu demo faq et mentions legal a l italien
    if (LanguageManager.getInstance().currentLanguage.equals(Language.ITALIEN.code)) {
      // In Italian the legal, FAQ and demo entries are hidden; in Spanish only legal and FAQ are
      // hidden; other languages show all five.
      legal.setVisibility(View.GONE);
      faq.setVisibility(View.GONE);
      demo.setVisibility(View.GONE);
    } else if (LanguageManager.getInstance().currentLanguage
        .equals(Language.ESPAGNOL.code)) {
      legal.setVisibility(View.GONE);
      faq.setVisibility(View.GONE);
    }

    // Opens the legal page from the app assets in the tablet browser activity or the phone web
    // view, chosen by AppUtils.isTablet; this entry does not dismiss the popup.
    legal.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        faq.setSelected(true);
        button.setSelected(false);
        // The flags start a new task and reuse an existing instance of the web activity on top of
        // the stack.
        if (AppUtils.isTablet) {
          Intent intentWeb =
              new Intent(activity, NavigateurWebEMC.class)
                  .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intentWeb.putExtra("URL", "file:///android_asset/mentionLegal/mentionsLegales_ipad.html");
          intentWeb.putExtra("URL2", "");
          activity.startActivity(intentWeb);
        } else {
          Intent intentWeb =
              new Intent(activity, WebViewSmart.class)
                  .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intentWeb.putExtra("URL",
              "file:///android_asset/mentionLegal/mentionsLegales_iphone.html");
          intentWeb.putExtra("URL2", "");
          activity.startActivity(intentWeb);
        }
      }
    });

    // Logs the demo screen, starts the tablet or phone video activity, then dismisses and clears
    // the button state.
    demo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AnalyticsTracker.getInstance().logScreen("/3.4.6" + "/demo");

        if (AppUtils.isTablet) {
          Intent i =
              new Intent(activity, VideoActivity.class)
                  .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(i);
        } else {
          Intent i =
              new Intent(activity, com.emc.smartphone.VideoActivity.class)
                  .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(i);
        }

        dismiss();
        button.setSelected(false);
      }
    });

    help.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The help entry only sends message 10 to the caller's handler; the handler decides what
        // it shows.
        handler.sendEmptyMessage(10);
        dismiss();
        button.setSelected(false);
        // logger acces au menu aide
        AnalyticsTracker.getInstance().logScreen("/3.4.6/" + "aide");
      }
    });

    // The FAQ page needs a connection: without one an alert with an OK button is shown; with one
    // the page opens in the browser activity chosen by screen size.
    faq.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        AnalyticsTracker.getInstance().logScreen("/3.4.6" + "/faq");

        if (AppUtils.checkInternetConnection(activity) == false) {
          final AlertDialog alert = new AlertDialog.Builder(activity).create();
          alert.setTitle(activity.getString(R.string.fag_no_internet));
          alert.setMessage(activity.getString(R.string.message_no_internet));
          alert.setButton(DialogInterface.BUTTON_POSITIVE,
              activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  alert.dismiss();
                }
              });
          alert.show();
        } else {
          Class<?> cls;
          // Here the activity is picked by extra-large screen size, not by AppUtils.isTablet as in
          // the legal entry.
          if (ScreenUtils.isXLargeScreen(activity)) {
            cls = NavigateurWebEMC.class;
          } else {
            cls = WebViewSmart.class;
          }
          Intent intentWeb = new Intent(activity, cls);
          intentWeb.putExtra("URL",
              "https://www.medical-library.example/faq/index.html?version=3.4.6");
          intentWeb.putExtra("URL2", "");
          activity.startActivity(intentWeb);
        }
        dismiss();
        button.setSelected(false);
      }
    });

    // Opens the language screen with from_params true.
    lang.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(ArticleActionPopup.this.activity, LangugeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_params", true);
        activity.startActivity(intent);
        dismiss();
        button.setSelected(false);
      }
    });

    container.setFocusable(true);

    // Clears the anchor button's selected state on any dismissal of this menu.
    setDismissCallback(new DismissCallback() {
      @Override
      public void onDismiss() {

        button.setSelected(false);
      }
    });

    // Inserted at childIndex, and both counters move on by one.
    this.container.addView(container, childIndex);
    itemIndex++;
    childIndex++;
  }

  /**
   * With rating false, shows a list that filters the favourites adapter by rating level and
   * updates the flag button in the activity. With rating true, shows a rating bar for article id
   * and stores the chosen rating in the favourites table. Either way the content view is inserted
   * into the popup at childIndex.
   */
  public void showFlagOrRating(final Activity activity, boolean rating,
      final ImageButton button, final String id, final FavoriteAdapter adapter,
      final String nomProduit, final String codeFicheProduit) {

    View container = null;

    if (!rating) {
      container = inflater.inflate(R.layout.popup_dialog, null);
      final ListView choices = (ListView) container.findViewById(R.id.choices);
      choices.setSelector(R.drawable.rating_level_background_color);
      // The flag button is looked up in the activity and kept in the static bt_flag, shared by
      // every popup instance.
      bt_flag = (RelativeLayout) activity.findViewById(R.id.reduire);
      bt_flag.setBackgroundResource(R.color.background);
      final TextView text = (TextView) bt_flag.findViewById(R.id.text);
      final ImageView imag = (ImageView) bt_flag.findViewById(R.id.ico);
      final RatingAdapter listAdapter = new RatingAdapter(activity);

      // filterId -1 means no filter is active; otherwise the list row is 5 - filterId, so filterId
      // 3 highlights row 2.
      if (adapter.filterId != -1)
      {
        listAdapter.selectedLevel = 5 - adapter.filterId;
        listAdapter.notifyDataSetChanged();
      }

      choices.setAdapter(listAdapter);

      choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

          // Row positions run opposite to levels: row 0 filters on "5" and row 5 on "0".
          // selectedLevel takes the row, which matches the 5 - filterId preselection above.
          adapter.getFilter().filter((5 - pos) + "");
          listAdapter.selectedLevel = pos;
          listAdapter.notifyDataSetChanged();

          // Rows 0 to 4 show a level icon on the flag button; row 5 hides the icon and shows the
          // button text instead.
          imag.setVisibility(View.VISIBLE);
          text.setVisibility(View.INVISIBLE);
          switch (pos) {

            case 0:
              imag.setImageResource(R.drawable.nonefavtypo);
              bt_flag.setBackgroundResource(R.color.background);
              break;

            case 1:
              imag.setImageResource(R.drawable.onestartypo);
              bt_flag.setBackgroundResource(R.color.background);
              break;

            case 2:
              imag.setImageResource(R.drawable.twostarrtypo);
              bt_flag.setBackgroundResource(R.color.background);
              break;

            case 3:
              imag.setImageResource(R.drawable.threestartypo);
              bt_flag.setBackgroundResource(R.color.background);
              break;

            case 4:
              imag.setImageResource(R.drawable.fourstartypo);
              bt_flag.setBackgroundResource(R.color.background);
              break;

            case 5:
              imag.setVisibility(View.INVISIBLE);
              text.setVisibility(View.VISIBLE);
              break;

            default:
              break;

          }

        }
      });

    } else {
      // Rating mode: the anchor button gets a fixed background resource, then the stored rating,
      // if any, is loaded into the bar.
      container = inflater.inflate(R.layout.popup_rating, null);
      final RatingBar rating_bar = (RatingBar) container.findViewById(R.id.ratingbar);
      button.setBackgroundResource(2131165707);

      final FavorisDao mDbFavorisAdapter = new FavorisDao(activity);
      mDbFavorisAdapter.open();
      final Item favoriteArticle = mDbFavorisAdapter.findByArticle(id);
      mDbFavorisAdapter.close();

      if (favoriteArticle != null) {
        rating_bar.setRating(favoriteArticle.rating);
      }

      rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
          // Only changes made by the user are handled; the setRating call below does not trigger a
          // save, because fromUser is false for it.
          if (arg2) {
            // The rating is truncated to a whole number, so 3.5 stars is stored and shown as 3.
            final int rating = (int) arg1;
            arg0.setRating(rating);
            // The favourites icon is switched on inside the try, after logging; an exception in
            // logging is printed and the save below still runs.
            try {
              AnalyticsTracker.getInstance().logScreen(
                  "/3.4.6" + "/" + nomProduit + "/" + codeFicheProduit + "/article"
                      + "/" + "ajout_favoris");
              button.setBackgroundResource(R.drawable.fav_on);
            } catch (Exception e) {
              e.printStackTrace();
            }

            // The row is looked up again on every change, because earlier changes may have
            // inserted or deleted it.
            mDbFavorisAdapter.open();
            Item favoriteArticle = mDbFavorisAdapter.findByArticle(id);
            mDbFavorisAdapter.close();

            if (favoriteArticle != null) {
              mDbFavorisAdapter.open();

              // On an existing favourite a non-zero rating updates its flag column and zero
              // deletes the row; only the update sets favorisIsChanged.
              if (rating != 0) {
                button.setBackgroundResource(R.drawable.fav_on);
                ContentValues values = new ContentValues();
                values.put("flag", Integer.valueOf(rating));
                mDbFavorisAdapter.db.update("Favoris", values, "article=?", new String[] {
                  String.valueOf(id)
                });
                AppUtils.favorisIsChanged = true;
              } else {
                button.setBackgroundResource(R.drawable.fav_off);
                mDbFavorisAdapter.deleteByArticle(id);
              }
              mDbFavorisAdapter.close();

            } else {

              // A new favourite row stores the article id, creation time in epoch milliseconds and
              // the rating as flag.
              String contents = id;
              String created = "" + new Date().getTime();
              mDbFavorisAdapter.open();
              ContentValues values = new ContentValues();
              values.put("created", "" + created);
              values.put("article", contents);
              values.put("flag", Integer.valueOf(rating));
              mDbFavorisAdapter.db.insert("Favoris", null, values);
              AppUtils.favorisIsChanged = true;
              mDbFavorisAdapter.close();

              button.setBackgroundResource(R.drawable.fav_on);

            }
          }
        }
      });

      // The icon reflects whether a favourite existed when the popup was built.
      if (favoriteArticle != null) {
        button.setBackgroundResource(R.drawable.fav_on);
      } else {
        button.setBackgroundResource(R.drawable.fav_off);
      }

      // On dismissal the table is read again so the icon shows the latest state after any rating
      // changes.
      setDismissCallback(new DismissCallback() {
        @Override
        public void onDismiss() {
          FavorisDao mDbFavorisAdapter = new FavorisDao(activity);
          mDbFavorisAdapter.open();
          Item favoriteArticle = mDbFavorisAdapter.findByArticle(id);
          mDbFavorisAdapter.close();

          if (favoriteArticle != null) {

            button.setBackgroundResource(R.drawable.fav_on);

          } else {

            button.setBackgroundResource(R.drawable.fav_off);
          }

        }
      });

      dismiss();
    }
    // Reached in both modes; container is never null here because each branch inflates a layout.
    container.setFocusable(true);

    this.container.addView(container, childIndex);
    itemIndex++;
    childIndex++;

  }

  /**
   * Shows every traite as a filter choice for the search screen; choosing one sets the filter
   * buttons, search hint and hidden id views, dismisses, and re-runs the search if the input is
   * not empty. It stores the activity's search input, result list and id views in fields, which
   * runSearch reads later.
   */
  public void showSearchFilter(final String filterType, final RechercherActivity activity,
      Query query) throws IOException {

    // The filter list view comes from this popup layout, while the buttons, input and id text
    // views belong to the activity.
    final View container = inflater.inflate(R.layout.popup_search_traite, null);

    final Button domainButton = (Button) activity.findViewById(R.id.buttonFilterTable);
    final Button traiteButton = (Button) activity.findViewById(R.id.buttonFilterDomaine);
    final EditText searchInput = (EditText) activity.findViewById(R.id.search_input);
    domainFilterView = (TextView) activity.findViewById(R.id.domaineIDValueSearch);
    selectedIdView = (TextView) activity.findViewById(R.id.traiteIDValueSearch);

    final Button removeFilterButton = (Button) container.findViewById(R.id.reset);
    // The field copy of the search input is what runSearch reads; the local copy is used by the
    // listeners here.
    this.searchInput = (EditText) activity.findViewById(R.id.search_input);
    resultList = (ListView) activity.findViewById(R.id.searchList);

    final ListView traiteListView = (ListView) container.findViewById(R.id.listTraites);

    // All traites are loaded once; the same list backs the adapter and the click lookups.
    final TraiteDao2 mDbTraitesAdapter = new TraiteDao2(activity);
    mDbTraitesAdapter.open();
    traites = mDbTraitesAdapter.findAll();
    mDbTraitesAdapter.close();
    resultAdapter = new TraiteSelectAdapter(activity, R.id.traitetitle, traites);
    traiteListView.setAdapter(resultAdapter);
    // arg2 is the clicked row and indexes traites directly.
    traiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapter, View view, int arg2, long arg3) {
        // In "domaine" mode the domain button shows the label, the id view is written and then
        // cleared; any other filterType keeps the traite id and clears the domain view.
        if (filterType.equals("domaine")) {
          domainButton.setText(traites.get(arg2).libelle);
          selectedIdView.setText(traites.get(arg2).id);
          traiteButton.setText(activity.getString(R.string.tools_search_filter_select));
          selectedIdView.setText("");
          // The three static position fields of CategoryExpandableAdapter2 are set to 999999 in
          // both branches and again after the search.
          CategoryExpandableAdapter2.posGroup = 999999;
          CategoryExpandableAdapter2.posChild = 999999;
          CategoryExpandableAdapter2.posGroupChild = 999999;

        } else {
          traiteButton.setText(traites.get(arg2).libelle);
          selectedIdView.setText(traites.get(arg2).id);
          domainButton.setText(activity.getString(R.string.tools_search_filter_alldomains));
          domainFilterView.setText("");
          CategoryExpandableAdapter2.posGroup = 999999;
          CategoryExpandableAdapter2.posChild = 999999;
          CategoryExpandableAdapter2.posGroupChild = 999999;
        }
        // The hint names the chosen traite, for example "<search_in text> Cardiology" for a traite
        // labelled Cardiology.
        searchInput.setHint(activity.getString(R.string.search_in) + " "
            + traites.get(arg2).libelle);
        // The popup is dismissed before searching, so the search runs after the filter choice is
        // visible on the buttons.
        dismiss();
        String domainFilter = selectedIdView.getText().toString();

        try {
          // An empty input skips the search; runSearch is always called with useDomaine false, so
          // it filters on idtraite.
          if (!searchInput.getText().toString().equals("")) {

            runSearch(activity, query, false);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        CategoryExpandableAdapter2.posGroup = 999999;
        CategoryExpandableAdapter2.posChild = 999999;
        CategoryExpandableAdapter2.posGroupChild = 999999;
        // The static row position is stored and the adapter set again so the list rebuilds its
        // rows with the new selection.
        TraiteSelectAdapter.pos = arg2;
        traiteListView.setAdapter(resultAdapter);

      }
    });

    // Clears the traite filter, re-runs a non-empty search without it, resets the static row
    // position to 999999 and rebuilds the list before dismissing.
    removeFilterButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        traiteButton.setText(activity.getString(R.string.tools_search_filter_select));
        selectedIdView.setText("");

        try {
          if (!searchInput.getText().toString().equals("")) {
            runSearch(activity, query, false);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        TraiteSelectAdapter.pos = 999999;
        traiteListView.setAdapter(resultAdapter);
        dismiss();
      }

    });

    container.setFocusable(true);
    container.setClickable(true);

    this.container.addView(container, childIndex);
    itemIndex++;
    childIndex++;

  }

  /**
   * afficher le popup au dessus d'un bouton
   * 
   * @param button le bouton dessus le menu
   */
  public void showAtAnchor(final View button) {

    // Same placement as showAtAnchorAdjusted, including the 40-pixel shift for phones of density
    // 2.0 or 3.0.
    prepare();
    suppressDismiss = false;

    // anchorRect positionne le popup par rapport a un bouton
    final int[] location = new int[2];
    button.getLocationOnScreen(location);

    final Rect anchorRect =
        new Rect(location[0], location[1], location[0] + button.getWidth(), location[1]
            + button.getHeight());

    // proprietes du container de bouton
    popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    final int rootHeight = popupView.getMeasuredHeight();
    if (popupWidth == 0) {
      popupWidth = popupView.getMeasuredWidth();
    }

    final int screenWidth = windowManager.getDefaultDisplay().getWidth();
    final int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // compter la position du menu par rapport a un bouton
    int xx = 0;

    if ((anchorRect.left + popupWidth) > screenWidth) {
      xx = anchorRect.left - (popupWidth - button.getWidth());
      xx = (xx < 0) ? 0 : xx;

    } else {
      xx =
          (button.getWidth() > popupWidth) ? (anchorRect.centerX() - (popupWidth / 2))
              : anchorRect.left;

    }
    // au dessus du bouton s'il y a plus de place en haut qu'en bas
    final int dyTop = anchorRect.top;
    final int dyBottom = anchorRect.bottom;
    int yy = 0;
    yy = (dyTop > (screenHeight - dyBottom)) ? 1 : 0;
    yy =
        (yy == 1) ? ((rootHeight > dyTop) ? 15 : (anchorRect.top - rootHeight))
            : anchorRect.bottom;

    if ((context.getResources().getDisplayMetrics().density == 2.0 || context.getResources()
        .getDisplayMetrics().density == 3.0) && !AppUtils.isTablet) {
      xx += 40;
    }

    mWindow.showAtLocation(button, Gravity.NO_GRAVITY, xx, yy);

  }

  /**
   * Searches the Lucene index for the text in searchInput, limited by a prefix filter on idtraite
   * or, with useDomaine, on iddomaine, taken from the id views. It collects up to 1000 hits, reads
   * their stored fields into parallel lists, and also copies the hits whose traite passes hasNote.
   * It then binds the result list and its click handler to one of the two sets. searchInput,
   * resultList and the id views must have been set by showSearchFilter.
   */
  public void runSearch(RechercherActivity activity, Query query, boolean useDomaine)
      throws IOException {
    // Each language has its own index directory under the app data directory, named with the
    // current language code as suffix.
    String INDEX_DIRECTORY = activity.getApplicationInfo().dataDir + "/indexProdEMC_"
        + LanguageManager.getInstance().currentLanguage;

    indexDirectory = FSDirectory.open(new File(INDEX_DIRECTORY));
    Filter filter;

    // This initial filter on iddomaine "32" is replaced in both branches below.
    PrefixFilter domainFilter = new PrefixFilter(new Term("iddomaine", "32"));
    String[] products = {
        "titre", "soustitre", "idtraite", "iddomaine"
    };

    // Matches in titre, idtraite and iddomaine weigh four times as much as matches in soustitre.
    Map<String, Float> boosts = new HashMap<String, Float>();
    boosts.put("titre", new Float(4));
    boosts.put("soustitre", new Float(1));
    boosts.put("idtraite", new Float(4));
    boosts.put("iddomaine", new Float(4));
    // The prefix comes from the text of the domain or traite id view, so only documents whose
    // field starts with that id pass.
    if (useDomaine) {
      String domainFilterID = domainFilterView.getText().toString();
      domainFilter = new PrefixFilter(new Term("iddomaine", domainFilterID));
      domainFilterID = domainFilterView.getText().toString();
    } else {
      String domainFilterID = selectedIdView.getText().toString();
      domainFilter = new PrefixFilter(new Term("idtraite", domainFilterID));
      domainFilterID = selectedIdView.getText().toString();
    }

    filter = domainFilter;

    QueryParser parser = null;
    // The parser searches all four fields at once with the boosts above.
    parser = new MultiFieldQueryParser(Version.LUCENE_35, products, analyzer, boosts);
    try {
      String search = searchInput.getText().toString();
      // An empty input is parsed as a fixed literal string instead; if parsing fails, query keeps
      // the value passed in by the caller.
      if (search.equals("")) {
        query = parser.parse("KLA78SU.%£");
      } else {
        query = parser.parse(search);
      }

    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Open failures are only printed; reader then stays null and the searcher below is built with
    // it.
    IndexReader reader = null;
    try {
      reader = IndexReader.open(indexDirectory);
    } catch (CorruptIndexException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    IndexSearcher searcher = new IndexSearcher(reader);
    int hitsPerPage = 1000;
    // The collector keeps the 1000 best-scored hits; true tells it that documents are scored in
    // order.
    TopScoreDocCollector collector = TopScoreDocCollector.create(hitsPerPage, true);
    try {
      searcher.search(query, filter, collector);
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    // Hits are in descending score order, and the lists below keep that order.
    ScoreDoc[] hits = collector.topDocs().scoreDocs;
    final ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> authors = new ArrayList<String>();
    final ArrayList<String> traiteLabels = new ArrayList<String>();

    articleIds = new ArrayList<String>();
    traiteIds = new ArrayList<String>();

    hitTitles = new ArrayList<String>();
    hitAuthors = new ArrayList<String>();
    hitTraiteLabels = new ArrayList<String>();

    hitArticleIds = new ArrayList<String>();
    hitTraiteIds = new ArrayList<String>();
    Document currentDoc;

    // Each hit adds one entry to the five full lists; hasNote opens a database lookup per hit, so
    // a large result set means up to 1000 lookups.
    for (int x = 0; x < hits.length; x++) {

      int docId = hits[x].doc;
      try {
        currentDoc = searcher.doc(docId);
        titles.add(currentDoc.get("titre"));
        authors.add(currentDoc.get("articleAuteur"));
        traiteLabels.add(currentDoc.get("libelleTraite"));

        articleIds.add(currentDoc.get("idarticle"));
        traiteIds.add(currentDoc.get("idtraite"));

        // traiteIds.get(x) is the id just added for this hit while every earlier hit was read
        // without error.
        boolean traiteInsertedInFavori = hasNote(traiteIds.get(x));
        if (traiteInsertedInFavori) {
          hitTitles.add(titles.get(x));
          hitAuthors.add(authors.get(x));
          hitTraiteLabels.add(traiteLabels.get(x));

          hitArticleIds.add(articleIds.get(x));
          hitTraiteIds.add(traiteIds.get(x));
        }

      } catch (CorruptIndexException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Searcher, reader and directory are closed before the adapters are built, since only plain
    // strings are kept.
    searcher.close();
    reader.close();
    indexDirectory.close();

    // useFilteredResults decides whether the list shows only the hasNote subset or every hit.
    if (useFilteredResults) {
      searchAdapter =
          new TextTripleAdapter(activity, R.layout.search_result_item, hitTitles,
              hitAuthors, hitTraiteLabels);

    } else {
      searchAdapter =
          new TextTripleAdapter(activity, R.layout.search_result_item, titles, authors,
              traiteLabels);
    }
    searchAdapter.notifyDataSetChanged();
    resultList.setAdapter(searchAdapter);

    // The click handler uses the same lists as the adapter, so a row position indexes the entry
    // that row shows.
    final ArrayList<String> clickTitles = useFilteredResults ? hitTitles : titles;
    final ArrayList<String> clickTraiteLabels =
        useFilteredResults ? hitTraiteLabels : traiteLabels;
    final ArrayList<String> clickArticleIds = useFilteredResults ? hitArticleIds : articleIds;
    final ArrayList<String> clickTraiteIds = useFilteredResults ? hitTraiteIds : traiteIds;

    // Clic sur item --> lancer FicheTraiteActivity
    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(final AdapterView<?> parent, final View view,
          final int position, final long id) {
        String labelTraite = "";
        // When position is below the list size the id is read directly; otherwise the traite is
        // looked up by label and the article by title.
        if (clickTraiteIds.size() < position) {

          TraiteDao2 mDbTraiteAdapter = new TraiteDao2(activity);
          mDbTraiteAdapter.open();
          Traite t = mDbTraiteAdapter.findByLibelle(clickTraiteLabels.get(position));
          mDbTraiteAdapter.close();

          if (t != null) {
            labelTraite = t.id;
          }
        } else {
          labelTraite = clickTraiteIds.get(position);
        }

        String articleId = "";
        if (clickArticleIds.size() < position) {

          ArticleDao mDbArticleAdapter = new ArticleDao(activity);
          mDbArticleAdapter.open();
          Article a =
              mDbArticleAdapter.readFirst(mDbArticleAdapter.database.query("Article", new String[] {
                  "id_Article", "codeProduit", "titre", "sousTitre", "codeFascicule", "annee",
                  "auteurs", "resumeHTML", "indexedResume", "hasIcono", "hasVideo",
                  "hasComplement", "idChapitre", "hasArchived", "position"
              }, "titre LIKE  ? ", new String[] {
                clickTitles.get(position)
              }, null, null, null));
          mDbArticleAdapter.close();

          if (a != null) {
            articleId = a.id;
          }
        } else {
          articleId = clickArticleIds.get(position);
        }

        // The detail screen opens only when both ids were found; otherwise the click does nothing.
        if (!articleId.equals("") && !labelTraite.equals("")) {

          // The extras tell FicheTraiteActivity the traite id, the article id, the article screen
          // to show and the search screen as the previous one.
          Intent intent =
              new Intent(activity.getApplicationContext(), FicheTraiteActivity.class);
          intent.putExtra("label", "" + labelTraite);
          intent.putExtra("ecran", "fichearticle");
          intent.putExtra("precedant", "RechercherActivity");
          intent.putExtra("idArticle", articleId);

          activity.startActivity(intent);
        }

      };
    });

  }

  /**
   * Shows the article's plan sections as a list, with roots followed by their direct children;
   * clicking a row scrolls the web view to that section through a JavaScript call and dismisses.
   * The chapter button is on while open and switched off on click or dismissal.
   */
  public void showArticleSections(final Article article, final Context context,
      final WebView webView, final ImageButton button) {

    // The chapter icon is switched on while the plan rows are read.
    final PlanArticleDao mDbPlanAdapter = new PlanArticleDao(context);
    mDbPlanAdapter.open();
    button.setBackgroundResource(R.drawable.bt_chapitre_on);
    final List<Score> Scores = mDbPlanAdapter.findByArticle(article.id);
    mDbPlanAdapter.close();

    final List<Score> rootCodeScores = new ArrayList<Score>();
    final List<Score> orderedRootCodeScores = new ArrayList<Score>();

    // Sections with idPlanParent 0 are roots. Each root is followed by the entries whose
    // idPlanParent equals its idPlan. For example, roots of idPlan 1 and 2 give [root1, children
    // with idPlanParent 1, root2, children with idPlanParent 2]. Entries whose idPlanParent
    // matches no root idPlan are left out.
    for (int i = 0; i < Scores.size(); i++) {
      if (Scores.get(i).idPlanParent == 0) {
        final Score s = Scores.get(i);
        rootCodeScores.add(s);

      }

    }

    // codes is the same list as Scores; the outer loop walks roots in their stored order.
    List<Score> codes = Scores;
    // ordonner les scores
    for (int r = 0; r < rootCodeScores.size(); r++) {
      orderedRootCodeScores.add(rootCodeScores.get(r));

      for (int i = 0; i < codes.size(); i++) {
        // Entries of a root keep their order in Scores; grandchildren are not listed, because
        // their idPlanParent is a child's idPlan, not a root's.
        if (rootCodeScores.get(r).idPlan == codes.get(i).idPlanParent && codes.get(i).idPlanParent != 0) {
          orderedRootCodeScores.add(codes.get(i));
        }
      }

    }
    final List<Score> orderedList = orderedRootCodeScores;
    final View container = inflater.inflate(R.layout.popup_summary, null);
    ListView list = (ListView) container.findViewById(2131296906);
    // The adapter shows orderedList, so a clicked row position indexes that same list.
    FontListAdapter f = new FontListAdapter(context, R.layout.summary_item, orderedList);
    list.setAdapter(f);

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(final AdapterView<?> parent, final View view,
          final int position, final long id) {
        // The first character of codeLien is dropped before the page function is called, so a
        // codeLien of "#s12" runs goToByScroll('s12').
        webView.loadUrl("javascript:goToByScroll('"
            + orderedList.get(position).codeLien.substring(1) + "')");
        button.setBackgroundResource(R.drawable.bt_chapitre_off);
        dismiss();
      }
    });

    container.setFocusable(true);

    // Appended at the end of the scroller, not at childIndex, and neither counter is advanced.
    this.container.addView(container);
    setDismissCallback(new DismissCallback() {
      @Override
      public void onDismiss() {

        button.setBackgroundResource(R.drawable.bt_chapitre_off);

      }
    });

  }

  /**
   * Returns true when TraiteDao finds a record for traiteId and false when it finds none; each
   * call opens and closes the database.
   */
  public Boolean hasNote(String traiteId) {
    Boolean retour = false;
    TraiteDao mDbTraiteNoteAdapter;
    mDbTraiteNoteAdapter = new TraiteDao(context);
    mDbTraiteNoteAdapter.open();
    Favorite noteTraite = mDbTraiteNoteAdapter.findByTraite(traiteId);
    mDbTraiteNoteAdapter.close();

    if (noteTraite == null) {
      retour = false;
    } else
      retour = true;

    return retour;

  }

  /**
   * Flag button in the host activity, set by showFlagOrRating and shared by all instances because
   * it is static.
   */
  public static RelativeLayout bt_flag;

  /**
   * interface de listener de fermeture de popup
   */
  public static interface DismissCallback {
    /**
     * Runs when the window closes by any means other than a menu entry that set suppressDismiss
     * first.
     */
    public void onDismiss();
  }

  /**
   * interface de listener du menu
   */
  public static interface SelectionListener {
    /**
     * Receives the popup, the index captured by addItems and the id of the chosen entry (1, 2 or
     * 3).
     */
    public void onItemSelected(ArticleActionPopup source, int pos, int id);
  }
}
