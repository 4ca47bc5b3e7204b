/*
 * Shows the currently loaded article's HTML full screen in a WebView and reacts to the links
 * tapped inside it. onCreate reads the article, its HTML and its file list from static fields of
 * FicheTraiteActivity. It installs ArticleWebViewClient and a JavascriptBridge registered as
 * "JSInterface", and wires the close, note, font-size, favourite and share buttons.
 * ArticleWebViewClient routes "emc:" links by fragment: tables open in NavigateurWebEMC, figures
 * start FigureLoadTask, which decodes thumbnails into static bitmap lists and fills the figure
 * popup, and bibliography links call the page's testEcho function. doEchoTest, the bridge method,
 * opens a reference popup whose links go through LinkWebViewClient.
 */
package com.emc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.database.FavorisDao;
import app.database.NoteDao;
import app.language.AppUtils;
import app.language.ArrowUpdateRunnable;
import app.language.ArrowVisibilityListener;
import app.language.ArticleFontSizeListener;
import app.language.ArticleThumbnailClickListener;
import app.language.FullScreenArrowScrollListener;
import app.language.FullScreenDismissListener;
import app.language.FullScreenHorizontalTouchListener;
import app.language.FullScreenIconoClickListener;
import app.language.FullScreenTouchListener;
import app.language.HorizontalScrollRunnable;
import app.language.PopupCloseClickListener;
import app.language.ThumbnailSelectClickListener;
import app.model.Article2;
import app.model.Item;
import app.model.Link;
import app.support.LanguageManager;
import app.ui.ArticleActionPopup;
import app.ui.MenuItem;

import com.emc.BaseActivityStatus;
import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.MyHorizontalScrollView;
import com.emc.customViews.MyScrollView;
import com.melvirex.activity.PushFragmentActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FullScreenArticleActivity extends BaseActivityStatus
{
	/**
	 * The static views are reassigned by every onCreate, so they always refer to the views of the
	 * most recently created instance.
	 */
	public static WebView webView_article_onFullScreen;
	public static ProgressBar pb_article_fullScreen;
	public static ImageView btn_close_fullScreen;
	public static TextView txt_name_article;
	public static ImageButton btn_note_article, btn_size_txt_article,
			btn_favoris_article, btn_partage_article;
	/**
	 * Body HTML of the reference popup. doEchoTest sets it; it is cleared when the popup's button
	 * closes it or when an http link inside it is followed.
	 */
	public String valueOfHtml = "";
	/**
	 * Stays null until doEchoTest first builds the popup on the UI thread.
	 */
	public AutoUpdatePopup referencePopup;
	/**
	 * True from the moment a reference popup is built. Only the popup's close button and
	 * LinkWebViewClient's http branch set it back to false.
	 */
	public boolean referenceOpen = false;
	public JavascriptBridge jsBridge;
	/**
	 * Entries of FicheTraiteActivity.mmcfiles whose type is 1, kept in their original order;
	 * indices here match listfig and listfigShadow.
	 */
	public List<Article2> figures;
	public View contentView = null;
	/**
	 * Reduced figure bitmaps, one per entry of figures, with null where a file failed to decode.
	 */
	public static List<Bitmap> listfig;
	/**
	 * drawShadow result for each listfig bitmap at the same index, or null where listfig holds
	 * null.
	 */
	public static List<Bitmap> listfigShadow;
	/**
	 * Index into figures of the figure shown in the popup; set by onPostExecute before the keyword
	 * images are decoded.
	 */
	public static int currentFigureIndex;
	public AspectRatioImageView figureImage;
	/**
	 * Figure viewer popup built over contentView in onCreate and shown by FigureLoadTask.
	 */
	public static AutoUpdatePopup popup_icono;
	/**
	 * Font size choices 1 to 3; the one equal to AppUtils.fontSize gets a "selected" drawable.
	 */
	public MenuItem sizeOptionOne, sizeOptionTwo, sizeOptionThree;
	public ArticleActionPopup sizePopup;
	/**
	 * 0 while the collapsed affiliations block is shown, 1 while the expanded one is; toggled by
	 * emc links ending in "#".
	 */
	public int affiliationsShown = 0;
	public static int lastThumbIndex;
	/**
	 * Filled with the keyword images of the current figure in onPostExecute.
	 */
	public LinearLayout thumbnailStrip;
	public LinearLayout secondaryStrip;
	/**
	 * Reset to false whenever a figure is opened in the popup.
	 */
	public boolean zoomActive = false;
	/**
	 * Keyword images of the current figure. The previous bitmaps are recycled before each rebuild,
	 * so any view still holding them must be replaced in the same pass.
	 */
	public static List<Bitmap> listVerte;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, which would otherwise
		// return null.
		this.setContentView(R.layout.full_screen_article_activity);

		btn_close_fullScreen = (ImageView) findViewById(R.id.btn_close_fullScreen);
		txt_name_article = (TextView) findViewById(R.id.txt_titre_article_fullScreen);
		btn_note_article = (ImageButton) findViewById(R.id.btn_note_article);
		btn_size_txt_article = (ImageButton) findViewById(R.id.btn_sizeText_article);
		btn_favoris_article = (ImageButton) findViewById(R.id.btn_favoris_article);
		btn_partage_article = (ImageButton) findViewById(R.id.btn_partage_article);
		webView_article_onFullScreen = (WebView) findViewById(R.id.webView_fullscreen_article);
		pb_article_fullScreen = (ProgressBar) findViewById(R.id.progressBar_fullScreen);
		// Per-instance popup state starts empty, since a new activity has no reference popup yet.
		referencePopup = null;
		affiliationsShown = 0;
		// The figure lists are rebuilt for this instance and its article.
		listfig = null;
		// The bridge is added before any page loads, so the article's scripts can call doEchoTest
		// under the name "JSInterface".
		jsBridge = new JavascriptBridge(this);
		webView_article_onFullScreen.getSettings().setJavaScriptEnabled(true);
		webView_article_onFullScreen.addJavascriptInterface(jsBridge,
				"JSInterface");
		webView_article_onFullScreen.setLayerType(View.LAYER_TYPE_SOFTWARE,
				null);
		webView_article_onFullScreen.setLayerType(View.LAYER_TYPE_SOFTWARE,
				null);
		// The client shows pb_article_fullScreen while the article loads and handles every link
		// tapped in it.
		ArticleWebViewClient client = new ArticleWebViewClient(this,
				FicheTraiteActivity.mmcfiles, pb_article_fullScreen);
		webView_article_onFullScreen.setWebViewClient(client);
		try
		{
			webView_article_onFullScreen.loadDataWithBaseURL("file:///"
					+ AppUtils.pathData() + "/EMCArticleGratuit_"
					+ LanguageManager.getInstance().getCurrentLanguage() + "/"
					+ FicheTraiteActivity.LoadedArticle.id + "/",
					FicheTraiteActivity.str_htmlCurrentArticle, "text/html",
					"UTF-8", "");
		} catch (Exception e)
		{
			// A failure here is only printed; the activity stays open with whatever the WebView
			// shows.
			e.printStackTrace();
		}
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once per activity; FigureLoadTask fills its child views each time a figure link
		// is tapped.
		contentView = (View) layoutInflater.inflate(R.layout.icono_popup,
				(ViewGroup) findViewById(R.id.popup_icono));
		// Full-screen, focusable popup; it is only shown later by FigureLoadTask.
		popup_icono = new AutoUpdatePopup(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup_icono.setAnimationStyle(R.style.PopupAnimation);

		txt_name_article.setText(FicheTraiteActivity.LoadedArticle.titre);
		// If AppUtils.fontSize is not 1, 2 or 3, none of the branches runs, so all three items
		// stay null when they are passed to addItems.
		if (AppUtils.fontSize == 1)
		{
			sizeOptionOne = new MenuItem(
					1,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_selected_small),
					true);
			sizeOptionTwo = new MenuItem(
					2,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_unselected_medium),
					true);
			sizeOptionThree = new MenuItem(
					3,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_unselected_big),
					true);
		} else if (AppUtils.fontSize == 2)
		{
			sizeOptionOne = new MenuItem(
					1,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_unselected_small),
					true);
			sizeOptionTwo = new MenuItem(
					2,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_selected_medium),
					true);
			sizeOptionThree = new MenuItem(
					3,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_unselected_big),
					true);
		} else if (AppUtils.fontSize == 3)
		{
			sizeOptionOne = new MenuItem(
					1,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_unselected_small),
					true);
			sizeOptionTwo = new MenuItem(
					2,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_unselected_medium),
					true);
			sizeOptionThree = new MenuItem(
					3,
					"",
					PushFragmentActivity.activity
							.getResources()
							.getDrawable(
									R.drawable.selector_fontsize_selected_big),
					true);
		}
		// Horizontal row of the three size items, anchored to btn_size_txt_article;
		// ArticleFontSizeListener receives the activity so it can apply the chosen size.
		sizePopup = new ArticleActionPopup(getApplicationContext(), ArticleActionPopup.HORIZONTAL);

		sizePopup.addItems(sizeOptionOne, sizeOptionTwo, sizeOptionThree,
				btn_size_txt_article);

		sizePopup.selectionListener = new ArticleFontSizeListener(this);
		// Check if an article is a favorite
		FavorisDao dfavori = new FavorisDao(
				FullScreenArticleActivity.this.getApplicationContext());
		// Each DAO is opened just for its single lookup and closed right after, so no database
		// handle outlives onCreate.
		dfavori.open();
		Item findArticle = dfavori
				.findByArticle(FicheTraiteActivity.LoadedArticle.id);
		dfavori.close();

		// A favourite row for this article id selects the pressed icon; otherwise the plain icon
		// is used.
		if (findArticle != null)
		{
			btn_favoris_article
					.setBackgroundResource(R.drawable.icon_fav_articlepage_press);
		} else
		{
			btn_favoris_article
					.setBackgroundResource(R.drawable.icon_fav_articlepage);
		}

		// Check if an article has a note
		NoteDao dnote = new NoteDao(
				FullScreenArticleActivity.this.getApplicationContext());
		dnote.open();
		Link fiindNoteArticle = dnote
				.findByArticle(FicheTraiteActivity.LoadedArticle.id);
		dnote.close();
		// Same rule for notes: a stored note selects the pressed note icon.
		if (fiindNoteArticle != null)
		{
			btn_note_article
					.setBackgroundResource(R.drawable.icon_note_articlepage_press);
		} else
		{
			btn_note_article
					.setBackgroundResource(R.drawable.icon_note_default_article2);
		}

		btn_close_fullScreen.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Closing only finishes this activity; the static fields keep their values until
				// the next onCreate.
				FullScreenArticleActivity.this.finish();
			}
		});

		btn_note_article.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new note editor popup is built on every tap, bound to the loaded article id
				// and the traite label, and anchored to the tapped button.
				ArticleActionPopup actionPopup = new ArticleActionPopup(
						getApplicationContext(), 3);
				actionPopup.showNoteEditor(
						FicheTraiteActivity.LoadedArticle.id,
						FullScreenArticleActivity.this, btn_note_article,
						FicheTraiteActivity.traite.libelle);
				actionPopup.showAtAnchorOffset(v);

				// toggleSoftInput shows the keyboard if it is hidden, so the editor can be typed
				// into at once.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

			}
		});

		btn_size_txt_article.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The pressed icon is set before the size popup appears.
				btn_size_txt_article.setBackground(getResources().getDrawable(
						R.drawable.icon_textsize_articlepage_press));
				sizePopup.showAtAnchorOffset(v);

			}
		});

		btn_favoris_article.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The favourite popup is placed by hand here instead of through
				// showAtAnchorOffset; prepare must run before popupView is measured.
				ArticleActionPopup popupBase = new ArticleActionPopup(
						FullScreenArticleActivity.this.getApplicationContext(),
						7);

				popupBase.showFlagOrRating(FullScreenArticleActivity.this,
						true, btn_favoris_article,
						FicheTraiteActivity.LoadedArticle.id, null,
						FicheTraiteActivity.traite.libelle,
						FicheTraiteActivity.LoadedArticle.titre);
				popupBase.prepare();
				popupBase.suppressDismiss = false;

				// Anchor rectangle in screen coordinates, used for both the horizontal and the
				// vertical choice.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Rect anchorRect = new Rect(location[0], location[1],
						location[0] + v.getWidth(), location[1] + v.getHeight());

				// Measuring with WRAP_CONTENT gives the natural height; the measured width is used
				// only when popupWidth was not set already.
				popupBase.popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int rootHeight = popupBase.popupView.getMeasuredHeight();

				if (popupBase.popupWidth == 0)
				{
					popupBase.popupWidth = popupBase.popupView
							.getMeasuredWidth();
				}

				int screenWidth = popupBase.windowManager.getDefaultDisplay()
						.getWidth();
				int screenHeight = popupBase.windowManager.getDefaultDisplay()
						.getHeight();

				// automatically get X coord of popup
				// (top left)
				int popupX = 0, popupY = 0;
				// If the popup would run past the right edge, its right side is aligned with the
				// anchor's right side, clamped at 0. Example: screen 1080, anchor left 1000 and
				// width 60, popup 300: 1000 + 300 > 1080, so x = 1000 - (300 - 60) = 760.
				// Otherwise it is centred on an anchor wider than itself, or left-aligned with it.
				if (anchorRect.left + popupBase.popupWidth > screenWidth)
				{
					popupX = anchorRect.left
							- (popupBase.popupWidth - v.getWidth());
					popupX = popupX < 0 ? 0 : popupX;

					anchorRect.centerX();
				} else
				{
					if (v.getWidth() > popupBase.popupWidth)
					{
						popupX = anchorRect.centerX() - popupBase.popupWidth
								/ 2;
					} else
					{
						popupX = anchorRect.left;
					}
					anchorRect.centerX();
				}

				// automatically get Y coord of popup
				// (top left)

				boolean onTop = (anchorRect.top > screenHeight
						- anchorRect.bottom) ? true : false;
				if (onTop)
				{
					if (rootHeight > anchorRect.top)
					{
						popupY = 15;
					} else
					{
						popupY = anchorRect.top - rootHeight;
					}
				} else
				{
					popupY = anchorRect.bottom;
				}

				// On phones with density exactly 2.0 or 3.0 the popup is moved 40 pixels to the
				// right; tablets and other densities use the computed x.
				if (((popupBase.context.getResources()
						.getDisplayMetrics().density == 2.0f) || (popupBase.context
						.getResources().getDisplayMetrics().density == 3.0f))
						&& AppUtils.isTablet == false)
					popupBase.mWindow.showAtLocation(v, Gravity.NO_GRAVITY,
							popupX + 40, popupY);
				else
				{
					popupBase.mWindow.showAtLocation(v, Gravity.NO_GRAVITY,
							popupX, popupY);
				}
			}
		});
		btn_partage_article.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only a handler whose package or activity name contains "gmail" is used; with
				// none, the tap does nothing.
				boolean isExist = false;
				Intent share = new Intent(Intent.ACTION_SEND)
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

				// The handler list comes from querying ACTION_SEND with type text/html.
				share.setType("text/html");
				final PackageManager pm = getApplicationContext()
						.getPackageManager();
				final List<ResolveInfo> activityList = pm
						.queryIntentActivities(share, 0);
				if (!activityList.isEmpty())
				{
					for (final ResolveInfo app : activityList)
					{
						if ((app.activityInfo.packageName.toLowerCase()
								.contains("gmail"))
								|| (app.activityInfo.name.toLowerCase()
										.contains("gmail")))
						{
							// resumeHTML is wrapped in a page and turned into plain text by
							// Html.fromHtml; the mail body is the title, a blank line, then that
							// text.
							Spanned sp = Html
									.fromHtml("<html><head></head><body>"
											+ FicheTraiteActivity.LoadedArticle.resumeHTML
											+ "</body></html>");
							share.putExtra(
									Intent.EXTRA_TEXT,
									FicheTraiteActivity.LoadedArticle.titre
											+ "\n \n" + sp.toString());
							share.putExtra(Intent.EXTRA_SUBJECT,
									FicheTraiteActivity.LoadedArticle.titre);
							// setPackage limits the intent to the matching app, so the chooser
							// that follows offers only that app.
							share.setPackage(app.activityInfo.packageName);
							isExist = true;
							break;
						}
					}
					if (!isExist)
					{
						return;
					}
					startActivity(Intent.createChooser(share, "Partager par:"));
				}
			}
		});

	}

	/**
	 * Turns the target size from dp into pixels and returns the smaller of the two rounded width
	 * and height ratios as a sample size. Example at density 2 with 80x80 dp: the target is
	 * 160x160 px; a 1600x800 image gives ratios 10 and 5, so 5 is returned and the decode is about
	 * 320x160, keeping both sides at or above the target. An image that fits the target returns 1.
	 */
	public static int getScale(int imageWidth, int imageHeight,
			int resizeWidth, int resizeHeight, Activity activity)
	{
		// Requested size converted from dp to pixels
		final float scaledHeight = (int) (AppUtils.getDpiValue(activity)
				* resizeHeight + 0.5f);
		final float scaledWidth = (int) (AppUtils.getDpiValue(activity)
				* resizeWidth + 0.5f);

		// 1 means decode at full size.
		int inSampleSize = 1;

		if (imageWidth > scaledWidth || imageHeight > scaledHeight)
		{
			// Use the smaller of the two ratios
			final int widthRatio = Math.round(imageWidth / scaledWidth);
			final int heightRatio = Math.round(imageHeight / scaledHeight);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Reads the stream line by line with the default charset and appends "\n" after every line,
	 * the last one included, so non-empty output always ends with a newline and any \r\n becomes
	 * \n. The stream is closed after the last line is read.
	 */
	public static String convertStreamToString(InputStream is)
			throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Handles page progress and link taps. It is used for the main article, with a progress bar,
	 * and for the figure caption WebView, with none.
	 */
	public class ArticleWebViewClient extends WebViewClient
	{
		public final FullScreenArticleActivity screen = FullScreenArticleActivity.this;
		public ProgressBar progressBar;
		/**
		 * Set from FicheTraiteActivity.indexOfFigure just before FigureLoadTask starts, then read
		 * by onPostExecute as an index into figures.
		 */
		public int figureIndex;
		public Activity activity;

		public ArticleWebViewClient(Activity activity, List<Article2> figures2,
				ProgressBar progressBar)
		{
			this.activity = activity;
			this.progressBar = progressBar;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The progress bar is hidden when any page other than about:blank finishes.
			if (progressBar != null)
			{
				if (!url.equals("about:blank"))
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Always returns true, so the WebView never navigates by itself. The checks are separate
		 * ifs, not else-ifs, so one URL can pass through several branches.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// For a mail link the recipient is the URL minus its first 7 characters, the length of
			// "mailto:". Only a gmail handler is used, with the subject "Comment".
			if (url.contains("mailto:"))
			{
				Intent share = new Intent(Intent.ACTION_SEND)
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

				share.setType("plain/text");
				final PackageManager pm = activity.getPackageManager();
				final List<ResolveInfo> activityList = pm
						.queryIntentActivities(share, 0);
				if (!activityList.isEmpty())
				{
					boolean isExist = false;
					for (final ResolveInfo app : activityList)
					{
						if ((app.activityInfo.packageName.toLowerCase()
								.contains("gmail"))
								|| (app.activityInfo.name.toLowerCase()
										.contains("gmail")))
						{
							String newUrl = url.substring(7);
							share.putExtra(Intent.EXTRA_EMAIL, new String[]
							{ newUrl });
							share.putExtra(Intent.EXTRA_SUBJECT, "Comment");
							share.setPackage(app.activityInfo.packageName);
							isExist = true;
							break;
						}
					}
					// With no gmail handler the link is consumed and nothing opens.
					if (!isExist)
					{
						return true;
					}
					activity.startActivity(Intent.createChooser(share,
							"Partager par:"));
				}

			}
			// Web links need a connection; offline an alert is shown and nothing opens.
			if (url.contains("http://"))
			{
				if (!AppUtils.checkInternetConnection(activity
						.getApplicationContext()))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
							.create();
					alertDialog.setTitle(activity.getApplicationContext()
							.getString(R.string.alerte));
					alertDialog.setMessage(activity.getApplicationContext()
							.getString(R.string.connexionfail));
					alertDialog.setButton(
							activity.getApplicationContext().getString(
									R.string.ok),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					alertDialog.show();

				} else
				{
					// NavigateurWebEMC gets the link in URL and an empty URL2; the table branches
					// below pass the opposite pair, an empty URL and HTML in URL2.
					Intent i = new Intent(activity, NavigateurWebEMC.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("URL", url);
					i.putExtra("URL2", "");
					activity.startActivity(i);
				}
			}
			if (url.contains("emc:"))
			{
				// arrayURL[1] is the text after the first "emc:". Example: "emc:#tbl2" splits into
				// "" and "#tbl2", so sub is "#tbl2".
				String[] arrayURL = url.split("emc:");
				String sub = arrayURL[1];

				if (sub.contains("#tbl"))
				{

					// sub2 runs from "#tbl" to the end; dropping the '#' gives the file name.
					// Example: "#tbl2" logs ".../article/tbl2" and reads tbl2.html from the
					// article's folder.
					String sub2 = sub.substring(sub.indexOf("#tbl"));

					sub2.substring(1);
					try
					{
						// The analytics call is wrapped so a tracking failure cannot stop the
						// table from opening.
						AnalyticsTracker.getInstance().logScreen(
								"/3.4.6/"
										+ FicheTraiteActivity.LoadedArticle.titre
										+ "/article/" + sub2.substring(1));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Intent i = new Intent(activity, NavigateurWebEMC.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					String strGetAriticle = null;
					String url1 = AppUtils.pathData()
							+ "/EMCArticleGratuit_"
							+ LanguageManager.getInstance()
									.getCurrentLanguage() + "/"
							+ FicheTraiteActivity.LoadedArticle.id + "/"
							+ sub2.substring(1) + ".html";
					File file = new File(url1);

					FileInputStream fIn = null;
					try
					{
						fIn = new FileInputStream(file);
						// If the file is missing or unreadable, strGetAriticle stays null and "" +
						// null puts the text "null" into URL2.
						strGetAriticle = convertStreamToString(fIn);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					i.putExtra("URL2", "" + strGetAriticle);
					i.putExtra("URL", "");
					activity.startActivity(i);

				}
				// Same flow as the #tbl branch for "#tab" links: the part after '#' names the HTML
				// file read from the article's folder.
				if (sub.contains("#tab"))
				{
					Intent i = new Intent(activity, NavigateurWebEMC.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					String strGetAriticle = null;
					String tab = sub.substring(sub.indexOf("#tab"));
					String url1 = AppUtils.pathData()
							+ "/EMCArticleGratuit_"
							+ LanguageManager.getInstance()
									.getCurrentLanguage() + "/"
							+ FicheTraiteActivity.LoadedArticle.id + "/"
							+ tab.substring(1) + ".html";
					File file = new File(url1);

					FileInputStream fIn = null;
					try
					{
						fIn = new FileInputStream(file);
						strGetAriticle = convertStreamToString(fIn);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					i.putExtra("URL2", "" + strGetAriticle);
					i.putExtra("URL", "");
					activity.startActivity(i);

				}
				// The figure popup is built asynchronously; figureIndex must be set before execute
				// because onPostExecute reads it.
				if (sub.contains("#figure"))
				{
					figureIndex = FicheTraiteActivity.indexOfFigure(FicheTraiteActivity.mmcfiles, sub);
					new FigureLoadTask().execute();

				}
				if (sub.contains("#bib"))
				{
					// The reference number is the text after "#bib". Example: "#bib12" gives "12",
					// so testEcho receives "tooltip-art-idbib12".
					String bib = sub.substring(sub.indexOf("#bib")).substring(4);
					try

					{
						AnalyticsTracker.getInstance().logScreen(
								"/3.4.6/"
										+ FicheTraiteActivity.LoadedArticle.titre
										+ "/article/reference_" + bib);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					String ref = "tooltip-art-idbib" + bib;
					webView_article_onFullScreen.loadUrl("javascript:testEcho('"
							+ ref + "')");
				}
				// A link whose last character is "#" toggles the affiliations. Example: with
				// affiliationsShown at 0, the first "affiliations" element is hidden, the second
				// one and affiliations_content are shown, and the flag becomes 1; the next such
				// tap reverses all three.
				String c = sub.substring(sub.length() - 1, sub.length());
				if (c.contains("#"))
				{
					if (affiliationsShown == 0)
					{
						// show the affiliations block
						webView_article_onFullScreen
								.loadUrl("javascript:document.getElementsByClassName('affiliations')[0].style.display = 'none';");
						// Each statement is a separate javascript: load run against the current
						// page.
						webView_article_onFullScreen
								.loadUrl("javascript:document.getElementsByClassName('affiliations')[1].style.display = 'block';");
						webView_article_onFullScreen
								.loadUrl("javascript:document.getElementById('affiliations_content').style.display = 'block';");
						affiliationsShown = 1;
					} else
					{
						// hide the affiliations block
						webView_article_onFullScreen
								.loadUrl("javascript:document.getElementsByClassName('affiliations')[0].style.display = 'block';");
						webView_article_onFullScreen
								.loadUrl("javascript:document.getElementsByClassName('affiliations')[1].style.display = 'none';");
						webView_article_onFullScreen
								.loadUrl("javascript:document.getElementById('affiliations_content').style.display = 'none';");
						affiliationsShown = 0;
					}
				}

				// PDFs are looked up in the folder of loadArticle, or of LoadedArticle when
				// loadArticle is null. The plain file is tried first, then the name with ".pdf"
				// replaced by ".pdf.Crypt.sec"; if neither exists nothing opens.
				if (sub.contains(".pdf"))
				{
					String url1 = AppUtils.pathData()
							+ "/EMCArticleGratuit_"
							+ LanguageManager.getInstance().getCurrentLanguage()
							+ "/"
							+ (FicheTraiteActivity.loadArticle == null ? FicheTraiteActivity.LoadedArticle
									: FicheTraiteActivity.loadArticle).id
							+ "/" + sub;
					File file1 = new File(url1);

					/**
					 * Open PDF
					 */
					if (file1.exists())
					{

						// openPDF receives the full path and the same article's title.
						FicheTraiteActivity.openPDF(AppUtils.pathData()
								+ "/EMCArticleGratuit_"
								+ LanguageManager.getInstance().getCurrentLanguage()
								+ "/"
								+ (FicheTraiteActivity.loadArticle == null ? FicheTraiteActivity.LoadedArticle
										: FicheTraiteActivity.loadArticle).id
								+ "/" + sub,
								(FicheTraiteActivity.loadArticle == null ? FicheTraiteActivity.LoadedArticle
										: FicheTraiteActivity.loadArticle).titre,
								activity);
					}
					else
					{
						String url2 = AppUtils.pathData()
								+ "/EMCArticleGratuit_"
								+ LanguageManager.getInstance()
										.getCurrentLanguage()
								+ "/"
								+ (FicheTraiteActivity.loadArticle == null ? FicheTraiteActivity.LoadedArticle
										: FicheTraiteActivity.loadArticle).id
								+ "/" + sub.replace(".pdf", ".pdf.Crypt.sec");
						File file = new File(url2);
						if (file.exists())
						{
							FicheTraiteActivity.openPDF(AppUtils.pathData()
									+ "/EMCArticleGratuit_"
									+ LanguageManager.getInstance()
											.getCurrentLanguage()
									+ "/"
									+ (FicheTraiteActivity.loadArticle == null ? FicheTraiteActivity.LoadedArticle
											: FicheTraiteActivity.loadArticle).id
									+ "/" + sub.replace(".pdf", ".pdf.Crypt.sec"),
									(FicheTraiteActivity.loadArticle == null ? FicheTraiteActivity.LoadedArticle
											: FicheTraiteActivity.loadArticle).titre,
									activity);
						}
					}

				}
			}

			// Every link is consumed here, including ones matched by no branch.
			return true;

		}

		/**
		 * Empty overrides keep WebViewClient's do-nothing handling of these events.
		 */
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url)
		{
			// Returning null lets the WebView load every resource itself.
			return null;
		}

		/**
		 * Decodes the figure thumbnails off the UI thread, then fills and shows popup_icono in
		 * onPostExecute; onPreExecute shows a progress dialog that onPostExecute dismisses.
		 */
		public class FigureLoadTask extends AsyncTask<Void, Void, Void>
		{
			public final ArticleWebViewClient client = ArticleWebViewClient.this;
			public ProgressDialog progDailog;

			@Override
			public Void doInBackground(Void... params)
			{
				// The decoded lists are static; onCreate clears them, so they are built on the first
				// run of each instance and reused by its later runs. figures is filled only inside
				// this same block.
				if (listfig == null || listfigShadow == null)
				{
					listfig = new ArrayList<Bitmap>();
					listfigShadow = new ArrayList<Bitmap>();

					// figures is rebuilt only together with the two bitmap lists, so the three
					// always have the same length.
					figures = new ArrayList<Article2>();
					for (int i = 0; i < FicheTraiteActivity.mmcfiles.size(); i++)
					{
						// Only entries with type == 1 count as figures.
						if (FicheTraiteActivity.mmcfiles.get(i).type == 1)
						{
							figures.add(FicheTraiteActivity.mmcfiles.get(i));
						}
					}

					// Each figure is decoded twice: first for bounds only, to learn its size
					// without allocating pixels, then with the sample size for an 80x80 dp target
					// in RGB_565, which uses two bytes per pixel.
					for (int i = 0; i < figures.size(); i++)
					{
						// Load a thumbnail of reduced size
						BitmapFactory.Options ooptions = new BitmapFactory.Options();
						String figurePath = AppUtils.pathData()
								+ "/EMCArticleGratuit_"
								+ LanguageManager.getInstance()
										.getCurrentLanguage() + "/"
								+ FicheTraiteActivity.LoadedArticle.id
								+ "/" + figures.get(i).fileUrl;
						ooptions.inJustDecodeBounds = true;
						// A missing or unreadable file leaves outWidth and outHeight at -1, so
						// getScale returns 1 and the second decode returns null, which goes into
						// both lists.
						BitmapFactory.decodeFile(figurePath, ooptions);
						int scale = getScale(ooptions.outWidth,
								ooptions.outHeight, 80, 80, activity);
						ooptions.inSampleSize = scale;
						ooptions.inJustDecodeBounds = false;
						ooptions.inDither = false;
						ooptions.inJustDecodeBounds = false;
						ooptions.inPurgeable = true;
						ooptions.inPreferredConfig = Bitmap.Config.RGB_565;

						Bitmap scaledBitmap1 = BitmapFactory.decodeFile(figurePath,
								ooptions);

						// A file that fails to decode adds null to both lists, so their indices
						// always match figures.
						if (scaledBitmap1 != null)
						{
							listfig.add(scaledBitmap1);
							// The shadow copy is built from the reduced bitmap, not from the full
							// file.
							listfigShadow.add(FicheTraiteActivity
									.drawShadow(scaledBitmap1));
						} else
						{
							listfig.add(null);
							listfigShadow.add(null);
						}

					}

				}

				return null;

			}

			/**
			 * Runs on the UI thread. Everything after the dismiss sits in one try, so any
			 * exception is printed and, if it happens before showAtLocation, the popup is not
			 * shown.
			 */
			@Override
			public void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				progDailog.dismiss();
				try
				{
					TextView txt_reference_article = (TextView) contentView
							.findViewById(R.id.tvgallery);
					LinearLayout llreferencet = (LinearLayout) contentView
							.findViewById(R.id.llreference);
					// An empty titre hides its row but keeps its space (INVISIBLE, not GONE).
					if (!figures.get(figureIndex).titre.equals(""))
					{
						llreferencet.setVisibility(View.VISIBLE);
					} else
					{
						llreferencet.setVisibility(View.INVISIBLE);
					}

					// The title row shows the titre of the figure at figureIndex.
					txt_reference_article
							.setText(figures.get(figureIndex).titre);
					WebView webview_description_fig = (WebView) contentView
							.findViewById(R.id.webView_description_fig);
					webview_description_fig.setLayerType(
							View.LAYER_TYPE_SOFTWARE, null);
					webview_description_fig.setBackgroundColor(Color.rgb(255,
							255, 255));
					// Links inside the caption go through a new ArticleWebViewClient with no
					// progress bar, so they are routed like links in the article.
					webview_description_fig
							.setWebViewClient(new ArticleWebViewClient(
									activity, figures, null));
					webview_description_fig.getSettings()
							.setJavaScriptEnabled(true);
					// The caption HTML is wrapped in a page that loads the bundled NexusSansPro
					// font, with the asset web folder as base URL.
					webview_description_fig
							.loadDataWithBaseURL(
									"file:///android_asset/webfile/",
									"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style type='text/css'>@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}body {font-family: 'NexusSansPro';}</style></head><body>"
											+ figures.get(figureIndex).caption
											+ "</body></html>", "text/html",
									"UTF-8", "");
					ImageView tvimageDetail = (ImageView) contentView
							.findViewById(R.id.tvZoomimage);
					// The large image shows the reduced bitmap from listfig; no full-size decode
					// happens here.
					tvimageDetail.setImageBitmap(listfig.get(figureIndex));
					currentFigureIndex = figureIndex;
					zoomActive = false;

					tvimageDetail
							.setOnClickListener(new FullScreenIconoClickListener(
									FigureLoadTask.this));

					MyHorizontalScrollView rotationStrip = (MyHorizontalScrollView) contentView
							.findViewById(R.id.horizontal_scroll_view);
					LinearLayout layoutthumbnail = (LinearLayout) contentView
							.findViewById(R.id.llthumbnailImage);
					MyScrollView myscrollaffiche = (MyScrollView) contentView
							.findViewById(R.id.myScrollaffiche);

					ImageView btnRightArrowThumbnail = (ImageView) contentView
							.findViewById(R.id.icon_arrow_bottommFull);
					ImageView btnLeftArrowThubnail = (ImageView) contentView
							.findViewById(R.id.upfullscreen);
					// left arrow button
					ImageView btnLeft = (ImageView) contentView
							.findViewById(R.id.btn_left_b);
					// right arrow button
					ImageView btnRight = (ImageView) contentView
							.findViewById(R.id.icon_arrowscrolldown);
					// thumbnail strip
					thumbnailStrip = (LinearLayout) contentView
							.findViewById(R.id.llthumbnailScroll);
					// secondary strip
					secondaryStrip = (LinearLayout) contentView
							.findViewById(R.id.secondaryStrip);

					// The strip is cleared and rebuilt with one cell per listfig entry, null
					// entries included. Cells are 81 dp with 10 dp margins; at density 2 that is
					// (int)(162 + 0.5) = 162 px. The cell of the tapped figure gets the focus
					// background.
					layoutthumbnail.removeAllViews();
					for (int i = 0; i < listfig.size(); i++)
					{
						final RelativeLayout.LayoutParams radioParams;
						RelativeLayout rl = new RelativeLayout(
								FullScreenArticleActivity.this
										.getApplicationContext());
						LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
								(int) (81 * AppUtils.getDpiValue(activity) + 0.5f),
								(int) (81 * AppUtils.getDpiValue(activity) + 0.5f));
						int margin = (int) (10 * AppUtils.getDpiValue(activity) + 0.5f);
						p1.setMargins(margin, margin, margin, margin);
						rl.setLayoutParams(p1);

						// Put the image to the relative layout

						figureImage = new AspectRatioImageView(
								FullScreenArticleActivity.this
										.getApplicationContext());
						radioParams = new RelativeLayout.LayoutParams(
								(int) (75 * AppUtils.getDpiValue(activity) + 0.5f),
								(int) (75 * AppUtils.getDpiValue(activity) + 0.5f));

						AppUtils.getDpiValue(activity);
						// These margins and the padding below are raw pixels, not scaled by
						// density.
						radioParams.topMargin = 4;
						radioParams.rightMargin = 4;
						radioParams.leftMargin = 4;
						figureImage.setPadding(10, 10, 10, 10);
						radioParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						figureImage.setLayoutParams(radioParams);

						Bitmap scaledBitmap = listfig.get(i);

						figureImage.setAdjustViewBounds(true);
						figureImage.setImageBitmap(scaledBitmap);
						// Each thumbnail listener gets its index and the views it updates when
						// that figure is chosen.
						figureImage
								.setOnClickListener(new ArticleThumbnailClickListener(
										FigureLoadTask.this, tvimageDetail, i,
										webview_description_fig,
										txt_reference_article, layoutthumbnail,
										rl, myscrollaffiche, btnLeft, btnRight));

						if (i == figureIndex)
						{
							rl.setBackgroundResource(R.drawable.tab_focus_boucle_rekishique3);
						}

						rl.addView(figureImage);

						layoutthumbnail.addView(rl);

					}

					// Old keyword bitmaps are recycled, skipping nulls, before the list is
					// replaced, so only the current figure's keyword images stay in memory.
					thumbnailStrip.removeAllViews();
					if (listVerte != null)
					{
						for (int j = 0; j < listVerte.size(); j++)
							if (listVerte.get(j) != null)
								listVerte.get(j).recycle();
					}
					listVerte = null;
					listVerte = new ArrayList<Bitmap>();
					for (int i = 0; i < figures.get(currentFigureIndex).fileUrls
							.size(); i++)
					{

						BitmapFactory.Options options = new BitmapFactory.Options();
						// Keyword files live in the same article folder and are decoded with the
						// same two-pass 80 dp scheme; a failed decode adds null.
						String keywordPath = AppUtils.pathData()
								+ "/EMCArticleGratuit_"
								+ LanguageManager.getInstance()
										.getCurrentLanguage()
								+ "/"
								+ FicheTraiteActivity.LoadedArticle.id
								+ "/"
								+ figures.get(currentFigureIndex).fileUrls
										.get(i);
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(keywordPath, options);
						int scale = getScale(options.outWidth,
								options.outHeight, 80, 80, activity);
						options.inSampleSize = scale;
						options.inDither = false;
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						listVerte.add(BitmapFactory.decodeFile(keywordPath,
								options));

					}
					// The secondary strip is rebuilt only when the current figure has keyword
					// images; otherwise it stays empty.
					if (listVerte.size() > 0)
					{

						thumbnailStrip.removeAllViews();

						// Fill the strip with layouts containing thumbnail
						// images
						for (int i = 0; i < listVerte.size(); i++)
						{
							RelativeLayout rl = new RelativeLayout(
									FullScreenArticleActivity.this
											.getApplicationContext());
							// Keyword cells are 100 dp with 6 dp margins and hold an 80 dp image
							// stretched with FIT_XY; the first cell starts with the focus
							// background.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									(int) (100 * AppUtils.getDpiValue(activity) + 0.5f),
									(int) (100 * AppUtils.getDpiValue(activity) + 0.5f));
							int margin = (int) (6 * AppUtils
									.getDpiValue(activity) + 0.5f);
							params.setMargins(margin, margin, margin, margin);
							rl.setLayoutParams(params);
							rl.setBackgroundResource(R.drawable.intime_pos_article_state_boucle);

							// Put the image to the relative layout
							ImageView image = new AspectRatioImageView(
									FullScreenArticleActivity.this
											.getApplicationContext());
							RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
									(int) (80 * AppUtils.getDpiValue(activity) + 0.5f),
									(int) (80 * AppUtils.getDpiValue(activity) + 0.5f));
							int sideMargin = (int) (10 * AppUtils
									.getDpiValue(activity) + 0.5f);
							// topMargin is 10 raw pixels, while the side margins are scaled from
							// 10 dp.
							imageParams.topMargin = 10;
							imageParams.rightMargin = sideMargin;
							imageParams.leftMargin = sideMargin;
							imageParams.addRule(RelativeLayout.CENTER_IN_PARENT,
									RelativeLayout.TRUE);
							image.setLayoutParams(imageParams);
							image.setScaleType(ImageView.ScaleType.FIT_XY);

							image.setImageBitmap(listVerte.get(i));

							if (i == 0)
							{
								rl.setBackgroundResource(R.drawable.tab_focus_boucle_round);
							}

							// ThumbnailSelectClickListener gets the large image view, the index
							// and the cell it highlights.
							image.setOnClickListener(new ThumbnailSelectClickListener(
									FigureLoadTask.this, tvimageDetail, i, rl));
							rl.addView(image);
							thumbnailStrip.addView(rl);

						}
					}
					// Posted so the arrow update runs after this method returns, once the new
					// children are attached; the touch and scroll-stop listeners then keep the
					// arrows current while scrolling.
					myscrollaffiche.post(new ArrowUpdateRunnable(
							FigureLoadTask.this, myscrollaffiche, btnLeft,
							btnRight));
					myscrollaffiche
							.setOnTouchListener(new FullScreenTouchListener(
									FigureLoadTask.this, myscrollaffiche));
					myscrollaffiche
							.setOnScrollStopListner(new FullScreenArrowScrollListener(
									FigureLoadTask.this, myscrollaffiche,
									btnLeft, btnRight));
					// The same arrangement for the horizontal figure strip and its two arrows.
					rotationStrip.post(new HorizontalScrollRunnable(
							FigureLoadTask.this, rotationStrip,
							layoutthumbnail, btnLeftArrowThubnail,
							btnRightArrowThumbnail));
					rotationStrip
							.setOnTouchListener(new FullScreenHorizontalTouchListener(
									FigureLoadTask.this, rotationStrip));
					rotationStrip
							.setOnScrollStopListner(new ArrowVisibilityListener(
									FigureLoadTask.this, rotationStrip,
									layoutthumbnail, btnLeftArrowThubnail,
									btnRightArrowThumbnail));
					Button popup_dimiss_button = (Button) contentView
							.findViewById(R.id.popup_icono_dismiss_button);
					popup_dimiss_button
							.setOnClickListener(new PopupCloseClickListener(
									FigureLoadTask.this));
					// Both popups in this class are placed at 0,0 over activity_frame_layout.
					View anchor = (View) activity
							.findViewById(R.id.activity_frame_layout);
					// The popup opens only if the strip holds a cell for every figure bitmap. Auto
					// update is turned off while it is shown.
					if (layoutthumbnail.getChildCount() == listfig.size())
					{
						AppUtils.disableAutoUpdate(FullScreenArticleActivity.this
								.getApplicationContext());
						popup_icono.showAtLocation(anchor, Gravity.NO_GRAVITY,
								0, 0);
						// The popup is set as its own OnDismissListener, and its dismissListener
						// field is filled with a FullScreenDismissListener for this task.
						popup_icono.setOnDismissListener(popup_icono);
						popup_icono.dismissListener = new FullScreenDismissListener(
								FigureLoadTask.this);
					}

				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}

			@Override
			public void onPreExecute()
			{
				super.onPreExecute();
				// Indeterminate dialog with a custom layout, shown before the background work
				// starts.
				progDailog = ProgressDialog.show(activity, null, null, true);
				progDailog.setContentView(R.layout.recyle_progress);
			}
		}

	}

	/*****
	 * Reference Links
	 ******/
	public class LinkWebViewClient extends WebViewClient
	{
		/**
		 * Handles links tapped inside the reference popup; it always returns true, so that WebView
		 * never navigates by itself.
		 */
		public Activity activity;

		public LinkWebViewClient(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.contains("emc:"))
			{

				String[] arrayURL = url.split("emc:");
				// An "emc:" link is reduced to the text after its first "emc:" before the http
				// check.
				url = arrayURL[1];
			}
			if (url.contains("http://"))
			{
				// Following a web link closes the reference popup and clears its state, so the
				// next reference tap builds a fresh popup.
				if (referencePopup.isShowing())
				{
					referencePopup.dismiss();
				}
				valueOfHtml = "";
				referenceOpen = false;
				if (!AppUtils.checkInternetConnection(activity
						.getApplicationContext()))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
							.create();
					alertDialog.setTitle(activity.getApplicationContext()
							.getString(R.string.alerte));
					alertDialog.setMessage(activity.getApplicationContext()
							.getString(R.string.connexionfail));
					alertDialog.setButton(
							activity.getApplicationContext().getString(
									R.string.ok),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					// Showing Alert Message
					alertDialog.show();
				} else
				{
					// Opens NavigateurWebEMC with the link in URL and an empty URL2, as the
					// article client does.
					Intent i = new Intent(activity, NavigateurWebEMC.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("URL", url);
					i.putExtra("URL2", "");
					activity.startActivity(i);
				}

			}
			return true;
		}
	}

	/**
	 * Registered on the article WebView as "JSInterface"; toString also returns that name.
	 */
	public class JavascriptBridge
	{

		public Activity activity;

		public JavascriptBridge(Activity activity)
		{
			this.activity = activity;

		}

		/**
		 * Called from page script off the UI thread, so valueOfHtml is cut here and all view work
		 * is posted with runOnUiThread.
		 */
		@JavascriptInterface
		public void doEchoTest(String echo)
		{
			// The phrase that marks where the reference text ends: French for "fr", Italian for
			// "it", Spanish for every other language.
			String message = "";
			if (LanguageManager.getInstance().getCurrentLanguage()
					.equals("fr"))
			{
				message = "Cliquez ici pour aller";
			} else if (LanguageManager.getInstance().getCurrentLanguage()
					.equals("it"))
			{
				message = "Cliccare qui per andare alla";
			} else
			{
				message = "Clique aquí para ir";
			}

			// "[inter-ref]" takes priority; otherwise the text is cut before the language phrase,
			// and for "es" "Haga clic aquí para" is tried first. Example: "Ref
			// text[inter-ref]more" gives "Ref text". If no marker is present, indexOf returns -1,
			// substring throws, and no popup is opened.
			if (echo.contains("[inter-ref]"))
			{
				valueOfHtml = echo.substring(0, echo.indexOf("[inter-ref]"));
			} else
			{
				if (LanguageManager.getInstance().getCurrentLanguage()
						.equals("es"))
				{
					if (echo.contains("Haga clic aquí para"))
					{
						valueOfHtml = echo.substring(0,
								echo.indexOf("Haga clic aquí para"));
					} else
					{
						valueOfHtml = echo.substring(0, echo.indexOf(message));
					}
				} else
				{
					valueOfHtml = echo.substring(0, echo.indexOf(message));
				}
			}

			FullScreenArticleActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A popup is built when none is marked open. When one is marked open but is
					// not showing, because it was dismissed other than through its button and
					// referenceOpen stayed true, the else branch rebuilds it the same way.
					if (!referenceOpen)
					{
						LayoutInflater layoutInflater = (LayoutInflater) activity
								.getApplicationContext().getSystemService(
										LAYOUT_INFLATER_SERVICE);
						View contentView = (View) layoutInflater.inflate(
								R.layout.reference_webview, (ViewGroup) activity
										.findViewById(R.id.layout_reference));
						WebView wv = (WebView) contentView
								.findViewById(R.id.webViewPopUpReference);
						TextView txtViewTitle = (TextView) contentView
								.findViewById(R.id.textviewreference);
						wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						txtViewTitle.setText(R.string.drop_down_reference);

						// Relative to this base, jquery.txt and article-offline.css load from the
						// bundled web folder.
						String base = "file:///android_asset/webfile/";
						String title = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
						// The head loads the NexusSansPro font and jQuery and defines
						// goToByScroll, which animates the scroll to the element with the given
						// name.
						String header = "<html><head>"
								+ "<style type='text/css'>"
								+ "@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}"
								+ "body {font-family: 'NexusSansPro';}" + "</style>"
								+ "<script type='text/javascript' src='jquery.txt'></script>"
								+ "<script>"
								+ "function goToByScroll(id)"
								+ "{"
								+ " var newId = document.getElementsByName(id);"
								+ "   $('html,body').animate({scrollTop: $(newId).offset().top},'slow');"
								+ "}" + "</script>"
								+ "<meta name='format-detection' content='telephone=no'>"

						;
						String style = "<LINK rel='stylesheet' type='text/css' href='article-offline.css'>";

						String head = "</head><body id='allcorp' bgcolor='#ffffff'>";

						// Load the HTML file from offline
						wv.getSettings().setJavaScriptEnabled(true);

						// The page is the XML prolog, head, stylesheet and body tag, followed by
						// valueOfHtml and the closing tags.
						wv.loadDataWithBaseURL(
								base,
								new StringBuilder(title).append(header)
										.append(style).append(head)
										.append(valueOfHtml)
										.append("</body></html>").toString(),
								"text/html", "UTF-8", "");
						// Links in the popup go through LinkWebViewClient, which can close this
						// popup.
						wv.setWebViewClient(new LinkWebViewClient(activity));
						referencePopup = new AutoUpdatePopup(contentView,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						// Displaying the popup at the specified location,
						// + offsets.
						View anchor = (View) activity
								.findViewById(R.id.activity_frame_layout);
						// Auto update stays off while the popup is shown; the dismissListener
						// below turns it back on.
						AppUtils.disableAutoUpdate(activity);
						referencePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0,
								0);

						referencePopup.setOnDismissListener(referencePopup);
						referencePopup.dismissListener = new AutoUpdatePopup.DismissListener()
						{
							@Override
							public void onDismiss()
							{
								AppUtils.enableAutoUpdate(activity);
							}
						};
						// Marked open only after the popup is shown.
						referenceOpen = true;
						Button popup_dimiss_button = (Button) contentView
								.findViewById(R.id.popup_dimiss_button);

						popup_dimiss_button
								.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// Closing through the button is what resets both fields,
										// so the next reference tap takes the first branch.
										referencePopup.dismiss();
										valueOfHtml = "";
										referenceOpen = false;
									}
								});

					} else
					{
						// Only a popup that is no longer showing is rebuilt; a tap while one is
						// showing changes nothing on screen.
						if (!referencePopup.isShowing())
						{
							if (referenceOpen)
							{
								LayoutInflater layoutInflater = (LayoutInflater) activity
										.getApplicationContext().getSystemService(
												LAYOUT_INFLATER_SERVICE);
								View contentView = (View) layoutInflater
										.inflate(R.layout.reference_webview,
												(ViewGroup) activity
														.findViewById(R.id.layout_reference));
								WebView wv = (WebView) contentView
										.findViewById(R.id.webViewPopUpReference);
								TextView txtViewTitle = (TextView) contentView
										.findViewById(R.id.textviewreference);
								wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
								txtViewTitle.setText(R.string.drop_down_reference);

								String base = "file:///android_asset/webfile/";
								String title = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
								String header = "<html><head>"
										+ "<style type='text/css'>"
										+ "@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}"
										+ "body {font-family: 'NexusSansPro';}"
										+ "</style>"
										+ "<script type='text/javascript' src='jquery.txt'></script>"
										+ "<script>"
										+ "function goToByScroll(id)"
										+ "{"
										+ " var newId = document.getElementsByName(id);"
										+ "   $('html,body').animate({scrollTop: $(newId).offset().top},'slow');"
										+ "}" + "</script>"
										+ "<meta name='format-detection' content='telephone=no'>"

								;
								String style = "<LINK rel='stylesheet' type='text/css' href='article-offline.css'>";

								String head = "</head><body id='allcorp' bgcolor='#ffffff'>";

								// Load the HTML file from offline
								wv.getSettings().setJavaScriptEnabled(true);

								wv.loadDataWithBaseURL(
										base,
										new StringBuilder(title).append(header)
												.append(style).append(head)
												.append(valueOfHtml)
												.append("</body></html>").toString(),
										"text/html", "UTF-8", "");
								// Same setup as the first branch: popup links go through
								// LinkWebViewClient and auto update is off while it shows.
								wv.setWebViewClient(new LinkWebViewClient(activity));
								referencePopup = new AutoUpdatePopup(contentView,
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT, true);
								// Displaying the popup at the specified location,
								// + offsets.
								View anchor = (View) activity
										.findViewById(R.id.activity_frame_layout);
								AppUtils.disableAutoUpdate(activity);
								referencePopup.showAtLocation(anchor,
										Gravity.NO_GRAVITY, 0, 0);

								referencePopup.setOnDismissListener(referencePopup);
								referencePopup.dismissListener = new AutoUpdatePopup.DismissListener()
								{
									@Override
									public void onDismiss()
									{
										AppUtils.enableAutoUpdate(activity);
									}
								};
								referenceOpen = true;
								Button popup_dimiss_button = (Button) contentView
										.findViewById(R.id.popup_dimiss_button);

								popup_dimiss_button
										.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												referencePopup.dismiss();
												valueOfHtml = "";
												referenceOpen = false;
											}
										});
							}
						}
					}

				}
			});

		}

		@Override
		@JavascriptInterface
		public String toString()
		{
			// Returns the same name the bridge is registered under.
			return "JSInterface";
		}
	}

}
