/*
 * Shows one treatise on a phone: a chapter summary, an article reader in a WebView, a list of the
 * latest updates, an archive list, and a whole-treatise download driven by DownloadServiceTraite.
 * onCreate sets the language and layout, builds the billing helper when needed, then calls
 * initViews, which loads the treatise named by the "label" extra, works out the subscription state
 * and wires every listener. Navigation runs through the ViewFlipper children: 0 is the summary, 1
 * the latest updates, 2 an article and 3 the archives. State is shared through statics in
 * AppUtils, ShowFicheArticle and DownloadServiceTraite, so onResume and onPause register and
 * unregister receivers, and onDestroy clears those statics. Links inside article HTML are
 * rewritten with an "emc:" prefix so ArticleWebViewClient can route them, and page scripts call
 * back into JSInterface to open reference popups.
 */
package com.emc.smartphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.vendor.billing.util.BillingHelper;
import app.vendor.billing.util.BillingResult;
import app.vendor.billing.util.InAppPurchase;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.download.TraiteDownloader;
import app.adapter.ExpandableArticleAdapter;
import app.database.ArticleDao;
import app.database.ChapitreDao;
import app.database.DownloadDao;
import app.database.FavorisDao;
import app.database.MajArticlesDao;
import app.database.MajDao;
import app.database.NoteDao;
import app.database.PromoDao;
import app.database.PurchaseDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.language.UpdateChecker;
import ui.ArticleLoader;
import ui.FicheTraiteHListener;
import ui.FicheTraiteZListener;
import app.model.AppConfig;
import app.model.Article2;
import app.model.Bookmark;
import app.model.CategoryItem;
import app.model.Entry;
import app.model.Favorite;
import app.model.Item;
import app.model.Link;
import app.model.NameValue;
import app.support.ArticleBanner;
import app.support.AuthHelper;
import app.support.FragmentNavigator;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ArticleActionPopup;
import app.ui.ArticleAdapter;
import app.ui.AuthorArticleAdapter;
import app.ui.MenuItem;
import app.core.ui.RomanNumerals;
import app.update.ConnexionCheck;
import app.update.TraiteArchiveLoader;
import app.update.UpdateManager;
import app.push.PushManager;

import com.emc.activity.AppData;
import com.emc.activity.DownloadServiceTraite;
import com.emc.activity.EMCTabletActivity;
import com.emc.activity.FicheTraiteActivity;
import com.emc.adapter.AnimationLayout;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.util.PDFViewerActivity;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;
import com.melvirex.activity.PushFragmentActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FicheTraiteSmart extends PushFragmentActivity implements AnimationLayout.SidebarListener {

	public static boolean lockedPortrait = true;
	/**
	 * Shared with the static purchase listener and onActivityResult. onCreate builds it only when
	 * AppUtils.packageOutreMer is not "com.emc.activity", and onDestroy disposes it and sets it to
	 * null.
	 */
	public static BillingHelper billingHelper;
	/**
	 * Progress dialog shown while a purchased article downloads. It is static because the static
	 * purchase listener creates it and its Handler dismisses it.
	 */
	public static ProgressDialog progressDialog4;
	/**
	 * The most recently created instance, set in onCreate. The purchase listener uses it as its
	 * context when ShowFicheArticle has no host activity.
	 */
	public static Activity activity;
	/**
	 * Computed in initViews from the TraiteDao record for the current treatise. It is static, so
	 * it keeps the value of the last treatise opened until initViews runs again.
	 */
	public static boolean isMonTraiteActive;
	public static boolean articleSelected;
	/**
	 * Recomputed only when isMonTraiteActive is false. Otherwise it keeps its earlier value, which
	 * the download button then ignores because an active treatise is checked first.
	 */
	public static boolean isMonPromosActive;
	/**
	 * Set to true just before another activity is launched from an article link, the e-mail
	 * chooser or the figure viewer. The next onResume then skips the auto-update, reconnection and
	 * MobPlus steps, and clears the flag at its end.
	 */
	public static boolean otherIntentLunched;
	/**
	 * True while the reference popup built by JSInterface counts as open. Only the popup's OK
	 * button sets it back to false.
	 */
	public static boolean refAfficher;
	/**
	 * HTML fragment shown in the reference popup. doEchoTest cuts it from the echoed element, and
	 * the popup's OK button empties it.
	 */
	public static String valueOfHtml = "";

	// Called when an in-app purchase is complete: the purchase is saved and the article downloaded
	public static BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, InAppPurchase purchase) {
			// On failure, the async flag is ended both before and after refreshInventory, the same
			// sequence used at the end of the success path, so the helper is left free for the
			// next operation.
			if (!result.isSuccess()) {
				AppUtils.complain("Error purchasing: " + result);
				billingHelper.flagEndAsync();
				billingHelper.refreshInventory();
				billingHelper.flagEndAsync();
				return;
			}
			// A payload that fails the authenticity check ends the async operation without
			// refreshing inventory, and nothing is stored.
			if (!AppUtils.verifyDeveloperPayload(purchase)) {
				AppUtils.complain("Error purchasing. Authenticity verification failed.");
				billingHelper.flagEndAsync();
				return;
			}

			// Only response 0 records the purchase and starts the article download. Any other
			// successful response just ends with the inventory refresh below.
			if (result.response == 0) {
				// The dialog, the database and the UpdateManager all use this one context:
				// ShowFicheArticle's host activity when one is set, otherwise the last created
				// FicheTraiteSmart.
				Activity contextecourante;
				if (ShowFicheArticle.getInstance().hostActivity != null)
					contextecourante = ShowFicheArticle.getInstance().hostActivity;
				else
					contextecourante = FicheTraiteSmart.activity;

				// Indeterminate and not cancelable, so it stays on screen until the finDownload
				// handler receives message 111.
				progressDialog4 = ProgressDialog.show(contextecourante, null, null, true, false);
				progressDialog4.setContentView(R.layout.progress_layout_white);

				PurchaseDao m = new PurchaseDao(contextecourante);
				m.open();

				// One millisecond timestamp string fills both the "created" column and the input
				// of generateHashKey, so the stored hash and creation time always come from the
				// same instant.
				String time = "" + new Date().getTime();
				String encryption = PurchaseDao.generateHashKey(AppUtils.articleIDInapp, time);

				String articleId = AppUtils.articleIDInapp;
				String created = time;
				String hashKey = encryption;
				String signature = purchase.signature;
				String payload = purchase.payload;

				// A purchase row is inserted only when none exists yet for this article and the
				// article id is neither null nor empty. A repeated purchase callback therefore
				// adds no duplicate row, and achatsIsChanged is raised only when a row is actually
				// written.
				if (m.findByArticle(articleId) == null) {
					ContentValues values = new ContentValues();
					values.put("article", articleId);
					values.put("created", created);
					values.put("hashKey", hashKey);
					values.put("signature", signature);
					values.put("payload", payload);
					if ((articleId != null) && (!articleId.equals(""))) {
						m.db.insert("MesAchats", null, values);
						AppUtils.achatsIsChanged = true;
					}
				}
				m.close();

				AlertDialog alerte = new AlertDialog.Builder(contextecourante).create();

				// Built with the default constructor, so it is tied to the looper of the thread
				// that runs this callback. Only message code 111 has an effect, and it closes
				// progressDialog4.
				Handler finDownload = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 111) {
							if (progressDialog4 != null)
								progressDialog4.dismiss();
						}
					}
				};
				// The article, treatise, payload and signature come from the AppUtils in-app
				// statics. onDestroy sets those statics to null, so this call depends on them
				// still being set when the callback arrives.
				UpdateManager updateManager2 = new UpdateManager(contextecourante, alerte);
				updateManager2.handler = finDownload;
				updateManager2.startUpdateCheck(AppUtils.articleInapp, (ProgressBar) contextecourante.findViewById(R.id.progressNouveauxAchats),
						contextecourante, AppUtils.traiteInapp, payload, signature);
			}

			// Runs after every successful result, including a non-zero response, leaving the
			// helper unlocked with a refreshed inventory.
			billingHelper.flagEndAsync();
			billingHelper.refreshInventory();
			billingHelper.flagEndAsync();
		}
	};

	public TextView numberText;
	public TextView totalText;
	public TextView labelText;
	public EditText searchFieldTop;
	public AlertDialog messageDialog;
	public EditText searchFieldBottom;
	public AnimationLayout animationLayout;
	public EditText filterEditText;
	public Button clearTopButton;
	public String traiteId;
	public Button clearFilterButton;
	public int articlePosition;
	public Button clearBottomButton;
	public int selectedIndex;
	public TextView titleText;
	public Article currentArticle;
	public AutoUpdatePopup referencePopup;
	public WebView webView;
	public AutoUpdatePopup archivePopup;
	public Display display;
	/**
	 * Display width in pixels, read once in initViews.
	 */
	public int width;
	/**
	 * Width of the drawer panel: the display width minus one fifth. For a 1080-pixel display, 1080
	 * - 216 gives 864.
	 */
	public int x;
	public AutoUpdatePopup progressPopup;
	public TraiteArchiveLoader archiveDownloader;
	public View drawerPanel;
	public View touchArea;
	public ExpandableListView maxList;
	public ExpandableArticleAdapter maxAdapter;
	public List<List<CategoryItem>> listDataChild;
	public List<CategoryItem> listDataHeader;
	public List<Integer> listDataHeader_nb;
	public List<List<Integer>> listDataChild_nb;
	public List<Article> articles;
	public List<Article> chapterArticles;
	public View toolbarTop;
	public View toolbarBottom;
	public Traite currentTraite;
	public Button backHomeButton;
	public ImageView homeIcon;
	public Button summaryButton;
	public View fullscreenBar;
	public View toolbarSide;
	public Button closeButton;
	public ImageView closeIcon;
	public TextView titleLabel;
	public ListView menuList;
	public ListView resultList;
	public Button downloadButton;
	public Button tocButton;
	public MenuItem fontSmallOption;
	public ImageView toggleIcon;
	public MenuItem fontMediumOption;
	public Button closeSidebarButton;
	public MenuItem fontLargeOption;
	public Button closePanelButton;
	public ViewFlipper viewFlipper;
	public ProgressBar downloadProgress;
	/**
	 * Created with the activity on the main thread. It runs progressReceiver callbacks (it is
	 * passed to registerReceiver) and the Runnables posted by messageHandler.
	 */
	public final Handler uiHandler = new Handler();
	/**
	 * Last vertical scroll of the article WebView, recorded on each move. After a rotation it is
	 * scaled by a fixed factor and passed to window.scroll to restore the reading position.
	 */
	public int scrollPosition = 0;
	public boolean isPaused = false;
	/**
	 * True while the archive list is the current section. The close icon uses it to go back to
	 * child 3 instead of the summary or the update list.
	 */
	public boolean showingArchive = false;
	/**
	 * True once an article was opened from the summary or chosen from the menu's summary entry.
	 * The close icon then goes back to the summary rather than to the update list.
	 */
	public boolean articleOpened = false;
	/**
	 * True when the "ecran" extra is "fichearticle". With articleOpened, it makes the close icon
	 * jump to the summary instead of stepping back one child.
	 */
	public boolean fromArticleIntent = false;
	/**
	 * True after tocButton hid the toolbars. The scroll handler reapplies whichever state it
	 * records, and a portrait rotation clicks tocButton again when it is set.
	 */
	public boolean panelVisible = false;
	/**
	 * Tracks the state set by toggleFullscreen: true after it opened the sidebar and locked
	 * portrait, false after it hid the sidebar and released the orientation.
	 */
	public boolean fullscreen = false;
	/**
	 * Keeps onPause from unregistering progressReceiver when the registration in onResume failed
	 * or was already undone.
	 */
	public boolean receiverRegistered = false;
	/**
	 * Built at most once per activity: menu entry 3 and refreshArchived only create it while it is
	 * null. Its filtered displayedArticles list is what the item clicks index into.
	 */
	public ArticleAdapter archiveAdapter = null;
	public boolean fromSearch = false;
	public boolean fromMonEmc = false;
	public boolean isArticleBookmarked = false;
	/**
	 * Keeps menu entry 3 from showing archivePopup a second time while an archive download popup
	 * is already up. Only that popup's cancel button clears it.
	 */
	public boolean downloadPopupShown = false;
	/**
	 * Highest scroll offset seen by the scroll handler. applyToolbarVisibility and configuration
	 * changes reset it to 0.
	 */
	public int maxScrollY = 0;
	/**
	 * True while the fullscreen bar is shown. Scrolling then leaves the toolbars as they are.
	 */
	public boolean fullscreenActive = false;
	/**
	 * State of the affiliations toggle in the article page: 0 means the next "#" link hides the
	 * first 'affiliations' element and shows the second with the content, 1 means it does the
	 * reverse.
	 */
	public int affiliationsState = 0;
	/**
	 * Intent of the last treatise download started from this screen. The cancel buttons stop
	 * exactly this intent, or the service class when no download was started here.
	 */
	public Intent downloadIntent = null;

	/**
	 * Passed to TraiteArchiveLoader, which posts codes to it. Code 1 shows messageDialog, and code
	 * 13 resets the title to the treatise name and returns to the summary. It is created with the
	 * activity on the main thread, so case 13 may touch views directly.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
				break;
			case 1:
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (messageDialog != null) {
							messageDialog.show();
						}
					}
				});
				break;
			case 2:
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
				break;
			case 13:
				titleLabel.setText(currentTraite.libelle);
				viewFlipper.setDisplayedChild(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the download service's progress broadcasts on uiHandler's thread. The "label" extra
	 * "finish", "noMemory" or "error" ends the download, and any other label is a progress step
	 * that also carries "progress" and "number".
	 */
	public final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("es.tempos21.sync.client.ProgressReceiver")) {
				String s = intent.getStringExtra("label");
				// The "label" extra must be present: equals is called on it directly.
				if (s.equals("finish")) {

					// On finish the button goes back to its normal text, the progress popup
					// closes, and messageDialog is reused to say the treatise is now available
					// offline.
					downloadButton.setText(getString(R.string.downloadButton));
					progressPopup.dismiss();

					messageDialog.setTitle(null);
					messageDialog.setMessage(getApplicationContext().getString(R.string.alertMessageOffline));
					messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							messageDialog.dismiss();
						}
					});
					messageDialog.show();
				} else if (intent.getStringExtra("label").equals("noMemory")) {

					progressPopup.dismiss();
					AppUtils.showAlertNoMemory(FicheTraiteSmart.this);
				} else if (intent.getStringExtra("label").equals("error")) {
					progressPopup.dismiss();

					final AlertDialog dialogue = new AlertDialog.Builder(FicheTraiteSmart.this).create();
					dialogue.setTitle(null);
					dialogue.setMessage(getString(R.string.alertMessageMisc));
					dialogue.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dialogue.dismiss();
						}
					});
					dialogue.show();
				} else {
					// The button text is left unchanged while it shows the pending message.
					// Otherwise it reads "in progress" only if this screen's treatise is the one
					// being downloaded and the download flag is still set. An exception here, for
					// example a non-numeric progress extra, skips the remaining updates for this
					// broadcast.
					try {
						if (!downloadButton.getText().equals(getString(R.string.pendingBtnMessage))) {

							if (traiteId.equals(AppUtils.traiteCourant.id) && AppUtils.TelechargerTraite)
								downloadButton.setText(getString(R.string.downloadInProgressBtnMessage));
							else
								downloadButton.setText(getString(R.string.downloadButton));
						}
						// The bar's maximum is 100 (set in initViews), so a progress of "42" fills
						// 42 %. With "number" at "5" and traiteNumberTotal at 120, the popup reads
						// "5" and "/120".
						downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("progress")));
						labelText.setText(intent.getStringExtra("label"));
						numberText.setText(intent.getStringExtra("number"));
						totalText.setText("/" + AppUtils.traiteNumberTotal);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	/**
	 * Filter des titres
	 */
	public TextWatcher filterTextWatcherTop = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only swaps the clear button to the erase icon when the top search field has text.
			// The clearTopButton click switches it back to the magnifier.
			if (!s.toString().equals("")) {
				clearTopButton.setBackgroundResource(R.drawable.erase_selector);
			}
		}
	};

	public TextWatcher filterTextWatcherBottom = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same as the top field, for the bottom field and clearBottomButton.
			if (!s.toString().equals("")) {
				clearBottomButton.setBackgroundResource(R.drawable.erase_selector);
			}
		}
	};

	/**
	 * Reads the stream line by line with the platform default charset, since no charset is given,
	 * and appends "\n" after every line, including the last. An empty stream gives "". The passed
	 * stream is closed before returning.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Returns a new bitmap 50 pixels larger in each direction, with a grey rectangle drawn using a
	 * shadow layer of radius 20 offset by 20 and 20, and the source image drawn on top at 0,0. For
	 * a 100 x 80 source, the canvas is 150 x 130 and the rectangle runs from (25,25) to (85,65).
	 */
	public static Bitmap drawShadow(Bitmap bm) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		Rect r = new Rect(0, 0, width + 10, height + 10);
		Bitmap b = Bitmap.createBitmap(width + 50, height + 50, Bitmap.Config.ARGB_8888);
		Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, height, false);
		Paint paint = new Paint();
		paint.setShadowLayer(20f, 20f, 20f, 0xff555555);
		Canvas c = new Canvas(b);
		r.left = r.left + 25;
		r.top = r.top + 25;
		r.right = r.right - 25;
		r.bottom = r.bottom - 25;
		c.drawRect(r, paint);
		c.drawBitmap(bm2, 0, 0, null);
		// The scaled copy is recycled only when it is a separate bitmap, so the caller's bitmap is
		// never recycled here.
		if (bm2 != bm) {
			bm2.recycle();
		}

		return b;
	}

	// Sample factor needed to fit an image of the given size into the maximum size
	public static int getScale(int width, int height, int maxWidth, int maxHeight) {
		// A size that already fits gives 1. Otherwise the shorter side decides: width divided by
		// maxWidth when width is less than height, else height divided by maxHeight, rounded. For
		// 2000 x 1000 with limits 500 x 500, the result is round(1000 / 500) = 2.
		return width <= maxWidth && height <= maxHeight ? 1
				: width < height ? Math.round((float) width / maxWidth) : Math.round((float) height / maxHeight);
	}

	/**
	 * Wraps the base context in the locale stored under the "language" preference before it is
	 * attached, so every resource this activity loads resolves in that language.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		LanguageManager languageManage = LanguageManager.getInstance();
		Context lanContext = languageManage.applyLocale(newBase,
				LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(newBase, "language")));
		super.attachBaseContext(lanContext);
	}

	/**
	 * The clicked view's id picks the state. R.id.fullscreen shows the three toolbars and hides
	 * the fullscreen bar, while R.id.tocButton hides the toolbars and shows the fullscreen bar.
	 * Any other id only resets maxScrollY.
	 */
	public final void applyToolbarVisibility(int id) {
		maxScrollY = 0;
		switch (id) {
		case R.id.fullscreen:
			panelVisible = false;

			toolbarBottom.setVisibility(View.VISIBLE);
			toolbarTop.setVisibility(View.VISIBLE);
			toolbarSide.setVisibility(View.VISIBLE);
			fullscreenBar.setVisibility(View.GONE);
			fullscreenActive = false;

			break;
		case R.id.tocButton:

			panelVisible = true;

			toolbarTop.setVisibility(View.GONE);
			toolbarSide.setVisibility(View.GONE);
			toolbarBottom.setVisibility(View.GONE);
			fullscreenBar.setVisibility(View.VISIBLE);
			fullscreenActive = true;

			break;
		}
	}

	/**
	 * Slides a view in from one of its own widths to the right over 400 ms. closeButton cannot be
	 * clicked while the slide runs. A new Animation is built on each call, so each flipper gets
	 * its own listener.
	 */
	public final Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		inFromRight.setDuration(400);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				closeButton.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closeButton.setClickable(true);
			}
		});
		return inFromRight;
	}

	/**
	 * Needs the content view already set and the intent extras "label", "precedant" and "ecran".
	 * equals is called on "precedant" and "ecran" directly, so a missing value throws. onCreate
	 * catches such an exception, but the portrait branch of onConfigurationChanged calls this
	 * without a catch.
	 */
	public void initViews() {
		animationLayout = (AnimationLayout) findViewById(R.id.animationLayout);
		animationLayout.setListener(this);
		backHomeButton = (Button) findViewById(R.id.backHomeButton);
		homeIcon = (ImageView) findViewById(R.id.homeId);
		closeButton = (Button) findViewById(R.id.cancelButton);
		closeIcon = (ImageView) findViewById(R.id.cancelId);
		summaryButton = (Button) findViewById(R.id.summaryButton);
		downloadButton = (Button) findViewById(R.id.downloadButton);
		toolbarSide = findViewById(R.id.toolbar_side);
		fullscreenBar = findViewById(R.id.fullscreen);
		tocButton = (Button) findViewById(R.id.tocButton);
		toggleIcon = (ImageView) findViewById(R.id.toggle_icon);
		closeSidebarButton = (Button) findViewById(R.id.closeSidebarButton);
		closePanelButton = (Button) findViewById(R.id.closepanelButton);
		toolbarTop = findViewById(R.id.toolbarTop);
		toolbarBottom = findViewById(R.id.toolbarBottom);
		searchFieldTop = (EditText) findViewById(R.id.searchFieldTop);
		searchFieldBottom = (EditText) findViewById(R.id.searchFieldBottom);
		searchFieldTop.addTextChangedListener(filterTextWatcherTop);
		searchFieldBottom.addTextChangedListener(filterTextWatcherBottom);
		filterEditText = (EditText) findViewById(R.id.filterEditText);
		webView = (WebView) findViewById(R.id.webView2);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// Exposed to page scripts as window.JSInterface. The testEcho script in the article header
		// calls doEchoTest with the inner HTML of a reference element.
		webView.addJavascriptInterface(new JSInterface(), "JSInterface");
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				return arg1.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		// A font size of 0 is turned into 1. Sizes 1, 2 and 3 map to text zooms of 200, 250 and
		// 300 percent. onCreate always sets the size to 1, so a fresh screen starts at 200.
		if (AppUtils.fontSize == 0)
			AppUtils.fontSize = 1;
		if (AppUtils.fontSize != 0) {

			//Zoom.
			WebSettings w = webView.getSettings();

			switch (AppUtils.fontSize) {
			case 1: w.setTextZoom(200); break;
			case 2: w.setTextZoom(250); break;
			case 3: w.setTextZoom(300); break;
			}
		}
		// Scrolling down the article switches the toolbars
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				// On a move, the scroll offset is recorded for rotation. The toolbar state is
				// reapplied only when the page went further down than maxScrollY, the fullscreen
				// bar is not active, and AppUtils.scrollBool is set. Returning false lets the
				// WebView scroll normally.
				if (arg1.getAction() == MotionEvent.ACTION_MOVE) {

					int y = webView.getScrollY();
					scrollPosition = webView.getScrollY();
					if (y > maxScrollY && fullscreenActive == false) {
						if (AppUtils.scrollBool) {
							maxScrollY = y;
							if (panelVisible) {
								applyToolbarVisibility(R.id.tocButton);
							} else {
								applyToolbarVisibility(R.id.fullscreen);
							}
						}
					}
				}
				return false;
			}
		});

		titleText = (TextView) findViewById(R.id.pageTitle);

		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); // deprecated
		x = width - width / 5;
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(x,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mlp.setMargins(0, 0, 0, 0);
		drawerPanel = findViewById(R.id.drawer_panel);
		touchArea = findViewById(R.id.touchArea);

		// The drawer panel gets the computed width x and the full parent height, with no margins.
		drawerPanel.setLayoutParams(mlp);

		// Horizontal swipes on touchArea open or close the sidebar through toggleFullscreen.
		SwipeTouchListener listener = new SwipeTouchListener(this);
		touchArea.setOnTouchListener(listener);

		TraiteDao2 database = new TraiteDao2(this);
		database.open();
		// The "label" extra holds the treatise id. The lines below dereference currentTraite, so
		// an unknown id ends initViews with an exception.
		currentTraite = database.findById(getIntent().getExtras().getString("label"));

		System.out.println("traite courant  : " + currentTraite.id + "  && " + currentTraite.description);

		try {
			traiteId = currentTraite.id;
		} catch (Exception e) {
			e.printStackTrace();
		}

		database.close();

		TraiteDao mondataa = new TraiteDao(this);
		mondataa.open();
		Favorite mondbb = mondataa.findByTraite(currentTraite.id);

		if (mondbb == null) {
			isMonTraiteActive = false;
		} else {
			// The treatise subscription counts only when the stored title equals the hash of the
			// record's id and subtitle, and the expiry value in url is still valid against the
			// current date.
			isMonTraiteActive = TraiteDao
					.generateHashKey(mondbb.id, mondbb.subtitle)
					.equals(mondbb.title)
					&& TraiteDao.isMonTraiteNoExpired(mondbb.url, new Date());
		}
		mondataa.close();

		if (!isMonTraiteActive) {

			try {
				PromoDao mondataPromos = new PromoDao(getApplicationContext());
				mondataPromos.open();
				Bookmark mondbPromos = mondataPromos.findByTraite(currentTraite.id);

				if (mondbPromos == null) {
					isMonPromosActive = false;
				} else {
					// The promotion counts under the same hash and expiry rules, and only while
					// its selected flag is false. Any exception while reading it leaves promotions
					// inactive.
					isMonPromosActive = PromoDao
							.generateHashKey(mondbPromos.id, mondbPromos.subtitle)
							.equals(mondbPromos.title)
							&& PromoDao.isMonPromosNoExpired(mondbPromos.url, new Date())
							&& mondbPromos.selected == false;
				}
				mondataPromos.close();
			} catch (Exception e) {
				e.printStackTrace();
				isMonPromosActive = false;
			}
		}

		DownloadDao dowwLoadFiches = new DownloadDao(getApplicationContext());
		ArticleDao dataLoadFiches = new ArticleDao(getApplicationContext());
		dataLoadFiches.open();
		dowwLoadFiches.open();
		dataLoadFiches.findActiveByProduct(currentTraite.id);
		List<Entry> mesvideosDownloadLoadFiches = dowwLoadFiches.findAllByEmail(AppUtils.getLastUserConnexion(getApplicationContext()));

		System.out.println("mes Downloads Size  :  " + mesvideosDownloadLoadFiches.size());

		dataLoadFiches.close();
		dowwLoadFiches.close();

		// When every active article already has a download entry, the download button gives way to
		// the locked layout. The same visibility rule is applied again when a download popup is
		// dismissed.
		if (isTraiteDownloaded(currentTraite.id)) {
			downloadButton.setVisibility(View.GONE);
			findViewById(R.id.lockedLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.lockedButton).setVisibility(View.GONE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
			findViewById(R.id.lockedLayout).setVisibility(View.GONE);
			findViewById(R.id.lockedButton).setVisibility(View.VISIBLE);
		}

		// One dialog reused by the receiver, the download paths and the archive paths. Each use
		// sets its own title, message and button before calling show.
		messageDialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.progress_popup,
				(ViewGroup) findViewById(R.id.popup_element));

		// The single progress popup for treatise downloads. Its bar, label and counters are the
		// views progressReceiver updates.
		progressPopup = new AutoUpdatePopup(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		progressPopup.setAnimationStyle(R.style.AnimationPopup_tablette);
		downloadProgress = (ProgressBar) popupView.findViewById(R.id.progressDownload);
		labelText = (TextView) popupView.findViewById(R.id.progressLabel);
		downloadProgress.setMax(100);
		downloadProgress.setIndeterminate(false);

		numberText = (TextView) popupView.findViewById(R.id.number);
		totalText = (TextView) popupView.findViewById(R.id.total);

		Button btnPopupClose = (Button) popupView.findViewById(R.id.cancel_OK_Button);
		// Cancelling clears TelechargerTraite, puts back the normal button text if it showed "in
		// progress", and stops the service by the stored intent, or by class when no download was
		// started from this screen.
		btnPopupClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				progressPopup.dismiss();

				AppUtils.TelechargerTraite = false;
				if (downloadButton.getText().equals(getString(R.string.downloadInProgressBtnMessage))) {
					downloadButton.setText(getString(R.string.downloadButton));
				}

				if (downloadIntent == null) {
					stopService(new Intent(getApplicationContext(), DownloadServiceTraite.class));
				} else {
					stopService(downloadIntent);
				}
			}
		});

		titleText.setText(currentTraite.libelle);

		titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setText(currentTraite.libelle);
		listDataHeader_nb = new ArrayList<Integer>();
		listDataChild_nb = new ArrayList<List<Integer>>();
		listDataChild = new ArrayList<List<CategoryItem>>();
		listDataHeader = new ArrayList<CategoryItem>();

		ChapitreDao dataChapitrePere = new ChapitreDao(this);
		dataChapitrePere.open();

		// Root chapters come first. Each root's children are then added in the same order, so
		// listDataChild.get(i) always belongs to listDataHeader.get(i), and the count lists follow
		// the same indexing.
		listDataHeader = dataChapitrePere.findRootsByTraite(currentTraite.id);

		dataChapitrePere.close();

		for (int i = 0; i < listDataHeader.size(); i++) {
			dataChapitrePere.open();
			listDataChild.add(dataChapitrePere.findByParent(listDataHeader.get(i).id));
			dataChapitrePere.close();
		}

		ArticleDao AData = new ArticleDao(this);
		AData.open();
		listDataHeader_nb = AData.countActiveByChapitres(listDataHeader);
		listDataChild_nb = AData.countActiveByChapitreGroups(listDataChild);
		AData.close();

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// The flipper uses the code-built slide animations, while the back buttons below load XML
		// slide animations instead.
		viewFlipper.setInAnimation(inFromRightAnimation());
		viewFlipper.setOutAnimation(outToLeftAnimation());

		// Opened from search or from MonEmc, closing an article finishes the activity instead of
		// returning to a list.
		if (getIntent().getExtras().getString("precedant").equals("RechercherActivity")) {
			this.fromSearch = true;
		}

		if (getIntent().getExtras().getString("precedant").equals("MonEmcActivity")) {
			this.fromMonEmc = true;
		}

		ArticleBanner.getInstance().showArticleBanner(null, this, currentTraite, false);

		// Opens the article given by "idArticle" only when AppUtils.usedArticle is empty. The id
		// goes through Integer.valueOf first, so a non-numeric id throws. The star and note icons
		// are set from the favourites and notes tables before the article is shown in child 2.
		if (getIntent().getExtras().getString("idArticle") != null && AppUtils.usedArticle == null) {

			int ide = Integer.valueOf(getIntent().getExtras().getString("idArticle"));

			ArticleDao dB2Itinerrance = new ArticleDao(getApplicationContext());
			dB2Itinerrance.open();
			currentArticle = dB2Itinerrance.findById(String.valueOf(ide));

			ImageButton favorisButton = (ImageButton) findViewById(R.id.favorisButton_article);
			FavorisDao db = new FavorisDao(getApplicationContext());
			db.open();
			Item favorisArticle = db.findByArticle(currentArticle.id);
			db.close();
			if (favorisArticle != null)
				favorisButton.setBackgroundResource(R.drawable.ac_star_selector);
			else
				favorisButton.setBackgroundResource(R.drawable.ic_star_selector_unepressed);

			NoteDao db3e = new NoteDao(getApplicationContext());
			db3e.open();
			Link link2e = db3e.findByArticle(currentArticle.id);
			db3e.close();

			ImageButton noteButtone = (ImageButton) findViewById(R.id.noteButton);
			if (link2e != null)
				noteButtone.setBackgroundResource(R.drawable.ac_notes_selector);
			else
				noteButtone.setBackgroundResource(R.drawable.ic_notes_selector);

			// Kept in AppUtils so that a later initViews, such as the one after a portrait
			// rotation, takes the branch below and shows the same article again.
			AppUtils.usedArticle = currentArticle;

			viewFlipper.setDisplayedChild(2);

			if (!panelVisible) {
				applyToolbarVisibility(R.id.fullscreen);
			}

			ShowFicheArticle.getInstance().showArticle(
					currentArticle, this,
					isArticleBookmarked,
					currentArticle.positon, 0, currentTraite.id, currentTraite);

			dB2Itinerrance.close();

		} else if (AppUtils.usedArticle != null) {
			viewFlipper.setDisplayedChild(2);
			if (!panelVisible) {
				applyToolbarVisibility(R.id.fullscreen);
			}

			ShowFicheArticle.getInstance().showArticle(
					AppUtils.usedArticle, this,
					isArticleBookmarked,
					AppUtils.usedArticle.positon, 0, currentTraite.id, currentTraite);
		}

		if (getIntent().getExtras().getString("ecran").equals("fichearticle")) {
			fromArticleIntent = true;
		}

		maxList = (ExpandableListView) findViewById(R.id.maxList);
		maxAdapter = new ExpandableArticleAdapter(this, listDataChild, listDataHeader, listDataHeader_nb, listDataChild_nb);
		maxList.setAdapter(maxAdapter);

		// A group without sub-chapters opens its article list in the portrait flipper straight
		// away. Returning false still lets the list expand or collapse the group as usual.
		maxList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				final ViewFlipper flipper2 = (ViewFlipper) findViewById(R.id.articlePortraitFlipper);

				if (listDataChild.get(groupPosition).size() == 0 && listDataHeader != null && listDataHeader.get(groupPosition) != null) {

					ArticleDao dataArt = new ArticleDao(getApplicationContext());
					dataArt.open();
					chapterArticles = dataArt.findByChapitre(listDataHeader.get(groupPosition).id);
					dataArt.close();

					ListView liste = (ListView) findViewById(R.id.article_list);
					liste.setAdapter(new AuthorArticleAdapter(getApplicationContext(), chapterArticles, false));

					TextView text = (TextView) findViewById(R.id.articleTitle);
					text.setText(listDataHeader.get(groupPosition).label);

					flipper2.setInAnimation(inFromRightAnimation());
					flipper2.setOutAnimation(outToLeftAnimation());
					flipper2.showNext();

					// Picking an article records it as current, restores the toolbars, shows it
					// through ShowFicheArticle, moves the main flipper to child 2 and toggles the
					// sidebar.
					liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View v, int position, long id) {

							Article article = (Article) list.getAdapter().getItem(position);
							articleOpened = true;
							articlePosition = article.positon;
							if (!panelVisible) {
								applyToolbarVisibility(R.id.fullscreen);
							} else {
								applyToolbarVisibility(R.id.fullscreen);
							}

							ShowFicheArticle.getInstance().showArticle(
									article, FicheTraiteSmart.this,
									isArticleBookmarked,
									articlePosition, selectedIndex, traiteId, currentTraite);

							currentArticle = article;
							if (viewFlipper.getDisplayedChild() != 2) {
								viewFlipper.setDisplayedChild(2);
							}
							toggleFullscreen();
						}
					});
				}

				Button btnRetour = (Button) findViewById(R.id.articleBackToSectionButton);
				// Rebinds the back button on every group click to the portrait flipper captured
				// for this click, sliding it back to the chapter list.
				btnRetour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation inFromRightAnimation = AnimationUtils.loadAnimation(FicheTraiteSmart.this, R.anim.slide_in_right);
						Animation outToLeftAnimation = AnimationUtils.loadAnimation(FicheTraiteSmart.this, R.anim.slide_out_left);

						flipper2.setInAnimation(inFromRightAnimation);
						flipper2.setOutAnimation(outToLeftAnimation);
						flipper2.showPrevious();
					}
				});
				return false;
			}
		});

		maxList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// One DAO per listener, opened and closed around each lookup instead of being kept
			// open.
			public ArticleDao dbArticle = new ArticleDao(getApplicationContext());

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				dbArticle.open();
				// Articles of the tapped sub-chapter fill the shared article list, whose title is
				// the sub-chapter label in capitals.
				articles = dbArticle.findByChapitre(listDataChild.get(groupPosition).get(childPosition).id);
				dbArticle.close();

				ListView liste = (ListView) findViewById(R.id.article_list);
				liste.setAdapter(new AuthorArticleAdapter(getApplicationContext(), articles, false));

				TextView text = (TextView) findViewById(R.id.articleTitle);
				text.setText(listDataChild.get(groupPosition).get(childPosition).label.toUpperCase());

				final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.articlePortraitFlipper);

				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showNext();

				liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> list, View v, int position, long id) {
						articleOpened = true;
						final Article article = (Article) list.getAdapter().getItem(position);
						articlePosition = article.positon;
						if (!panelVisible) {
							applyToolbarVisibility(R.id.fullscreen);
						}

						ShowFicheArticle.getInstance().showArticle(
								article, FicheTraiteSmart.this,
								isArticleBookmarked,
								articlePosition, selectedIndex, traiteId, currentTraite);

						currentArticle = article;
						if (viewFlipper.getDisplayedChild() != 2) {
							viewFlipper.setDisplayedChild(2);
						}
						toggleFullscreen();
					}
				});

				Button btnRetour = (Button) findViewById(R.id.articleBackToSectionButton);
				btnRetour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation inFromRightAnimation = AnimationUtils.loadAnimation(FicheTraiteSmart.this, R.anim.slide_in_right);
						Animation outToLeftAnimation = AnimationUtils.loadAnimation(FicheTraiteSmart.this, R.anim.slide_out_left);

						flipper.setInAnimation(inFromRightAnimation);
						flipper.setOutAnimation(outToLeftAnimation);
						flipper.showPrevious();
					}
				});
				return false;
			}
		});
		// With an active treatise or promotion, the button keeps the normal download text.
		if (isMonTraiteActive || isMonPromosActive) {
			downloadButton.setText(getString(R.string.downloadButton));
		}

		// One listener serves six controls and switches on the view id.
		// MainSmartphone.isTabSwitching is set before any case runs.
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			@SuppressLint("StringFormatInvalid")
			public void onClick(View view) {
				boolean bannerState = true;
				MainSmartphone.isTabSwitching = true;
				switch (view.getId()) {

				case R.id.summaryButton:

					// Going back to the summary from another child also resets the landscape flag
					// and requests portrait.
					if (viewFlipper.getDisplayedChild() != 0) {
						AppUtils.isLandscape = false;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						lockedPortrait = false;
						viewFlipper.setDisplayedChild(0);
					}
					if (!panelVisible) {
						applyToolbarVisibility(R.id.fullscreen);
					}
					toolbarTop.setVisibility(View.VISIBLE);
					toggleFullscreen();

					break;

				case R.id.backHomeButton:
					AppUtils.hide_keyboard_from(getApplicationContext(), view);
					finish();
					// Leaving for home refreshes the home screen's connection state when a home
					// activity is registered, then selects tab 0.
					if (AppUtils.activityRefreshHome != null) {
						HomeActivity h = new HomeActivity();
						h.refreshHomeConnexion(AppUtils.activityRefreshHome);
					}
					MainSmartphone.changeSelectedTab(0);
					break;

				case R.id.homeId:
					AppUtils.hide_keyboard_from(getApplicationContext(), view);
					toggleFullscreen();
					finish();
					if (AppUtils.activityRefreshHome != null) {
						HomeActivity h = new HomeActivity();
						h.refreshHomeConnexion(AppUtils.activityRefreshHome);
					}
					MainSmartphone.changeSelectedTab(0);
					break;

				case R.id.downloadButton: {

					// Without a treatise or promotion subscription, the button only shows the
					// treatise description in a popup. Auto-update is disabled while the popup is
					// up and re-enabled by its dismiss listener.
					if (!isMonTraiteActive && !isMonPromosActive) {
						// No subscription: show the description of the traite
						AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/fiche_traite");
						LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
						View popupView = inflater.inflate(R.layout.webview_popup, (ViewGroup) findViewById(R.id.popup_element));

						WebView wv = (WebView) popupView.findViewById(R.id.reference_webview);
						wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						wv.setWebViewClient(new ArticleWebViewClient(FicheTraiteSmart.this, null));
						wv.getSettings().setJavaScriptEnabled(true);
						wv.loadDataWithBaseURL("file:///android_asset/webfile/",
								"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
								+ "<html><head><style type='text/css'>@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}body {font-family: 'NexusSansPro';}</style><script type='text/javascript' src='file:///android_asset/webfile/jquery.txt'></script>"
								+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id); "
								+ "  $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
								+ "<meta name='format-detection' content='telephone=no'>"
								+ "<LINK rel='stylesheet' type='text/css' href='file:///android_asset/webfile/article-offline.css'>"
								+ "</head><body id='allcorp' bgcolor='#ffffff'><br>"
								+ currentTraite.description
								+ "</body></html>", "text/html", "UTF-8", "");

						TextView tv0 = (TextView) popupView.findViewById(R.id.title);
						tv0.setText(getString(R.string.description));
						final AutoUpdatePopup popupWindow = new AutoUpdatePopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						popupWindow.setAnimationStyle(R.style.AnimationPopup_tablette);

						View parent = findViewById(R.id.animationLayout);

						AppUtils.disableAutoUpdate(getApplicationContext());
						popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

						AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
							@Override
							public void onDismiss() {
								AppUtils.enableAutoUpdate(getApplicationContext());
							}
						};
						// The popup is set as its own dismiss listener, and its dismissListener
						// field holds the action to run on dismiss.
						popupWindow.setOnDismissListener(popupWindow);
						popupWindow.dismissListener = dismissListener;

						Button btnPopupClose = (Button) popupView.findViewById(R.id.reference_OK_Button);
						btnPopupClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
							}
						});
						break;
					}

					// A promotion alone does not allow the whole-treatise download, so an alert is
					// shown instead.
					if (isMonPromosActive && !isMonTraiteActive) {
						AppUtils.showAlertNoConnexion(FicheTraiteSmart.this, "", FicheTraiteSmart.this.getString(R.string.contacts_ok));
						break;
					}

					AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/telechargement_traite");

					if (isNetworkAvailable(getApplicationContext())) {

						// While another whole-treatise download is running, the same "my treatise"
						// alert used by the archive entry is shown.
						if (AppUtils.isTelechargeAllTraite(FicheTraiteSmart.this)) {
							final AlertDialog dialogue = new AlertDialog.Builder(FicheTraiteSmart.this).create();
							dialogue.setTitle(null);
							dialogue.setMessage(getString(R.string.alertMessageMytraite));
							dialogue.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									dialogue.dismiss();
								}
							});
							dialogue.show();
							break;
						}

						// A new download starts only when no single article download is current
						// and neither re-download service is running. Otherwise the "my push"
						// alert below is shown.
						if (AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning
								&& !ServiceRetelechargerAchats.isRunning) {
							if (AppUtils.TelechargerTraite == false) {

								TraiteDownloader dd = TraiteDownloader.getInstance();
								ArrayList<Article> articles = (ArrayList<Article>) dd.getArticles(currentTraite, FicheTraiteSmart.this);

								// One id per article. traiteNumberCourant is the article count
								// minus the id count, so it always starts at 0, while
								// traiteNumberTotal is the count shown after the slash in the
								// popup.
								String[] filePaths = new String[articles.size()];
								for (int i = 0; i < articles.size(); i++) {
									filePaths[i] = articles.get(i).id;
								}

								AppUtils.traiteNumberTotal = articles.size();
								AppUtils.traiteNumberCourant = articles.size() - filePaths.length;

								/*************************Traite popup Download************************************************************/
								if (filePaths.length != 0) {
									LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
									View popupView = inflater.inflate(R.layout.progress_popup, (ViewGroup) findViewById(R.id.popup_element));

									View parent = findViewById(R.id.animationLayout);
									downloadProgress.setProgress(0);
									labelText.setText("");
									numberText.setText("");
									totalText.setText("");
									AppUtils.disableAutoUpdate(getApplicationContext());
									progressPopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
									AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
										@Override
										public void onDismiss() {
											AppUtils.enableAutoUpdate(getApplicationContext());

											if (isTraiteDownloaded(currentTraite.id)) {
												downloadButton.setVisibility(View.GONE);
												findViewById(R.id.lockedLayout).setVisibility(View.VISIBLE);
												findViewById(R.id.lockedButton).setVisibility(View.GONE);
											} else {
												downloadButton.setVisibility(View.VISIBLE);
												findViewById(R.id.lockedLayout).setVisibility(View.GONE);
												findViewById(R.id.lockedButton).setVisibility(View.VISIBLE);
											}
										}
									};
									progressPopup.setOnDismissListener(progressPopup);
									progressPopup.dismissListener = dismissListener;
									Button btnPopupClose = (Button) popupView.findViewById(R.id.cancel_OK_Button);
									btnPopupClose.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {

											progressPopup.dismiss();

											AppUtils.TelechargerTraite = false;
											downloadButton.setText(getString(R.string.downloadButton));

											if (downloadIntent == null) {
												stopService(new Intent(getApplicationContext(), DownloadServiceTraite.class));
											} else {
												stopService(downloadIntent);
											}
										}
									});
									// These statics are set before startService, so they are in
									// place when the service starts. The alert and activity given
									// to it belong to this screen.
									AppUtils.traiteCourant = currentTraite;
									AppUtils.path = filePaths;
									AppUtils.paths = articles;
									DownloadServiceTraite.context = getApplicationContext();
									DownloadServiceTraite.activite = FicheTraiteSmart.this;
									DownloadServiceTraite.alert = new AlertDialog.Builder(FicheTraiteSmart.this).create();
									downloadIntent = new Intent(getApplicationContext(), DownloadServiceTraite.class);
									startService(downloadIntent);
								}
							}

							Traite traiteCourant = AppUtils.traiteCourant;
							// When the treatise being downloaded is this one, whether just started
							// above or started earlier, the progress popup is reopened from zero
							// and the case ends here.
							if (traiteCourant != null && currentTraite != null && traiteCourant.id.equals(currentTraite.id)) {
								/*************************Traite popup Download************************************************************/
								LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
								View popupView = inflater.inflate(R.layout.progress_popup, (ViewGroup) findViewById(R.id.popup_element));

								View parent = findViewById(R.id.animationLayout);
								downloadProgress.setProgress(0);
								labelText.setText("");
								numberText.setText("");
								totalText.setText("");
								AppUtils.disableAutoUpdate(getApplicationContext());
								progressPopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
								AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
									@Override
									public void onDismiss() {
										AppUtils.enableAutoUpdate(getApplicationContext());

										if (isTraiteDownloaded(currentTraite.id)) {
											downloadButton.setVisibility(View.GONE);
											findViewById(R.id.lockedLayout).setVisibility(View.VISIBLE);
											findViewById(R.id.lockedButton).setVisibility(View.GONE);
										} else {
											downloadButton.setVisibility(View.VISIBLE);
											findViewById(R.id.lockedLayout).setVisibility(View.GONE);
											findViewById(R.id.lockedButton).setVisibility(View.VISIBLE);
										}
									}
								};
								progressPopup.setOnDismissListener(progressPopup);
								progressPopup.dismissListener = dismissListener;
								Button btnPopupClose = (Button) popupView.findViewById(R.id.cancel_OK_Button);
								btnPopupClose.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {

										progressPopup.dismiss();

										AppUtils.TelechargerTraite = false;
										downloadButton.setText(getString(R.string.downloadButton));

										if (downloadIntent == null) {
											stopService(new Intent(getApplicationContext(), DownloadServiceTraite.class));
										} else {
											stopService(downloadIntent);
										}
									}
								});
								break;
							}

							// Another treatise's download holds the flag, so the message names
							// that treatise instead of starting a second download.
							if (AppUtils.TelechargerTraite) {
								messageDialog.setTitle(null);
								messageDialog.setMessage(String.format(getString(R.string.alertMessageProgramTraite), AppUtils.traiteCourant.libelle));
								messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										messageDialog.dismiss();
									}
								});

								messageDialog.show();
							}
							break;
						}

						final AlertDialog dialogue = new AlertDialog.Builder(FicheTraiteSmart.this).create();
						dialogue.setTitle(null);
						dialogue.setMessage(getString(R.string.alertMessageMyPush));
						dialogue.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dialogue.dismiss();
							}
						});
						dialogue.show();
						break;
					}

					// Reached only without network: the no-internet message reuses messageDialog.
					messageDialog.setTitle(getApplicationContext().getString(R.string.noInternetTitle));
					messageDialog.setMessage(getApplicationContext().getString(R.string.noInternetBody));
					messageDialog.setButton(getApplicationContext().getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							messageDialog.dismiss();
						}
					});
					messageDialog.show();
					break;
				}

				case R.id.cancelButton:

					ArticleBanner.getInstance().showArticleBanner(null, FicheTraiteSmart.this, currentTraite, false);
					finish();
					break;

				case R.id.cancelId:
					AppUtils.hide_keyboard_from(getApplicationContext(), view);
					// From the update list (child 1), the close icon goes to the archives when
					// they were the last section, steps back one child when no article was opened
					// and the screen was not opened for an article, and otherwise returns to the
					// summary. From the archives (child 3), it restores the treatise title and
					// returns to the summary.
					if (viewFlipper.getDisplayedChild() != 0 && viewFlipper.getDisplayedChild() != 2) {
						if (viewFlipper.getDisplayedChild() != 0 && viewFlipper.getDisplayedChild() != 3) {
							if (showingArchive) {
								titleLabel.setText(getString(R.string.items_archives));
								viewFlipper.setDisplayedChild(3);
							} else if (!articleOpened && !fromArticleIntent) {
								viewFlipper.showPrevious();
							} else {
								viewFlipper.setDisplayedChild(0);
							}
						} else if (viewFlipper.getDisplayedChild() == 3) {
							titleLabel.setText(currentTraite.libelle);
							viewFlipper.setDisplayedChild(0);
						} else {
							finish();
						}
						bannerState = false;
					} else if (viewFlipper.getDisplayedChild() == 2) {
						if (!fromSearch && !fromMonEmc) {
							if (articleOpened) {
								viewFlipper.setDisplayedChild(0);
								bannerState = false;
							} else if (showingArchive) {
								viewFlipper.setDisplayedChild(3);
							} else {
								viewFlipper.setDisplayedChild(1);
								bannerState = false;
							}
						} else {
							finish();
							bannerState = false;
						}
					} else {
						finish();
						bannerState = false;
					}
					// bannerState stays true only when the article view returns to the archives.
					// Every other path passes false to the banner.
					ArticleBanner.getInstance().showArticleBanner(null, FicheTraiteSmart.this, currentTraite, bannerState);
					break;

				default:
					break;
				}
			}
		};
		backHomeButton.setOnClickListener(buttonListener);
		homeIcon.setOnClickListener(buttonListener);
		closeButton.setOnClickListener(buttonListener);
		closeIcon.setOnClickListener(buttonListener);
		summaryButton.setOnClickListener(buttonListener);
		downloadButton.setOnClickListener(buttonListener);

		filterEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The filter acts only once the archive adapter and clear button exist. Empty text
				// removes the filter, shows the magnifier and hides the clear button. Any text
				// hides the icon, shows the clear button and filters. The adapter is set again
				// after each change.
				if (clearFilterButton != null && archiveAdapter != null) {

					if (s.toString().isEmpty()) {
						archiveAdapter.getFilter().filter("");
						filterEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.loupe), null);
						clearFilterButton.setVisibility(View.INVISIBLE);
					}
					if (s.length() > 0) {
						clearFilterButton.setVisibility(View.VISIBLE);
						filterEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
						archiveAdapter.getFilter().filter(s.toString());
					}
					resultList.setAdapter(archiveAdapter);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});

		clearFilterButton = (Button) findViewById(R.id.clearFilterButton);
		// Clearing empties the field, removes the filter and hides the button. The field's watcher
		// also runs from setText.
		clearFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				filterEditText.setText("");
				archiveAdapter.getFilter().filter("");
				clearFilterButton.setVisibility(View.INVISIBLE);

				resultList.setAdapter(archiveAdapter);
			}
		});

		clearTopButton = (Button) findViewById(R.id.clearTopButton);
		clearBottomButton = (Button) findViewById(R.id.clearBottomButton);
		clearTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFieldTop.setText("");
				clearTopButton.setBackgroundResource(R.drawable.loupe);
			}
		});
		clearBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFieldBottom.setText("");
				searchFieldBottom.clearFocus();
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				clearBottomButton.setBackgroundResource(R.drawable.loupe);
			}
		});

		//filtre
		searchFieldBottom.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Every listed keyboard action counts as a submit. Empty text only hides the
				// keyboard and returns false. Any other text is stored in RechercheActivity's
				// static fields, the search tab 3 is selected and this activity finishes.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_GO)
						|| (actionId == EditorInfo.IME_ACTION_SEND)
						|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					if (searchFieldBottom.getText().toString().equals("")
							|| !(searchFieldBottom.getText().toString() != null)) {

						imm.hideSoftInputFromWindow(searchFieldBottom.getWindowToken(), 0);
						return false;
					}

					imm.hideSoftInputFromWindow(searchFieldBottom.getWindowToken(), 0);

					new RechercheActivity();
					RechercheActivity.idTraite = FicheTraiteSmart.this.currentTraite.id;
					RechercheActivity.textFromTraite = FicheTraiteSmart.this.searchFieldBottom
							.getText().toString();

					MainSmartphone.changeSelectedTab(3);

					FicheTraiteSmart.this.finish();

					return true;
				}
				return false;
			}
		});

		//filtre
		searchFieldTop.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_GO)
						|| (actionId == EditorInfo.IME_ACTION_SEND)
						|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {

					// Same submit rule as the bottom field, with an explicit null check on the
					// field.
					if (searchFieldTop == null
							|| searchFieldTop.getText().toString().equals("")) {

						imm.hideSoftInputFromWindow(searchFieldTop.getWindowToken(), 0);
						return false;
					}
					imm.hideSoftInputFromWindow(searchFieldTop.getWindowToken(), 0);

					new RechercheActivity();
					RechercheActivity.idTraite = FicheTraiteSmart.this.currentTraite.id;
					RechercheActivity.textFromTraite = FicheTraiteSmart.this.searchFieldTop
							.getText().toString();

					MainSmartphone.changeSelectedTab(3);

					FicheTraiteSmart.this.finish();
					return true;
				}
				return false;
			}
		});

		menuList = (ListView) findViewById(R.id.menuList);

		menuList.setSelector(R.drawable.list_selector_tablette);
		toggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				toggleFullscreen();
			}
		});
		closePanelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullscreen();
			}
		});
		closeSidebarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullscreen();
			}
		});
		// tocButton and the fullscreen bar pass their own ids, so the first hides the toolbars and
		// the second restores them.
		tocButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyToolbarVisibility(v.getId());
			}
		});
		fullscreenBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyToolbarVisibility(v.getId());
			}
		});

		// The item order fixes the positions used by the click switch below: 0 home, 1 latest
		// updates, 2 extra information, 3 archives.
		ArrayList<String> items = new ArrayList<String>();
		items.add(getApplication().getResources().getString(R.string.home));
		items.add(getApplication().getResources().getString(R.string.recents_maj));
		items.add(getApplication().getResources().getString(R.string.infosCompl));
		items.add(getApplication().getResources().getString(R.string.archives));

		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, R.layout.menu_item_list_tablette, R.id.itemMenuList, items);
		menuList.setAdapter(itemsAdapter);

		AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/accueil_traite");

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				// Every menu pick first leaves the archive and opened-article states, and marks a
				// tab switch.
				showingArchive = false;
				articleOpened = false;

				MainSmartphone.isTabSwitching = true;
				switch (position) {
				case 0:

					AppUtils.hide_keyboard_from(getApplicationContext(), view);

					AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/table_de_matiere");

					// Opens the sidebar if it is closed and marks an article as opened, so the
					// close icon later returns to the summary. toggleFullscreen then changes the
					// sidebar state again.
					if (!animationLayout.sidebarOpen) {
						animationLayout.startSlideAnimation();
					}
					articleOpened = true;

					toggleFullscreen();
					break;
				case 1: {

					AppUtils.hide_keyboard_from(getApplicationContext(), view);

					AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/dernieres_maj");

					MajDao dm = new MajDao(getApplicationContext());
					dm.open();
					// The latest update record of this treatise. Its mk value selects the articles
					// of that update below.
					AppConfig mise = dm.findLastByTraite(currentTraite.id);
					dm.close();

					TextView labelId = (TextView) findViewById(R.id.idLabel);

					// A treatise with no update yet gets an empty panel
					if (mise.mk == null || mise.mk.equals("0")) {
						labelId.setText(mise.annee);
					} else {
						// A numeric mk is printed in Roman numerals before the year, so mk "4"
						// gives "IV-" followed by annee. A null or "0" mk shows the year alone.
						labelId.setText(RomanNumerals.toRoman(Integer
								.parseInt(mise.mk)) + "-" + mise.annee);
					}

					TextView labelNum = (TextView) findViewById(R.id.numLabel);
					// A null number shows nothing. Otherwise the label is the degree sign form
					// followed by the number.
					labelNum.setText(mise.numero == null ? "" : "N\u00b0 " + mise.numero);

					MajArticlesDao dm2 = new MajArticlesDao(getApplicationContext());
					dm2.open();
					List<NameValue> motscles = dm2.findByMk(mise.mk);
					dm2.close();
					ArticleDao db = new ArticleDao(getApplicationContext());
					db.open();
					// Only articles of this treatise whose ids appear in the update's keyword list
					// are listed.
					List<Article> majAticles = db.findByIdsAndProduct(motscles, currentTraite.id);
					db.close();

					final ListView listMaj = (ListView) findViewById(R.id.listMaj);
					listMaj.setAdapter(new AuthorArticleAdapter(
							getApplicationContext(), majAticles, true));

					// Opening an update article moves to child 2, restores the toolbars when
					// needed and puts the treatise name back in the title.
					listMaj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> list, View v, int position, long id) {

							Article article = (Article) listMaj.getAdapter().getItem(position);

							viewFlipper.setDisplayedChild(2);
							if (!panelVisible) {
								applyToolbarVisibility(R.id.fullscreen);
							}

							ShowFicheArticle.getInstance().showArticle(
									article, FicheTraiteSmart.this,
									isArticleBookmarked,
									article.positon, selectedIndex, currentTraite.id, currentTraite);

							titleLabel.setText(currentTraite.libelle);
						}
					});
					viewFlipper.setDisplayedChild(1);
					break;
				}

				case 2: {
					AppUtils.hide_keyboard_from(getApplicationContext(), view);
					LayoutInflater li1 = (LayoutInflater) getApplicationContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView1 = li1.inflate(R.layout.webview_popup, (ViewGroup) findViewById(R.id.popup_element));

					WebView wv2 = (WebView) popupView1.findViewById(R.id.reference_webview);
					wv2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					wv2.setWebViewClient(new ArticleWebViewClient(FicheTraiteSmart.this, null));
					wv2.getSettings().setJavaScriptEnabled(true);
					// The description is wrapped in the same font, jQuery and offline stylesheet
					// header used for the other description popup, with links routed through
					// ArticleWebViewClient.
					wv2.loadDataWithBaseURL("file:///android_asset/styles/<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />",
							"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
							+ "<html><head><style type='text/css'>@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}body {font-family: 'NexusSansPro';}</style><script type='text/javascript' src='file:///android_asset/webfile/jquery.txt'></script>"
							+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id); "
							+ "  $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
							+ "<meta name='format-detection' content='telephone=no'>"
							+ "<LINK rel='stylesheet' type='text/css' href='file:///android_asset/webfile/article-offline.css'>"
							+ "</head><body id='allcorp' bgcolor='#ffffff' ><br>"
							+ currentTraite.description
							+ "</body></html>", "text/html", "UTF-8", "");

					TextView tv1 = (TextView) popupView1.findViewById(R.id.title);
					tv1.setText(getApplicationContext().getString(R.string.description));
					final AutoUpdatePopup popupWindow1 = new AutoUpdatePopup(popupView1, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow1.setAnimationStyle(R.style.AnimationPopup_tablette);
					View parent1 = findViewById(R.id.animationLayout);
					AppUtils.disableAutoUpdate(getApplicationContext());
					popupWindow1.showAtLocation(parent1, Gravity.NO_GRAVITY, 0, 0);

					AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
						@Override
						public void onDismiss() {
							AppUtils.disableAutoUpdate(getApplicationContext());
						}
					};
					popupWindow1.setOnDismissListener(popupWindow1);
					popupWindow1.dismissListener = dismissListener;
					Button btnPopupClose1 = (Button) popupView1
							.findViewById(R.id.reference_OK_Button);
					btnPopupClose1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (popupWindow1 != null) {
								popupWindow1.dismiss();
							}
						}
					});

					break;
				}

				case 3:
					AppUtils.hide_keyboard_from(getApplicationContext(), view);

					AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/article_archive");

					// The archives are not offered while a whole-treatise download is running, nor
					// while any other download blocks the check below. A pending treatise download
					// shows its name instead.
					if (AppUtils.isTelechargeAllTraite(FicheTraiteSmart.this)) {
						final AlertDialog dialogue = new AlertDialog.Builder(FicheTraiteSmart.this).create();
						dialogue.setTitle(null);
						dialogue.setMessage(getString(R.string.alertMessageMytraite));
						dialogue.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dialogue.dismiss();
							}
						});
						dialogue.show();

					} else if (AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning
							&& !ServiceRetelechargerAchats.isRunning) {

						if (AppUtils.TelechargerTraite) {

							AppUtils.showAlertNoConnexion(FicheTraiteSmart.this, "", String.format(getString(R.string.alertMessageProgramTraite), AppUtils.traiteCourant.libelle));
						} else {
							showingArchive = true;

							titleLabel.setText(getString(R.string.items_archives));
							viewFlipper.setDisplayedChild(3);

							resultList = (ListView) findViewById(R.id.result_list);

							/*=========================Archives=======================*/
							showingArchive = true;

							titleLabel.setText(getString(R.string.items_archives));
							viewFlipper.setDisplayedChild(3);

							resultList = (ListView) findViewById(R.id.result_list);

							// Archives not yet stored locally must be downloaded first: this needs
							// network, shows archivePopup and starts TraiteArchiveLoader. Without
							// network, messageDialog's button returns to the summary.
							if (AppUtils.getArchivedState(getApplicationContext(), currentTraite.id) == false) {
								if (isNetworkAvailable(getApplicationContext())) {

									LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
									View popupView = inflater.inflate(R.layout.progress_popup_traite,
											(ViewGroup) findViewById(R.id.youtube_traite));
									// The popup is created once per activity and reused on later
									// picks, though the popupView inflated for this pick is still
									// used for its cancel button.
									if (archivePopup == null) {
										archivePopup = new AutoUpdatePopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT, true);
									}
									View parent = findViewById(R.id.animationLayout);
									archivePopup.setAnimationStyle(R.style.AnimationPopup_tablette);

									// Shown only when no archive popup is marked shown and none is
									// on screen, and then marked shown.
									if (downloadPopupShown == false && archivePopup.isShowing() == false) {
										AppUtils.disableAutoUpdate(getApplicationContext());
										archivePopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
										AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
											@Override
											public void onDismiss() {
												AppUtils.disableAutoUpdate(getApplicationContext());
											}
										};
										archivePopup.setOnDismissListener(archivePopup);
										archivePopup.dismissListener = dismissListener;
										downloadPopupShown = true;
									}
									if (archivePopup.isShowing()) {
										titleLabel.setText(getString(R.string.items_archives));
									} else {
										titleLabel.setText(currentTraite.libelle);
									}

									archiveDownloader = new TraiteArchiveLoader(getApplicationContext(), messageDialog, archivePopup, FicheTraiteSmart.this, messageHandler);
									archiveDownloader.startDownload(currentTraite.id);

									Button btnPopup = (Button) popupView.findViewById(R.id.cancel_OK_Button);
									// Cancelling resets the marker and title, closes the popup,
									// cancels the loader's tasks and returns to the summary.
									btnPopup.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {

											downloadPopupShown = false;
											titleLabel.setText(currentTraite.libelle);
											archivePopup.dismiss();
											archiveDownloader.cancelTasks();
											viewFlipper.setDisplayedChild(0);
										}
									});
								} else {
									messageDialog.setTitle(getApplicationContext().getString(R.string.noInternetTitle));
									messageDialog.setMessage(getApplicationContext().getString(R.string.noInternetBody));
									messageDialog.setButton(getApplicationContext().getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											titleLabel.setText(currentTraite.libelle);
											messageDialog.dismiss();
											viewFlipper.setDisplayedChild(0);
										}
									});
									messageDialog.show();
								}

							} else {
								// has archive account
								if (archiveAdapter == null) {
									// With archives already stored locally, the adapter is built
									// from the database on the first pick only. Later picks reuse
									// it, including its current filter.
									List<Article> archives;
									if (AppUtils.getArchivedState(getApplicationContext(), currentTraite.id)) {
										ArticleDao db = new ArticleDao(getApplicationContext());
										db.open();
										archives = db.findArchivedByProduct(currentTraite.id);
										db.close();
										ArticleBanner.getInstance().showArticleBanner(null, PushFragmentActivity.activity, currentTraite, true);
									} else {
										archives = new ArrayList<Article>();
									}

									titleLabel.setText(getString(R.string.items_archives));
									archiveAdapter = new ArticleAdapter(getApplicationContext(), archives, false);
									resultList.setAdapter(archiveAdapter);
									viewFlipper.setDisplayedChild(3);
								}
							}

							resultList.setTextFilterEnabled(false);

							// Positions index displayedArticles, the filtered list the user sees,
							// not the full archive list.
							resultList.setOnItemClickListener((parentList, v, position1, id1) -> {
								viewFlipper.setDisplayedChild(2);
								if (!panelVisible) {
									applyToolbarVisibility(R.id.fullscreen);
								}
								ShowFicheArticle.getInstance().showArticle(
										archiveAdapter.displayedArticles.get(position1), FicheTraiteSmart.this,
										isArticleBookmarked,
										archiveAdapter.displayedArticles.get(position1).positon, selectedIndex, currentTraite.id, currentTraite);

								titleLabel.setText(currentTraite.libelle);
							});
						}
					} else {

						final AlertDialog dialogue = new AlertDialog.Builder(FicheTraiteSmart.this).create();
						dialogue.setTitle(null);
						dialogue.setMessage(getString(R.string.alertMessageMyPush));
						dialogue.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dialogue.dismiss();
							}
						});
						dialogue.show();
					}
					break;
				}
			}
		});
		// A default loader exists even before the archive entry is used. archivePopup may still be
		// null at this point.
		archiveDownloader = new TraiteArchiveLoader(getApplicationContext(), messageDialog, archivePopup, this, messageHandler);
	}

	/**
	 * Closes the sidebar and releases the orientation when the flag is set. Otherwise it opens the
	 * sidebar if needed and locks portrait. Each call flips the flag, so two calls in a row return
	 * to the starting state.
	 */
	public void toggleFullscreen() {
		if (fullscreen) {
			animationLayout.hideIfOpen();
			fullscreen = false;
			animationLayout.hideIfOpen();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			if (!fullscreen) {
				if (!animationLayout.sidebarOpen) {
					animationLayout.startSlideAnimation();
				}
				fullscreen = true;

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Unless AppUtils.isLandscape is set, a change only asks for sensor portrait and returns.
	 * Otherwise the layout is inflated again and rebuilt: the landscape branch reloads the current
	 * article HTML, and the portrait branch reruns initViews.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		fullscreenActive = false;
		maxScrollY = 0;
		if (AppUtils.isLandscape == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			return;
		}
		// The article to redisplay comes from AppUtils.usedArticle, which initViews and the
		// deep-link path keep current.
		currentArticle = AppUtils.usedArticle;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// The tablet layout is used only when AppUtils.packageOutreMer is "com.emc.activity",
			// the same rule as in onCreate.
			if ("com.emc.activity".equals(AppUtils.packageOutreMer)) {
				setContentView(R.layout.main_smartphone_tablette);
			} else {
				setContentView(R.layout.main_smartphone);
			}

			AppUtils.isLandscape = true;
			webView = (WebView) this.findViewById(R.id.webView2);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			if (AppUtils.fontSize == 0)
				AppUtils.fontSize = 1;
			if (AppUtils.fontSize != 0) {

				//Zoom.
				WebSettings w = webView.getSettings();

				switch (AppUtils.fontSize) {
				case 1: w.setTextZoom(200); break;
				case 2: w.setTextZoom(250); break;
				case 3: w.setTextZoom(300); break;
				}
			}

			webView.setHorizontalScrollBarEnabled(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setWebViewClient(new ArticleWebViewClient(this, null));

			// Reads the article file on a pool thread, then loads the page on the main thread in
			// onPostExecute. Exceptions are printed, and the page is still built from whatever
			// header, body and footer were set.
			AsyncTask<Void, Void, Void> tache = new AsyncTask<Void, Void, Void>() {

				String header, body, footer;

				@Override
				protected Void doInBackground(Void... params) {
					try {

						header = "<html><head><style type='text/css'>"
								+ "@font-face {font-family: 'NexusSansPro';"
								+ "src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')"
								+ "}body {font-family: 'NexusSansPro';}</style>"
								+ "<script type='text/javascript' src='file:///android_asset/webfile/jquery.txt'></script>"
								+ "    <script> function changerTaille(modif) { var t; t = 1;t = t + modif; "
								+ "document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust = t + 'em'; } </script>"
								+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id); "
								+ "  $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
								+ "<script>function testEcho(id){  valueOfDiv = document.getElementById(id).innerHTML; "
								+ "window.JSInterface.doEchoTest(valueOfDiv);}</script>"
								+ "<meta name='format-detection' content='telephone=no'>"
								+ "<LINK rel='stylesheet' type='text/css' href='file:///android_asset/webfile/article-offline.css'>"
								+ "</head><body>";

						footer = "</body></html>";
						if (currentArticle != null) {
							String path = AppUtils.pathData()
									+ "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/article.html.Crypt.sec";
							File fich = new File(path);
							String html;

							// The encrypted copy of the article is preferred. It is decrypted into
							// memory with AppData's AES-CBC provider and read back as text.
							// Without it, the plain article.html in the same folder is read.
							if (fich.exists()) {
								FileInputStream fis = new FileInputStream(fich);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								AppData.bouncyCastleProvider_aes_cbc.decryptStream(fis, bos, new FicheTraiteHListener(this));
								try {
									ByteArrayInputStream stream = new ByteArrayInputStream(bos.toByteArray());
									html = convertStreamToString(stream);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									html = null;
								} catch (Exception e) {
									e.printStackTrace();
									html = null;
								}
							} else {
								path = AppUtils.pathData()
										+ "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/article.html";
								File fich2 = new File(path);
								try {
									FileInputStream fis2 = new FileInputStream(fich2);
									html = convertStreamToString(fis2);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									html = null;
								} catch (Exception e) {
									e.printStackTrace();
									html = null;
								}
							}
							body = html;

							// French labels in the stored HTML are replaced with the current
							// language's strings.
							body = body.replace("Voir les affiliations", FicheTraiteSmart.this.getResources().getString(R.string.affiliation_view));
							body = body.replace("Toute r\u00e9f\u00e9rence \u00e0 cet article doit porter la mention :", FicheTraiteSmart.this.getResources().getString(R.string.reference_text));
							body = body.replace("R\u00e9sum\u00e9", FicheTraiteSmart.this.getResources().getString(R.string.abstract_));
							body = body.replace("Masquer les affiliations", FicheTraiteSmart.this.getResources().getString(R.string.affiliation_hide));
							// Prefixing every href with "emc:" makes each link go through
							// ArticleWebViewClient.shouldOverrideUrlLoading, which recognises that
							// prefix.
							body = body.replace("href=\"", "href=\"emc:");
							// Only Italian and Spanish rewrite the French "go to" link phrase.
							// doEchoTest looks for the same phrases when it cuts reference HTML.
							if (LanguageManager.getInstance().currentLanguage.equals("it")) {
								if (body.contains("Cliquez ici pour aller"))
									body = body.replaceAll("Cliquez ici pour aller", "Cliccare qui per andare alla");

							} else if (LanguageManager.getInstance().currentLanguage.equals("es")) {
								if (body.contains("Cliquez ici pour aller"))
									body = body.replaceAll("Cliquez ici pour aller", "Clique aqu\u00ed para ir");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// Without a local folder for the article, relative resources resolve against
					// the bundled web assets. Otherwise the article's own folder is the base URL,
					// so its local images and files load.
					if (!new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/"
							+ currentArticle.id).exists()) {
						String articleData =
								"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
										+ header
										+ body
										+ footer;

						webView.loadDataWithBaseURL("file:///android_asset/webfile/", articleData,
								"text/html", "UTF-8", "");
					} else {
						String articleData =
								"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
										+ header
										+ body
										+ footer;
						webView.loadDataWithBaseURL("file:///" + AppUtils.pathData()
								+ "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/"
								+ currentArticle.id + "/",
								articleData,
								"text/html", "UTF-8", "");
					}
				}
			};
			tache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// In landscape, a move only records the scroll offset. The toolbars are not changed.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
						webView.getScrollY();
						scrollPosition = webView.getScrollY();
					}
					return false;
				}
			});
			// Scrolls to the saved offset scaled by a fixed factor. It is issued right after the
			// asynchronous load is queued.
			webView.loadUrl("javascript:window.scroll(0, " + (scrollPosition * 0.48555) + ");");

			// The font, favourite, note and outline buttons belong to the newly inflated layout,
			// so their listeners are bound again.
			initArticleButtons();
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if ("com.emc.activity".equals(AppUtils.packageOutreMer)) {
				setContentView(R.layout.main_smartphone_tablette);
			} else {
				setContentView(R.layout.main_smartphone);
			}

			AppUtils.isLandscape = false;
			AppUtils.scrollBool = false;
			// The new layout replaces the old views, so ShowFicheArticle is bound to this activity
			// again before initViews rebuilds everything.
			ShowFicheArticle.getInstance().bind(this);

			initViews();
			final TextView articleLabel = (TextView) findViewById(R.id.articleLabel);
			// Posted so that it runs after layout: the click on the article label and the scroll
			// restore happen once the new views exist.
			findViewById(R.id.articleLabel).post(new Runnable() {
				@Override
				public void run() {
					articleLabel.performClick();
					webView.loadUrl("javascript:window.scroll(0, " + (scrollPosition * 0.48555) + ");");
				}
			});

			if (panelVisible) {
				// Waits one second before clicking tocButton again, which hides the toolbars as
				// they were before rotation.
				findViewById(R.id.tocButton).postDelayed(new Runnable() {
					@Override
					public void run() {
						tocButton.performClick();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before the content view is set, so the layout inflates with the
		// chosen language.
		AppData.getInstance().setAppLocale(this, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(this, "language")).code);
		activity = this;
		// Every new screen starts at font size 1, that is a 200 percent text zoom.
		AppUtils.fontSize = 1;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		if ("com.emc.activity".equals(AppUtils.packageOutreMer)) {
			setContentView(R.layout.main_smartphone_tablette);
		} else {
			setContentView(R.layout.main_smartphone);
		}
		ShowFicheArticle.getInstance().bind(getApplicationContext());
		AuthHelper.getInstance().attachKeyboardHider(findViewById(R.id.animationLayout), getApplicationContext());

		// Billing is set up only outside the "com.emc.activity" package. A key that still contains
		// the placeholder text, or a package name starting with "com.example", makes onCreate
		// throw before the helper is built.
		if (!"com.emc.activity".equals(AppUtils.packageOutreMer)) {

			String base64EncodedPublicKey = AppUtils.getKI();

			if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
				throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
			}
			if (getPackageName().startsWith("com.example")) {
				throw new RuntimeException("Please change the sample's package name! See README.");
			}

			// Create the helper, passing it our context and the public key to verify signatures with
			billingHelper = new BillingHelper(this, base64EncodedPublicKey);

			billingHelper.debugLog = false;

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
				@Override
				public void onSetupFinished(BillingResult result) {

					if (!result.isSuccess()) {
						AppUtils.complain("Problem setting up in-app billing: " + result);
					}
				}
			});
		}

		try {
			// A failure inside initViews, such as a missing intent extra, is printed and leaves
			// the screen partly wired instead of ending onCreate.
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static helper is disposed and set to null, so a purchase callback that arrives later
		// finds no helper.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
		AppUtils.scrollBool = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppUtils.isLandscape = false;
		try {
			if (ShowFicheArticle.getInstance() != null) {
				ShowFicheArticle.getInstance().release(getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The shown article and all in-app purchase statics are cleared, so the next
		// FicheTraiteSmart starts without a remembered article.
		AppUtils.usedArticle = null;
		AppUtils.articleIDInapp = null;
		AppUtils.traiteInapp = null;
		AppUtils.articleInapp = null;
		AppUtils.activityInapp = null;

		if (AppUtils.listfig != null) {
			// Each cached figure bitmap that is not yet recycled is recycled and its slot set to
			// null. The list itself is then dropped, and the shadow list below is handled the same
			// way.
			for (int i = 0; i < AppUtils.listfig.size(); i++) {
				if (AppUtils.listfig.get(i) != null && !AppUtils.listfig.get(i).isRecycled()) {
					AppUtils.listfig.get(i).recycle();
					AppUtils.listfig.set(i, null);
				}
			}
			AppUtils.listfig = null;
		}

		if (AppUtils.listfigShadow != null) {
			for (int i = 0; i < AppUtils.listfigShadow.size(); i++) {
				if (AppUtils.listfigShadow.get(i) != null && !AppUtils.listfigShadow.get(i).isRecycled()) {
					AppUtils.listfigShadow.get(i).recycle();
					AppUtils.listfigShadow.set(i, null);
				}
			}
			AppUtils.listfigShadow = null;
		}
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks that the screen went to the background, so the next onResume runs its
		// return-from-background steps.
		isPaused = true;

		if (ShowFicheArticle.getInstance() != null) {
			ShowFicheArticle instance = ShowFicheArticle.getInstance();
			Context applicationContext = getApplicationContext();
			// ShowFicheArticle's download receiver is registered on the application context, so it
			// is unregistered there, guarded by that instance's own flag.
			if (instance.receiverRegistered) {
				applicationContext.unregisterReceiver(instance.downloadReceiver);
				instance.receiverRegistered = false;
			}
		}

		try {
			if (receiverRegistered) {
				unregisterReceiver(progressReceiver);
				receiverRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppUtils.scrollBool = false;
	}

	@Override
	public void onResume() {

		// Scroll-driven toolbar changes stay off until something sets AppUtils.scrollBool again.
		AppUtils.scrollBool = false;

		super.onResume();

		// Push notifications open the tablet or the phone main activity depending on
		// AppUtils.isTablet.
		if (AppUtils.isTablet) {
			PushManager.activityWhenShowPush = EMCTabletActivity.class;
		} else {
			PushManager.activityWhenShowPush = MainSmartphone.class;
		}

		if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (ShowFicheArticle.getInstance() != null) {
			ShowFicheArticle.getInstance().bind(getApplicationContext());
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("es.tempos21.sync.client.ProgressReceiver");
			// Registered with uiHandler, so progress broadcasts are handled on the main thread.
			// The flag is set only if registration succeeded.
			registerReceiver(progressReceiver, filter, null, uiHandler);
			receiverRegistered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ImageButton noteButton = (ImageButton) findViewById(R.id.noteButton);
		// A pending note request is stored as the string "true". It opens the note popup once,
		// after layout, and is then reset.
		if (AppUtils.NotesPopUp.equals("true")) {
			findViewById(R.id.noteButton).post(new Runnable() {
				@Override
				public void run() {
					noteButton.performClick();
				}
			});
			AppUtils.NotesPopUp = "false";
		}

		// The return-from-background steps run only when the screen was paused and no in-app link
		// launched the other activity.
		if (isPaused && !otherIntentLunched) {
			AutoUpdateScheduler.startAutoUpdate(this, false, new UpdateChecker.UpdateCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure() {
				}
			});
		}
		AutoUpdateScheduler.updateInProgress = false;
		AutoUpdateScheduler.dialogRateIsShown = false;

		/**************************** Reconnexion ****************************/
		if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("") && isPaused && !otherIntentLunched) {
			// Clearing isPaused here means the MobPlus step below runs only when no user
			// connection is stored.
			isPaused = false;
			ConnexionCheck connexionCheck = new ConnexionCheck(getApplicationContext(), this, null, null, "article", null, new Handler(), false);
			connexionCheck.checkConnexion();
		}

		//======================================== MobPlus : external collect ==============================================
		if (isPaused && !otherIntentLunched) {
			if (AppUtils.getConnectedState(getApplicationContext())) {
				AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
			} else {
				AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
			}
		}
		// Cleared on every resume, so returning from an activity launched by a link suppresses the
		// background steps only once.
		otherIntentLunched = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebinds ShowFicheArticle to the application context each time the screen becomes
		// visible.
		if (ShowFicheArticle.getInstance() != null) {
			ShowFicheArticle.getInstance().bind(getApplicationContext());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AppUtils.scrollBool = false;
		// Unregisters ShowFicheArticle's receiver here as well as in onPause. The flag makes the
		// second call a no-op.
		if (ShowFicheArticle.getInstance() != null) {
			ShowFicheArticle instance = ShowFicheArticle.getInstance();
			Context applicationContext = getApplicationContext();
			if (instance.receiverRegistered) {
				applicationContext.unregisterReceiver(instance.downloadReceiver);
				instance.receiverRegistered = false;
			}
		}
	}

	/**
	 * A file whose name lacks "Crypt.sec" is passed to PDFViewerActivity as a File extra. An
	 * encrypted file is decrypted in memory on a pool thread first, behind a non-cancelable
	 * progress dialog.
	 */
	public static void openPDF(String path, final String titleMedia, final Activity activ) {
		try {
			final File file = new File(path);
			if (!file.getName().contains("Crypt.sec")) {
				Intent intent = new Intent(activ, PDFViewerActivity.class);
				intent.putExtra("PDF Name", titleMedia);
				intent.putExtra("FILE", file);
				activ.startActivity(intent);
			} else {
				final ProgressDialog pro = ProgressDialog.show(activ, null, null, true);
				pro.setContentView(R.layout.progress_layout_white);
				AsyncTask<Void, Void, InputStream> tache = new AsyncTask<Void, Void, InputStream>() {

					@Override
					protected InputStream doInBackground(Void... params) {
						ByteArrayInputStream stream = null;
						try {
							FileInputStream fis = new FileInputStream(file);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// Any decryption or read error is swallowed and leaves the stream
							// null, which onPostExecute reports with a toast.
							AppData.bouncyCastleProvider_aes_cbc.decryptStream(fis, bos, new FicheTraiteZListener(this));
							stream = new ByteArrayInputStream(bos.toByteArray());
						} catch (Exception e) {
						}

						return stream;
					}

					@Override
					protected void onPostExecute(InputStream result) {
						super.onPostExecute(result);
						pro.dismiss();
						if (result == null) {
							Toast.makeText(activ, activ.getString(R.string.Non_Disponible), Toast.LENGTH_SHORT).show();
							return;
						}
						// The decrypted stream goes to PDFViewerActivity through the
						// FragmentNavigator singleton, not through the intent, so the intent
						// carries only the title.
						FragmentNavigator.getInstance().stream = result;
						Intent intent = new Intent(activ, PDFViewerActivity.class);
						intent.putExtra("PDF Name", titleMedia);
						activ.startActivity(intent);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
				};
				tache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides a view out to the left by one of its own widths over 400 ms. It pairs with
	 * inFromRightAnimation for forward navigation.
	 */
	public final Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		outtoLeft.setDuration(400);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		outtoLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return outtoLeft;
	}

	/**
	 * Builds the archive list of the given product against views found in act, only when no
	 * archive adapter exists yet. It wires the filter field, clear button and item clicks the same
	 * way initViews does.
	 */
	public void refreshArchived(final String id, final Activity act) {
		if (archiveAdapter == null) {

			ArticleDao a = new ArticleDao(act.getApplicationContext());
			a.open();
			final String product = id;
			List<Article> article = a.findArchivedByProduct(product);
			a.close();

			resultList = (ListView) act.findViewById(R.id.result_list);
			resultList.setTextFilterEnabled(false);
			archiveAdapter = new ArticleAdapter(act.getApplicationContext(), article, false);
			resultList.setAdapter(archiveAdapter);

			filterEditText = (EditText) act.findViewById(R.id.filterEditText);

			titleLabel = (TextView) act.findViewById(R.id.titleLabel);
			viewFlipper = (ViewFlipper) act.findViewById(R.id.viewFlipper);

			viewFlipper.setDisplayedChild(3);

			filterEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (clearFilterButton != null && archiveAdapter != null) {

						if (s.toString().isEmpty()) {
							archiveAdapter.getFilter().filter("");
							clearFilterButton.setVisibility(View.INVISIBLE);
							try {
								filterEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.loupe), null);
							} catch (Exception e) {
							}
						}
						if (s.length() > 0) {
							clearFilterButton.setVisibility(View.VISIBLE);
							filterEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
							archiveAdapter.getFilter().filter(s.toString());
						}

						resultList.setAdapter(archiveAdapter);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			});

			clearFilterButton = (Button) act.findViewById(R.id.clearFilterButton);
			clearFilterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					filterEditText.setText("");
					archiveAdapter.getFilter().filter("");

					clearFilterButton.setVisibility(View.INVISIBLE);
					try {
						filterEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.loupe), null);
					} catch (Exception e) {
					}

					resultList.setAdapter(archiveAdapter);
				}
			});

			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> list, View v, int position, long id) {
					// The treatise is looked up again on every click, so the title and the
					// showArticle call use the product's current record.
					TraiteDao2 data = new TraiteDao2(act.getApplicationContext());
					data.open();
					Traite traite = data.findById(product);
					data.close();

					ShowFicheArticle.getInstance().showArticle(
							archiveAdapter.displayedArticles.get(position), act,
							isArticleBookmarked,
							archiveAdapter.displayedArticles.get(position).positon, selectedIndex, product, traite);

					titleLabel.setText(traite.libelle);
					viewFlipper.setDisplayedChild(2);
				}
			});
		}
	}

	/**
	 * True only when an active network exists and reports itself both available and connected.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isAvailable() &&
				cm.getActiveNetworkInfo().isConnected();
	}

	@Override
	public boolean onContentTapped() {
		// Tapping the content closes the sidebar if it is open. Returning false leaves the tap to
		// the content view.
		animationLayout.hideIfOpen();
		return false;
	}

	/**
	 * Returns true only when every active article of the product has a download entry with a
	 * title. A product with no active articles therefore counts as downloaded.
	 */
	public boolean isTraiteDownloaded(String traite) {

		ArticleDao a = new ArticleDao(getApplicationContext());
		DownloadDao b = new DownloadDao(getApplicationContext());
		b.open();
		a.open();
		for (Article article : a.findActiveByProduct(traite)) {
			Entry e = b.findByArticle(article.id);
			if (e != null && e.title != null) {
				continue;
			}
			return false;
		}
		a.close();
		b.close();
		return true;
	}

	@Override
	public void onSidebarOpened() {
	}

	@Override
	public void onSidebarClosed() {
	}

	/**
	 * Records where a touch went down and where it came up, and treats a horizontal travel above
	 * 100 pixels as a swipe.
	 */
	public class SwipeTouchListener implements View.OnTouchListener {
		public float downX;
		public float downY;
		public float upX;
		public float upY;
		public Activity activity;

		public SwipeTouchListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View vv, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				// Returning true on the down event is what makes the view deliver the matching up
				// event to this listener.
				return true;
			}

			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();

				// Positive deltaX means a swipe to the left. For a swipe from x 400 to x 250,
				// deltaX is 150, which is past the 100-pixel threshold, so toggleFullscreen runs.
				// A swipe in either direction toggles.
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				//horizontal swipe detection
				if (Math.abs(deltaX) > 100) {
					if (deltaX < 0) {
						toggleFullscreen();
						return true;
					}
					if (deltaX > 0) {
						toggleFullscreen();
						return true;
					}
					if (Math.abs(deltaY) > 100) {
						if (deltaY < 0) {
							return true;
						}
						return true;
					}
					return false;
				}

				return false;
			}
			}
			return false;
		}
	}

	/**
	 * Bridge object called from page scripts through window.JSInterface. The article header's
	 * testEcho function sends it the inner HTML of a reference tooltip element.
	 */
	public class JSInterface {

		@JavascriptInterface
		public void doEchoTest(String echo) {
			// The link phrase to cut at depends on the language: French, Italian, and Spanish for
			// any other language, matching the phrases the landscape loader writes into the page.
			String linkText;

			if (LanguageManager.getInstance().currentLanguage.equals("fr")) {
				linkText = "Cliquez ici pour aller";
			} else {
				if (LanguageManager.getInstance().currentLanguage.equals("it")) {
					linkText = "Cliccare qui per andare alla";
				} else {
					linkText = "Clique aqu\u00ed para ir";
				}
			}

			// The reference text is everything before the "[inter-ref]" marker when there is one,
			// otherwise everything before the language's link phrase. Spanish also accepts an
			// alternative phrase.
			if (echo.contains("[inter-ref]")) {
				valueOfHtml = echo.substring(0, echo.indexOf("[inter-ref]"));
			} else {
				if (LanguageManager.getInstance().currentLanguage.equals("es")) {
					if (echo.contains("Haga clic aqu\u00ed para")) {
						valueOfHtml = echo.substring(0, echo.indexOf("Haga clic aqu\u00ed para"));
					} else {
						valueOfHtml = echo.substring(0, echo.indexOf(linkText));
					}
				} else {
					valueOfHtml = echo.substring(0, echo.indexOf(linkText));
				}
			}

			// The bridge is called off the main thread, so building and showing the popup is
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String dataHtml;

					// On the first reference, a new popup is built and refAfficher is set.
					// Afterwards, a popup is rebuilt only when the previous one is no longer
					// showing while refAfficher is still true, for example after it was closed
					// without its OK button.
					if (refAfficher == false) {
						LayoutInflater li = (LayoutInflater) FicheTraiteSmart.this.getApplicationContext()
								.getSystemService(LAYOUT_INFLATER_SERVICE);
						View popupView = li.inflate(R.layout.webview_popup, (ViewGroup) findViewById(R.id.popup_element));
						WebView wv = (WebView) popupView.findViewById(R.id.reference_webview);
						wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						dataHtml = "<html><head><style type='text/css'>"
								+ "@font-face {font-family: 'NexusSansPro';"
								+ "src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')"
								+ "}body {font-family: 'NexusSansPro';}</style>"
								+ "<script type='text/javascript' src='file:///android_asset/webfile/jquery.txt'></script>"
								+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id); "
								+ "  $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
								+ "<script>function testEcho(id){  valueOfDiv = document.getElementById(id).innerHTML; "
								+ "window.JSInterface.doEchoTest(valueOfDiv);}</script>"
								+ "<meta name='format-detection' content='telephone=no'>"
								+ "<LINK rel='stylesheet' type='text/css' href='file:///android_asset/webfile/article-offline.css'>"
								+ "</head><body id='allcorp' bgcolor='#ffffff'><br>";

						String articleData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + dataHtml + valueOfHtml + "</body></html>";
						wv.loadDataWithBaseURL("file:///android_asset/webfile/", articleData, "text/html", "UTF-8", "");
						// Links inside the reference popup go through LinkWebViewClient, which
						// handles only external http links.
						wv.setWebViewClient(new LinkWebViewClient());
						referencePopup = new AutoUpdatePopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
						View parent = findViewById(R.id.animationLayout);
						referencePopup.setAnimationStyle(R.style.AnimationPopup_tablette);
						referencePopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

						refAfficher = true;

						Button btnPopupClose = (Button) popupView.findViewById(R.id.reference_OK_Button);
						btnPopupClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								referencePopup.dismiss();
								valueOfHtml = "";
								refAfficher = false;
							}
						});

					} else {
						// This second path also sets the popup title and suspends auto-update
						// until the popup is dismissed.
						if (!referencePopup.isShowing() && refAfficher) {
							LayoutInflater li0 = (LayoutInflater) FicheTraiteSmart.this.getApplicationContext()
									.getSystemService(LAYOUT_INFLATER_SERVICE);
							View popupView0 = li0.inflate(R.layout.webview_popup, (ViewGroup) findViewById(R.id.popup_element));
							WebView wv0 = (WebView) popupView0.findViewById(R.id.reference_webview);
							wv0.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							TextView tv0 = (TextView) popupView0.findViewById(R.id.title);
							tv0.setText(R.string.lien_reference);

							dataHtml = "<html><head><style type='text/css'>"
									+ "@font-face {font-family: 'NexusSansPro';"
									+ "src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')"
									+ "}body {font-family: 'NexusSansPro';}</style>"
									+ "<script type='text/javascript' src='file:///android_asset/webfile/jquery.txt'></script>"
									+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id); "
									+ "  $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
									+ "<script>function testEcho(id){  valueOfDiv = document.getElementById(id).innerHTML; "
									+ "window.JSInterface.doEchoTest(valueOfDiv);}</script>"
									+ "<meta name='format-detection' content='telephone=no'>"
									+ "<LINK rel='stylesheet' type='text/css' href='file:///android_asset/webfile/article-offline.css'>"
									+ "</head><body id='allcorp' bgcolor='#ffffff'><br>";

							String articleData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + dataHtml + valueOfHtml + "</body></html>";
							wv0.loadDataWithBaseURL("file:///android_asset/webfile/", articleData, "text/html", "UTF-8", "");
							wv0.setWebViewClient(new LinkWebViewClient());
							referencePopup = new AutoUpdatePopup(popupView0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
							View parent0 = findViewById(R.id.animationLayout);
							referencePopup.setAnimationStyle(R.style.AnimationPopup_tablette);
							AppUtils.disableAutoUpdate(getApplicationContext());
							referencePopup.showAtLocation(parent0, Gravity.NO_GRAVITY, 0, 0);
							AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
								@Override
								public void onDismiss() {
									AppUtils.enableAutoUpdate(getApplicationContext());
								}
							};
							referencePopup.setOnDismissListener(referencePopup);
							referencePopup.dismissListener = dismissListener;
							refAfficher = true;

							Button btnPopupClose = (Button) popupView0.findViewById(R.id.reference_OK_Button);
							btnPopupClose.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									referencePopup.dismiss();
									valueOfHtml = "";
									refAfficher = false;
								}
							});
						}
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public String toString() {
			return "JSInterface";
		}
	}

	/**
	 * Handles links in reference popups: the "emc:" prefix is removed, an http link opens in
	 * WebViewSmart when a connection exists, and true is always returned so the popup never
	 * navigates itself.
	 */
	public class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("emc:")) {
				// Everything after the first "emc:" becomes the link.
				String lien = url.split("emc:")[1];
				url = lien;
			}
			if (url.contains("http://")) {
				if (!AppUtils.checkInternetConnection(getApplicationContext())) {
					final AlertDialog noInternetDialog = new AlertDialog.Builder(FicheTraiteSmart.this)
							.create();
					noInternetDialog.setTitle(getApplicationContext().getString(R.string.noInternetTitle));
					noInternetDialog.setMessage(getApplicationContext().getString(R.string.noInternetBody));
					noInternetDialog.setButton(getApplicationContext().getString(R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							noInternetDialog.dismiss();
						}
					});
					noInternetDialog.show();
				} else {

					Intent intent = new Intent(FicheTraiteSmart.this, WebViewSmart.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("URL", url);
					intent.putExtra("URL2", "");
					otherIntentLunched = true;
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * Routes links clicked in article and description pages: mailto, external http, and the
	 * "emc:"-prefixed internal links for tables, figures, references, the affiliations toggle and
	 * PDFs. The checks are independent ifs, and the page itself never navigates because true is
	 * always returned.
	 */
	public class ArticleWebViewClient extends WebViewClient {

		public Activity activity;
		public List<Article2> figures;

		public ArticleWebViewClient(Activity activity, List<Article2> figures) {
			this.activity = activity;
			this.figures = figures;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Looks among the activities that accept a plain-text send for one whose package or
			// class name contains "gmail". Without such an activity, the link does nothing.
			if (url.contains("mailto:")) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.setType("plain/text");
				PackageManager pm = activity.getPackageManager();
				List<ResolveInfo> resInfoList = pm.queryIntentActivities(sendIntent, 0);
				if (!resInfoList.isEmpty()) {
					boolean found = false;
					for (ResolveInfo resolveInfo : resInfoList) {
						if (resolveInfo.activityInfo.packageName.toLowerCase().contains("gmail") ||
								resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
							// Drops the seven characters of "mailto:" so only the recipient
							// remains.
							sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(7)});
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Comment");
							sendIntent.setPackage(resolveInfo.activityInfo.packageName);
							found = true;
							break;
						}
					}
					if (found == false)
						return true;

					otherIntentLunched = true;
					activity.startActivity(Intent.createChooser(sendIntent, "Partager par:"));
				}
			}
			if (url.contains("http://")) {
				if (!AppUtils.checkInternetConnection(activity.getApplicationContext())) {
					final AlertDialog noInternetDialog = new AlertDialog.Builder(FicheTraiteSmart.this)
							.create();
					noInternetDialog.setTitle(activity.getApplicationContext().getString(R.string.noInternetTitle));
					noInternetDialog.setMessage(activity.getApplicationContext().getString(R.string.noInternetBody));
					noInternetDialog.setButton(activity.getApplicationContext().getString(R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							noInternetDialog.dismiss();
						}
					});
					noInternetDialog.show();
				} else {
					Activity activit = activity;
					Intent intent = new Intent(activit, WebViewSmart.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("URL", url.substring(url.indexOf("http://")));
					intent.putExtra("URL2", "");
					otherIntentLunched = true;
					activity.startActivity(intent);
				}
			}
			if (url.contains("emc:")) {

				String lien = url.split("emc:")[1];
				// endElement is the last character of the link. The "#" check further down
				// recomputes the same value.
				String endElement = lien.substring(lien.length() - 1, lien.length());
				// A "#tbl" fragment names a file in the article folder: the text after "#" plus
				// ".html" is read and passed as URL2 with isTable set. When that read fails, html
				// is null and URL2 carries the text "null".
				if (lien.contains("#tbl")) {

					String id = lien.substring(lien.indexOf("#tbl"));
					String dossier = id.substring(1);

					try {
						AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentArticle.titre + "/article/" + dossier);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Activity activit = activity;
					Intent intent = new Intent(activit, WebViewSmart.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					String html;
					String path = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + dossier + ".html";
					File fich = new File(path);
					try {
						FileInputStream fis = new FileInputStream(fich);
						html = convertStreamToString(fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						html = null;
					} catch (Exception e) {
						e.printStackTrace();
						html = null;
					}

					intent.putExtra("URL2", "" + html);
					intent.putExtra("URL", "");
					intent.putExtra("isTable", "yes");
					otherIntentLunched = true;
					activity.startActivity(intent);
				}
				// "#tab" links load the same kind of file, without the isTable extra.
				if (lien.contains("#tab")) {
					Activity activit = activity;
					Intent intent = new Intent(activit, WebViewSmart.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

					String id = lien.substring(lien.indexOf("#tab"));
					String dossier = id.substring(1);
					String html;
					String path = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + dossier + ".html";
					File fich = new File(path);
					try {
						FileInputStream fis = new FileInputStream(fich);
						html = convertStreamToString(fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						html = null;
					} catch (Exception e) {
						e.printStackTrace();
						html = null;
					}

					intent.putExtra("URL2", "" + html);
					intent.putExtra("URL", "");
					otherIntentLunched = true;
					activity.startActivity(intent);
				}
				// Everything after "#figure/", for example "fig3" in "#figure/fig3", is matched
				// against the figure codes. The figures are loaded on first use when the client
				// was created without a list.
				if (lien.contains("#figure")) {
					String id = lien.substring(lien.indexOf("#figure/fig"));
					String dossier = id.substring(8);
					int pos = 0;
					boolean trouve = false;
					if (figures == null) {
						figures = ArticleLoader.getInstance().loadArticles(currentArticle.id, activity.getApplicationContext());
					}
					// The loop does not stop at the first match, so when codes repeat, the last
					// matching figure is opened.
					for (int i = 0; i < figures.size(); i++) {
						if (dossier.equals(figures.get(i).code)) {
							trouve = true;
							pos = i;
						}
					}
					if (trouve == true) {
						try {
							try {
								AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentArticle.titre + "/article/" + figures.get(pos).titre);
							} catch (Exception e) {
								e.printStackTrace();
							}

							Activity activit = activity;
							Intent intent = new Intent(activit, IconoActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("urlimg", AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + figures.get(pos).fileUrl);
							intent.putExtra("title", figures.get(pos).titre);
							intent.putExtra("description", figures.get(pos).caption);
							intent.putExtra("portrait", false);
							// The viewer reads the article's figures and the figure's place among them
							intent.putExtra("articleId", currentArticle.id);
							// The viewer gets the article id and the figure's index from
							// FicheTraiteActivity.indexOfFigure, computed from the full link.
							intent.putExtra("indice_icono", FicheTraiteActivity.indexOfFigure(figures, lien));
							otherIntentLunched = true;
							activity.startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// "#bib12" gives "12". The page's testEcho is then called on
				// "tooltip-art-idbib12", and it sends that element's HTML back to doEchoTest for
				// the reference popup.
				if (lien.contains("#bib")) {
					String id = lien.substring(lien.indexOf("#bib"));
					String dossier2 = id.substring(4);
					try {
						AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentArticle.titre + "/article/" + "reference_" + dossier2);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String chaine = "tooltip-art-idbib" + dossier2;
					webView.loadUrl("javascript:testEcho('" + chaine + "');");
				}
				// A link ending in "#" toggles the affiliations block, and affiliationsState
				// remembers which of the two states is showing.
				if (lien.substring(lien.length() - 1, lien.length()).contains("#")) {

					// Toggle the display of the affiliations block
					if (affiliationsState == 0) {
						webView.loadUrl("javascript:document.getElementsByClassName('affiliations')[0].style.display = 'none';");
						webView.loadUrl("javascript:document.getElementsByClassName('affiliations')[1].style.display = 'block';");
						webView.loadUrl("javascript:document.getElementById('affiliations_content').style.display = 'block';");
						affiliationsState = 1;
					} else {
						affiliationsState = 0;
						webView.loadUrl("javascript:document.getElementsByClassName('affiliations')[0].style.display = 'block';");
						webView.loadUrl("javascript:document.getElementsByClassName('affiliations')[1].style.display = 'none';");
						webView.loadUrl("javascript:document.getElementById('affiliations_content').style.display = 'none';");
					}
				}

				// A plain PDF in the article folder is preferred. Otherwise the ".pdf.Crypt.sec"
				// copy is opened. When neither exists, nothing opens, although otherIntentLunched
				// has already been set.
				if (lien.contains(".pdf")) {
					final String link1 = lien;
					otherIntentLunched = true;
					String path = AppUtils.pathData() +
							"/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + link1;
					File fich = new File(path);
					if (fich.exists()) {
						openPDF(AppUtils.pathData() +
								"/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + link1, currentArticle.titre, activity);
					} else {
						String link2 = link1.replace(".pdf", ".pdf.Crypt.sec");
						path = AppUtils.pathData() +
								"/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + link2;
						fich = new File(path);
						if (fich.exists()) {
							openPDF(AppUtils.pathData() +
									"/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + currentArticle.id + "/" + link1.replace(".pdf", ".pdf.Crypt.sec"), currentArticle.titre, activity);
						}
					}
				}
			}

			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	// Font size, favourite, note and outline buttons of the article page, for the article in currentArticle
	public void initArticleButtons() {
		//======================================================================
		// taille du texte
		final ImageButton fontSizeButton = (ImageButton) findViewById(R.id.fontSizeButton);
		// Shows the three font sizes with the current one highlighted. Choosing one sets the
		// WebView zoom to 200, 250 or 300 percent and stores the size in AppUtils, where rotation
		// and initViews read it.
		fontSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSizeButton.setBackgroundResource(R.drawable.ac_font_selector);
				int fontSize = AppUtils.fontSize;
				if (fontSize == 1) {
					fontSmallOption = new MenuItem(1, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_small_selected), true);
					fontMediumOption = new MenuItem(2, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_medium), true);
					fontLargeOption = new MenuItem(3, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_large), true);
				} else if (fontSize == 2) {
					fontSmallOption = new MenuItem(1, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_small), true);
					fontMediumOption = new MenuItem(2, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_medium_selected), true);
					fontLargeOption = new MenuItem(3, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_large), true);
				} else if (fontSize == 3) {
					fontSmallOption = new MenuItem(1, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_small), true);
					fontMediumOption = new MenuItem(2, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_medium), true);
					fontLargeOption = new MenuItem(3, "",
							PushFragmentActivity.activity.getResources().getDrawable(R.drawable.font_large_selected), true);
				}
				final ArticleActionPopup fontPopup = new ArticleActionPopup(PushFragmentActivity.activity, 0);
				fontPopup.addItems(fontSmallOption, fontMediumOption, fontLargeOption, fontSizeButton);
				fontPopup.selectionListener = new ArticleActionPopup.SelectionListener() {
					@Override
					public void onItemSelected(ArticleActionPopup source, int pos, int actionId) {
						MenuItem item = fontPopup.items.get(pos);
						WebSettings settings = webView.getSettings();
						// Action ids 1 and 2 pick small and medium. Any other id counts as large.
						if (actionId == 1) {
							settings.setTextZoom(200);
							AppUtils.fontSize = 1;
						} else if (actionId == 2) {
							settings.setTextZoom(250);
							AppUtils.fontSize = 2;
						} else {
							settings.setTextZoom(300);
							AppUtils.fontSize = 3;
						}
					}
				};
				fontPopup.showAtAnchorAdjusted(v);
			}
		});

		//======================================================================
		// favoris
		final ImageButton favorisButton = (ImageButton) findViewById(R.id.favorisButton_article);
		// The star icon and isArticleBookmarked follow the favourites table for the current
		// article. The flag is what later showArticle calls receive.
		FavorisDao db = new FavorisDao(getApplicationContext());
		db.open();
		Item favorisArticle = db.findByArticle(currentArticle.id);
		db.close();
		if (favorisArticle != null) {
			favorisButton.setBackgroundResource(R.drawable.ac_star_selector);
			isArticleBookmarked = true;
		} else {
			favorisButton.setBackgroundResource(R.drawable.ic_star_selector_unepressed);
			isArticleBookmarked = false;
		}

		favorisButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favourite popup receives the article id, treatise name and article title, so
				// it can act on this article when the user chooses.
				ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 7);
				popup.showFlagOrRating(FicheTraiteSmart.this, true, favorisButton, currentArticle.id, null, currentTraite.libelle, currentArticle.titre);
				popup.showAtAnchorAdjusted(v);
			}
		});

		//========================================================================
		// notes
		NoteDao db3 = new NoteDao(getApplicationContext());
		db3.open();
		final Link link2 = db3.findByArticle(currentArticle.id);
		db3.close();

		ImageButton noteButton = (ImageButton) findViewById(R.id.noteButton);

		if (link2 != null)
			noteButton.setBackgroundResource(R.drawable.ac_notes_selector);
		else
			noteButton.setBackgroundResource(R.drawable.ic_notes_selector);

		// The note found at bind time is handed to the popup listener. A note created afterwards
		// is not seen until the buttons are bound again.
		noteButton.setOnClickListener(new ShowPopupClickListener(this, noteButton, link2));

		//========================================================================
		// plan

		final ImageButton sommaireButton = (ImageButton) findViewById(R.id.sommaireButton);
		// Shows the article's section outline in a popup placed next to the outline button, and
		// puts back the button's normal icon when the popup closes.
		sommaireButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					AnalyticsTracker.getInstance().logScreen("/3.4.6/" + currentTraite.libelle + "/" + currentArticle.titre + "/article/plan");
				} catch (Exception e) {
					e.printStackTrace();
				}

				final ArticleActionPopup popupSummary;
				popupSummary = new ArticleActionPopup(getApplicationContext(), 5);

				popupSummary.showArticleSections(currentArticle, getApplicationContext(), webView, sommaireButton);

				// The popup is prepared before its view is measured, so the measured width and
				// height reflect the section list.
				popupSummary.prepare();

				popupSummary.suppressDismiss = false;

				int[] location = new int[2];

				v.getLocationOnScreen(location);

				Rect anchorRect =
						new Rect(location[0], location[1], location[0] + v.getWidth(), location[1]
								+ v.getHeight());

				popupSummary.popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				popupSummary.popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				int popupHeight = popupSummary.popupView.getMeasuredHeight();

				// A width already set on the popup is kept. Only a width of 0 is replaced by the
				// measured width.
				if (popupSummary.popupWidth == 0) {
					popupSummary.popupWidth = popupSummary.popupView.getMeasuredWidth();
				}
				int popupWidth = popupSummary.popupWidth;

				int screenWidth = popupSummary.windowManager.getDefaultDisplay().getWidth();

				int screenHeight = popupSummary.windowManager.getDefaultDisplay().getHeight();

				int xPos = 0;
				// The popup is aligned to the left edge when it would overflow the screen, and
				// centred on the anchor only when the anchor is wider than the popup. Otherwise x
				// stays 0.
				if (anchorRect.left + popupWidth > screenWidth) {
					xPos = 0;
				} else if (v.getWidth() > popupWidth) {
					xPos = anchorRect.centerX();
				}

				int anchorPos = anchorRect.centerX();

				// determine whether bubble goes above or below
				int yPos;

				boolean onTop;

				int topSpace = anchorRect.top;

				int bottomSpace = screenHeight - anchorRect.bottom;
				// The popup goes on the side with more room. With a 1920-pixel screen and an
				// anchor spanning 1700 to 1800, topSpace is 1700 and bottomSpace is 120, so it
				// goes above. A 600-pixel popup then gets y = 1700 - 600 = 1100, while a popup
				// taller than 1700 is placed at y = 15.
				onTop = topSpace > bottomSpace;

				if (onTop) {
					if (popupHeight > topSpace) {
						yPos = 15;
					} else {
						yPos = anchorRect.top - popupHeight;
					}
				} else {
					yPos = anchorRect.bottom;
				}

				// The animation style follows the side chosen and where the anchor's centre lies
				// across the screen.
				popupSummary.setAnimStyle(screenWidth, anchorPos, onTop);

				popupSummary.mWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);

				popupSummary.setDismissCallback(new ArticleActionPopup.DismissCallback() {

					@Override
					public void onDismiss() {
						sommaireButton.setBackgroundResource(R.drawable.ic_sommaire_selector);
					}
				});
			}
		});
	}
}
