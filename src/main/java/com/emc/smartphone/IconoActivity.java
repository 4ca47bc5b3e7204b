/*
 * Shows one image from an article, with a thumbnail strip and detail page in portrait or just the
 * full picture in landscape. onCreate reads the intent extras, loads the article list and keeps
 * only entries of type 1, then picks the image article at iconoIndex. In portrait it decodes a
 * downsampled thumbnail for each of that article's files, using getScale, and builds a row of
 * framed thumbnails and a row of dots whose child indices match the thumbnail list. It also loads
 * the description into a WebView and uses a ViewFlipper to move between the detail page and the
 * full image. onDestroy recycles the shown bitmap and drops view references.
 */
package com.emc.smartphone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.language.AppUtils;
import app.model.Article2;
import app.push.PushManager;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.view.OnScrollChangedListener;
import ui.ArticleLoader;

import com.emc.activity.EMCTabletActivity;
import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.ObservableScrollView;
import com.emc.customViews.ZommingImageView;
import com.melvirex.activity.PushFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class IconoActivity extends PushFragmentActivity implements
		OnScrollChangedListener {
	public ZommingImageView zoomImageView;
	public ImageView fullImageView = null;
	public ObservableScrollView scrollView;

	public List<Article2> articles = null;
	public List<Article2> imageArticles = null;
	public Bitmap currentBitmap = null;
	/**
	 * Static, so it is shared by every instance; it indexes imageArticles (the type 1 subset), not
	 * articles.
	 */
	public static int iconoIndex;
	/**
	 * Static as well; onDestroy clears it only when it still belongs to this instance, so a newer
	 * instance's container is left alone.
	 */
	public static LinearLayout thumbnailContainer;
	public ViewFlipper imageFlipper;
	public String articleId;
	public Button previousButton;
	/**
	 * Holds one decoded thumbnail per file of the selected image article, in file order, so a list
	 * index is also the child index in both thumbnailContainer and dotContainer.
	 */
	public List<Bitmap> thumbnails = null;
	public LinearLayout dotContainer;
	/**
	 * Index of the highlighted thumbnail and dot; it is set to 0 when the strip is built and
	 * changed only by a thumbnail tap.
	 */
	public int selectedIndex;
	public TextView titleView, subtitleView;
	public WebView descriptionWebView;
	public AspectRatioImageView mainImageView;

	// content loaded
	@Override
	public void onContentChanged() {
		// onContentChanged runs after setContentView installs the layout, so the lookup finds the
		// inflated view.
		zoomImageView = (ZommingImageView) findViewById(R.id.iconeImg);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Scrolls the view that reported the change to the position it reported.
		scrollView.scrollTo(x, y);
	}

	// create the page
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.iconepage_activity);
		Bundle bundle = getIntent().getExtras();
		String imagePath = bundle.getString("urlimg");
		articleId = bundle.getString("articleId");
		// get the index of the selected icon
		iconoIndex = bundle.getInt("indice_icono");
		// Decoded at full size with default options; this bitmap is shown in the main and full
		// image views until a thumbnail is tapped.
		Bitmap selectedIcone = android.graphics.BitmapFactory
				.decodeFile(imagePath);
		currentBitmap = selectedIcone;

		if (articles == null) {
			articles = ArticleLoader.getInstance().loadArticles(articleId, this);
		}

		imageArticles = new ArrayList<Article2>();

		// Only type 1 entries are kept, so iconoIndex counts within this subset: with types [0, 1,
		// 1], index 1 refers to articles.get(2).
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).type == 1) {
				imageArticles.add(articles.get(i));

			}

		}
		scrollView = (ObservableScrollView) findViewById(R.id.scrollViewtextzoomid);

		// We verify if the screen orientation is in landscape or portrait
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Recycles any thumbnails left from an earlier build and nulls each slot; on a fresh
			// instance the list is still null and this is skipped.
			if (thumbnails != null) {
				for (int j = 0; j < thumbnails.size(); j++) {
					if (thumbnails.get(j) != null
							&& !thumbnails.get(j).isRecycled()) {
						thumbnails.get(j).recycle();
						thumbnails.set(j, null);
					}
				}
			}
			thumbnails = null;
			thumbnails = new ArrayList<Bitmap>();

			for (int i = 0; i < imageArticles.get(iconoIndex).fileUrls.size(); i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only reads the file's width and height into outWidth and
				// outHeight, without allocating pixels, so the sample size can be chosen before
				// the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(AppUtils
						.pathData()
						+ "/EMCArticleGratuit_"
						+ LanguageManager.currentLanguage
						+ "/"
						+ articleId
						+ "/"
						+ imageArticles.get(iconoIndex).fileUrls.get(i), options);
				options.inSampleSize = getScale(options.outWidth,
						options.outHeight, 200, 200, this);
				options.inDither = false;
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				// The second pass decodes the same path with the sample size applied; a file that
				// fails to decode adds null, which keeps list indices aligned with fileUrls.
				thumbnails
						.add(android.graphics.BitmapFactory
								.decodeFile(
										AppUtils
												.pathData()
												+ "/EMCArticleGratuit_"
												+ LanguageManager.currentLanguage
												+ "/"
												+ articleId
												+ "/"
												+ imageArticles
														.get(iconoIndex).fileUrls
														.get(i), options));

			}

			dotContainer = (LinearLayout) findViewById(R.id.dots);

			thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnails);

			// With no files the dot row is hidden and the thumbnail strip keeps its layout
			// contents.
			if (thumbnails.size() > 0) {
				thumbnailContainer.removeAllViews();

				for (int i = 0; i < thumbnails.size(); i++) {

					RelativeLayout imageLayout = new RelativeLayout(
							getApplicationContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(6, 6, 6, 6);
					imageLayout.setLayoutParams(layoutParams);

					ImageView imageView = new AspectRatioImageView(
							getApplicationContext());

					// An 80 by 80 dp box converted to pixels with rounding: a density value of 1.5
					// gives (int)(120.5) = 120 px.
					RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
							(int) (80.0F * AppUtils.getDpiValue(this) + 0.5F),
							(int) (AppUtils.getDpiValue(this) * 80.0F + 0.5F));
					imageLayoutParams.setMargins(15, 15, 15, 15);
					imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);
					imageView.setLayoutParams(imageLayoutParams);
					imageView.setImageBitmap(thumbnails.get(i));

					// The loop index is copied to a final local so the click listener can capture
					// it.
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the thumbnail already selected does nothing. Otherwise the
							// dot and the frame at the new and old index swap drawables, which
							// relies on the child order matching the thumbnail list. The main view
							// then shows the downsampled thumbnail, so currentBitmap now points
							// into the thumbnails list.
							if (position != selectedIndex) {

								currentBitmap = thumbnails.get(position);

								ImageView currentImage = (ImageView) dotContainer
										.getChildAt(position);
								ImageView oldImage = (ImageView) dotContainer
										.getChildAt(selectedIndex);

								currentImage
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.currentdot));
								oldImage.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.dot));

								RelativeLayout currentImageLayout = (RelativeLayout) thumbnailContainer
										.getChildAt(position);
								RelativeLayout oldImageLayout = (RelativeLayout) thumbnailContainer
										.getChildAt(selectedIndex);

								currentImageLayout
										.setBackgroundResource(R.drawable.imageframeselected);
								oldImageLayout
										.setBackgroundResource(R.drawable.imageframe);

								// Updated only after both old views were looked up, so the old
								// highlight was found with the previous index.
								selectedIndex = position;
								mainImageView.setImageBitmap(currentBitmap);
							}
						}
					});
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(
							(int) (AppUtils.getDpiValue(this) * 10.0F + 0.5F),
							(int) (AppUtils.getDpiValue(this) * 10.0F + 0.5F),
							(int) (AppUtils.getDpiValue(this) * 10.0F + 0.5F),
							(int) (AppUtils.getDpiValue(this) * 10.0F + 0.5F));

					ImageView currentImage = new ImageView(
							getApplicationContext());
					// The dot reuses the thumbnail frame's parameters: wrap content with 6 px
					// margins.
					currentImage.setLayoutParams(layoutParams);

					if (i == 0) {// this is the first picture so we
						// highlight the first dot and the first
						// thumbnail
						currentImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.currentdot));
						imageLayout
								.setBackgroundResource(R.drawable.imageframeselected);
						selectedIndex = 0;
					} else {
						currentImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.dot));
						imageLayout
								.setBackgroundResource(R.drawable.imageframe);

					}
					dotContainer.addView(currentImage);

					imageLayout.addView(imageView);
					thumbnailContainer.addView(imageLayout);
				}

			} else {
				dotContainer.setVisibility(View.GONE);
			}

			fullImageView = (ImageView) findViewById(R.id.fullImage);
			previousButton = (Button) findViewById(R.id.backbutton);
			imageFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			mainImageView = (AspectRatioImageView) findViewById(R.id.currentImg);

			titleView = (TextView) findViewById(R.id.titre_icon);
			subtitleView = (TextView) findViewById(R.id.titre_icon_big);
			// The same title extra fills both title views.
			titleView.setText(getIntent().getExtras().getString("title"));
			subtitleView.setText(getIntent().getExtras().getString("title"));
			titleView.setTextColor(getResources().getColor(R.color.orange1));

			descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
			descriptionWebView
					.setBackgroundColor(Color.rgb(255, 255, 255));
			descriptionWebView.getSettings().setJavaScriptEnabled(true);
			String rawContent = getIntent().getExtras().getString("description");
			// Wraps the description HTML in a page that loads a font from the app assets and
			// includes a script and a stylesheet by relative name.
			String content="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +"<html><head><style type='text/css'>"
	               +"@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}"
	               + "body {font-family: 'NexusSansPro';}"
	               + "</style><script type='text/javascript' src='jquery.txt'></script>"
	               
	               +"    <script> function changerTaille(modif) { var t; t = 1;t = t + modif; document.getElementsByTagName('body')[0].style.fontSize  = t + 'px'; } </script>"
					+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id);   $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
					+ "<meta name='format-detection' content='telephone=no'>"
					+ "<LINK rel='stylesheet' type='text/css' href='article-offline.css'>"
					+ "</head><body>"+rawContent+"</body></html>";
			
			
			String mimeType = "text/html";
			String encoding = "UTF-8";
			// The base URL makes the relative jquery.txt and article-offline.css references
			// resolve inside the webfile asset folder.
			descriptionWebView.loadDataWithBaseURL("file:///android_asset/webfile/", content,
					mimeType, encoding, "");

			mainImageView.setImageBitmap(currentBitmap);
			((Button) findViewById(R.id.icon_layout_back)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Each touch slides the flipper to its next child and shows currentBitmap in the full
			// image view; returning false leaves the event unconsumed, so the view's own handling
			// still runs.
			mainImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					imageFlipper.setInAnimation(inFromRightAnimation());
					imageFlipper.setOutAnimation(outToLeftAnimation());
					imageFlipper.showNext();
					fullImageView.setImageBitmap(currentBitmap);
					return false;
				}

			});

			// Goes back to the previous flipper child using the animations from the transition_in
			// and transition_out resources.
			previousButton.setOnClickListener((new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set animation
					Animation in = AnimationUtils.loadAnimation(
							IconoActivity.this, R.anim.transition_in);
					Animation out = AnimationUtils.loadAnimation(
							IconoActivity.this, R.anim.transition_out);
					imageFlipper.setInAnimation(in);
					imageFlipper.setOutAnimation(out);
					imageFlipper.showPrevious();
				}
			}));

		} else {
			// The screen is currently in landscape so we display the full
			// picture

			fullImageView = (ImageView) findViewById(R.id.fullImage);
			// In landscape the back button closes the screen instead of flipping.
			previousButton = (Button) findViewById(R.id.backbutton);
			previousButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			fullImageView.setImageBitmap(currentBitmap);
		}
		// Replaces the default enter transition with the left_in and blur_in animations.
		this.overridePendingTransition(R.anim.left_in, R.anim.blur_in);
	}

	// On destroy
	@Override
	public void onDestroy() {
		super.onDestroy();

		fullImageView = null;
		// Only currentBitmap is recycled here, which is either the bitmap decoded from the intent
		// path or the last tapped thumbnail.
		if (currentBitmap != null)
			currentBitmap.recycle();

		currentBitmap = null;
		// Clearing the drawable callback stops the drawable from keeping a reference to the view.
		if (mainImageView != null)
			mainImageView.getDrawable().setCallback(null);

		mainImageView = null;
		if (thumbnailContainer != null
				&& thumbnailContainer.getContext() == this)
			thumbnailContainer = null;
		System.gc();
	}

	// sliding effect animation
	public static Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);

		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(300);

		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	// compute the sample size used to decode the bitmap
	public static int getScale(int currentWidth, int currentHeight,
			int scaledWidth, int scaledHeight, Activity act) {
		// Returns 1 when the image already fits the target box. Otherwise it divides the image's
		// shorter side by the matching target side and rounds the result.
		int scale = 1;
		// With a density value above 1 the target is forced to 200 by 200, so the passed size only
		// matters at density 1 or below.
		if (AppUtils.getDpiValue(act) > 1) {
			scaledWidth = 200;
			scaledHeight = 200;
		}
		float densityMultiplier = AppUtils.getDpiValue(act);
		int h = (int) (scaledHeight * densityMultiplier + 0.5f);
		int w = (int) (scaledWidth * densityMultiplier + 0.5f);

		// Example with density 2: w = h = 400. A 1600 by 1200 image has width not below height, so
		// scale = round(1200 / 400) = 3. An image of 300 by 300 keeps scale 1.
		if (currentWidth > w || currentHeight > h) {
			if (currentWidth < currentHeight)
				scale = Math.round((float) currentWidth / (float) w);
			else
				scale = Math.round((float) currentHeight / (float) h);
		}
		return scale;
	}

	// on resume method
	@Override
	public void onResume() {

		super.onResume();
		// Points push notifications at the tablet or the smartphone main screen, depending on the
		// device type.
		if (AppUtils.isTablet)
			PushManager.activityWhenShowPush = EMCTabletActivity.class;
		else
			PushManager.activityWhenShowPush = MainSmartphone.class;
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context in the locale stored under "language", before the activity loads
		// any resources.
		String appLocale = PreferenceStore.getInstance().getString(newBase,
				"language");
		super.attachBaseContext(LanguageManager.getInstance().applyLocale(
				newBase, LanguageManager.getInstance().languageFromCode(appLocale)));
	}

}
