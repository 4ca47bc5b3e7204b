/*
 * Shows the reference list ("traites") read from the database in a filterable list, with an
 * alphabetical index strip beside it and header buttons that open other screens. onCreate loads
 * every entry through the DAO into the adapter and wires the header buttons. The search field's
 * watcher runs the adapter filter, and each finished filter rebuilds the index strip from the list
 * now shown. buildSections turns the labels into {letter, first index, last index} runs, and
 * onWindowFocusChanged and the watcher draw one equal-weight letter per run. Touches on the strip
 * and later scroll deltas feed the shared touchX/touchY into scrollToLetter, which picks a list
 * position. A Handler field takes numeric codes from popups and the connection check to show
 * dialogs, re-enable the account icon or build the help pager.
 */
package com.emc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.language.TraiteAZDismissListener;
import app.language.TraiteAZRetryListener;
import app.language.UpdateChecker.UpdateCallback;
import app.model.lang.Language;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ArticleActionPopup;
import app.ui.TraiteAdapter;
import app.database.TraiteDao2;
import app.update.ConnexionCheck;

import com.emc.BaseActivityStatus;
import com.emc.R;
import com.emc.adapter.RealViewSwitcher;
import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.List;

public class TraiteAZActivity extends BaseActivityStatus {

	public ListView listView;
	/**
	 * Full result of the DAO's findAll; the index strip built on focus change always uses this
	 * unfiltered list.
	 */
	public List<Traite> traites;
	public TraiteAdapter traiteAdapter = null;
	public EditText searchField = null;
	/**
	 * Pixel height of the index strip, read before its letters are rebuilt; scrollToLetter divides
	 * it by sectionCount to get the height of one letter.
	 */
	public int layoutHeight;
	public int sectionCount;
	/**
	 * Runs of equal first letters as {letter, first index, last index}, rebuilt on every focus
	 * change and on every finished filter.
	 */
	public ArrayList<Object[]> sections = null;
	/**
	 * Static, so shared by every instance; set from the strip's touch position and then moved by
	 * the gesture detector's scroll deltas.
	 */
	public static float touchX, touchY;
	/**
	 * Replaced after each finished filter and set to null in onDestroy, so onTouchEvent depends on
	 * onDestroy not having run.
	 */
	public GestureDetector gestureDetector;

	public ImageView accountIcon, helpIcon;
	public ImageView logoView;
	public ImageView homeView;
	public Button actionButton, searchButton;
	public Button domainesButton;
	public Button monEmcButton;
	public Button clearSearchButton;
	public AlertDialog.Builder alertBuilder;
	
	/**
	 * Built by handler code 10 and cleared in onDestroy.
	 */
	public AutoUpdatePopup helpPopup;
	
	public AlertDialog errorDialog;

	@Override
	public void attachBaseContext(Context base) {
		// Wraps the base context with the locale stored under "language", so resources from this
		// context resolve in that language from the start.
		super.attachBaseContext(LanguageManager.getInstance().applyLocale(base,
				LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(base, "language"))));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		 Configuration configuration = getResources().getConfiguration();
	        // Pins the font scale to 1 and sets scaledDensity equal to density, so sp text ignores
	        // the device's font-size setting.
	        configuration.fontScale = (float) 1;

	        //0.85 small size, 1 normal size, 1,15 big etc

	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(metrics);
	        metrics.scaledDensity = configuration.fontScale * metrics.density;
	        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        // Reads the stored language again and applies it through AppData before setContentView, so
        // the inflated layout uses that locale.
        final Language lang = LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(this, "language"));
		
		AppData.getInstance().setAppLocale(this, lang.code);
		setContentView(R.layout.activity_traiteaz);
		AnalyticsTracker.getInstance().logScreen("/3.4.6/traitesAZ");
		
		ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.traiteaz_activity);
		actionButton = (Button) findViewById(R.id.actionButton);
		domainesButton = (Button) findViewById(R.id.domainesButton);
		searchField = (EditText) findViewById(R.id.searchField);
		monEmcButton = (Button) findViewById(R.id.monEmcButton);

		AuthHelper.getInstance().attachKeyboardHider(mainLayout, getApplicationContext());
		
		// This watcher runs the adapter filter; the second watcher added below only updates the
		// clear button. onDestroy removes this one.
		searchField.addTextChangedListener(searchWatcher);
		searchField.setHint(R.string.str_traiteaz_search_hint);

		clearSearchButton = findViewById(R.id.clearSearchButton);

		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				searchField.setText("");
				// Switching the icon here is needed as well as in the watchers, because
				// setText("") on text that is already empty may not fire them.
				clearSearchButton.setBackgroundResource(R.drawable.btn_clear_off);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				searchField.clearFocus();
			}
		});

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action is consumed by returning true; only the listed actions also
				// hide the keyboard, so other actions do nothing.
				if(actionId == EditorInfo.IME_ACTION_GO ||
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_ACTION_SEND ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_NULL) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

					return true;
				} else {
					return true;
				}
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// count is the number of characters just inserted, not the total length, so
				// deleting one of three characters turns the icon off here.
				if(count > 0){
					clearSearchButton.setBackgroundResource(R.drawable.btn_clear);
				}else{
					clearSearchButton.setBackgroundResource(R.drawable.btn_clear_off);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged and checks the full length, so its choice is the one
				// that stays; in the example above the icon ends up on again.
				if(s.length() > 0){
					clearSearchButton.setBackgroundResource(R.drawable.btn_clear);
				}else{
					clearSearchButton.setBackgroundResource(R.drawable.btn_clear_off);
				}
			}
		});

		logoView = (ImageView) findViewById(R.id.logoView);
		homeView = (ImageView) findViewById(R.id.homeView);
		searchButton = (Button) findViewById(R.id.searchButton);
		accountIcon = (ImageView) findViewById(R.id.accountIcon);

		alertBuilder = new AlertDialog.Builder(this);

		errorDialog = new AlertDialog.Builder(this).create();

		accountIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {

				// Disabled first to block repeated taps. In the login branch it stays disabled;
				// handler code 9 is the path in this class that turns it back on.
				accountIcon.setEnabled(false);
				if (!AppUtils.getConnectedState(getApplicationContext())) {
					AuthHelper.ssoLogin(TraiteAZActivity.this);
				} else {
					accountIcon.setEnabled(true);
					ArticleActionPopup popUp = new ArticleActionPopup(getApplicationContext(), Gravity.CENTER);
					// The handler is passed to the menu so its actions can post codes such as 9
					// back to this activity.
					popUp.showTraiteMenu(null, TraiteAZActivity.this, null, null, handler, accountIcon);
					popUp.showAtAnchorPlain(v);
				}
			}
		});
		
		helpIcon = (ImageView) findViewById(R.id.helpIcon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
				ArticleActionPopup popUp = new ArticleActionPopup(getApplicationContext(), Gravity.CENTER);
				popUp.showHelpMenu(TraiteAZActivity.this, handler, helpIcon);
				popUp.showAtAnchorPlain(v);
			}
		});

		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent emctabletIntent = new Intent(getApplicationContext(), EMCTabletActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a running home activity and removes the ones
				// stacked above it, instead of starting a new copy; this screen then finishes.
				emctabletIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				emctabletIntent.putExtra("fromApp", "");
				startActivity(emctabletIntent);
				finish();
			}
		});

		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent emctabletIntent = new Intent(getApplicationContext(), EMCTabletActivity.class);
				emctabletIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				emctabletIntent.putExtra("fromApp", "");
				startActivity(emctabletIntent);
				finish();
			}
		});

		domainesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Unlike the item click below, each header navigation finishes this activity, so
				// Back does not return to it.
				Intent domainesIntent = new Intent(getApplicationContext(), DomainesActivity.class);
				startActivity(domainesIntent);
				finish();
			}
		});
		monEmcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent monEMCIntent = new Intent(getApplicationContext(), MonEmcActivity.class);
				monEMCIntent.putExtra("mestaites", "");
				monEMCIntent.putExtra("fromApp", "");
				startActivity(monEMCIntent);
				finish();

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent searchIntent = new Intent(getApplicationContext(), RechercherActivity.class);
				searchIntent.putExtra("rechercheDansTraiteID", "");
				searchIntent.putExtra("rechercheDansTraiteLibelle", "");
				searchIntent.putExtra("rechercherHome", "");
				// Reads the static switch on EMCTabletActivity directly, so that field must
				// already be set when this button is tapped.
				searchIntent.putExtra("filtrage", EMCTabletActivity.switchAbonnement.isChecked());
				startActivity(searchIntent);
				finish();

			}
		});

		listView = (ListView) findViewById(R.id.listView);
		TraiteDao2 traiteDataSource = new TraiteDao2(this);
		// The DAO is opened, read in full and closed on the main thread before the adapter exists;
		// the list holds every entry from the start.
		traiteDataSource.open();

		// load all traites from the data source
		traites = traiteDataSource.findAll();
		traiteDataSource.close();

		traiteAdapter = new TraiteAdapter(this, R.id.listTreveService, traites);
		listView.setAdapter(traiteAdapter);
		// The list's own type-to-filter is off; filtering goes through searchWatcher and the
		// adapter's Filter instead.
		listView.setTextFilterEnabled(false);
		gestureDetector = new GestureDetector(this, new ScrollGestureListener());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {
     
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long duration) 
        {
			Intent intent = new Intent(TraiteAZActivity.this, FicheTraiteActivity.class);
			Bundle bTraite = new Bundle();
			// Looks the item up through the adapter, so the position refers to the filtered list
			// while a search is active, not to traites.
			bTraite.putString("label", "" + ((Traite) listView.getAdapter().getItem(position)).id);
			intent.putExtras(bTraite);
			intent.putExtra("ecran", "fichetraite");
			intent.putExtra("precedant","TraiteAZActivity");
			startActivity(intent);
			
         }
     });

	}

	@Override
	public void onDestroy() {
		// Setting traiteAdapter to null makes a filter result that arrives later return early in
		// its completion callback.
		super.onDestroy();
		searchField.removeTextChangedListener(searchWatcher);
		listView.setOnItemClickListener(null);
		traiteAdapter = null;
		traites = null;
		// Clears the drawable callbacks so the icons' drawables no longer point back at their
		// views and this activity.
		accountIcon.getDrawable().setCallback(null);
		helpIcon.getDrawable().setCallback(null);
		logoView.setOnClickListener(null);
		accountIcon.setOnClickListener(null);
		helpIcon.setOnClickListener(null);
		helpPopup = null;
		gestureDetector = null;
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The three steps below run only when fromOwnActivity is false.
		if(!fromOwnActivity){
			if (AppUtils.getConnectedState(getApplicationContext()))
				AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
			else
				AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
		}
		// The connection check runs only when a last-connexion value is stored, and it can post
		// codes back through handler.
		if(!AppUtils.getLastUserConnexion(getApplicationContext()).equals("") && !fromOwnActivity){
			ConnexionCheck connexionCheck = new ConnexionCheck(getApplicationContext(), TraiteAZActivity.this, null, null, "", null, handler,false);
			connexionCheck.checkConnexion();
		}
		if(!fromOwnActivity){
			// Auto-update is started with callbacks that do nothing, so its result has no effect
			// on this screen.
			AutoUpdateScheduler.startAutoUpdate(TraiteAZActivity.this, false, new UpdateCallback() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onFailure() {

				}
			});
		}
		

	}

	// Groups the items by first letter; each entry is {letter, first index, last index}
	public final ArrayList<Object[]> buildSections(ArrayList<String> items) {
		// Example with labels "Abc", "Axe", "Bee": the first label closes a placeholder {"", -1,
		// -1}, "Bee" closes {"A", 0, 1}, the tail adds {"B", 2, 2}, and the placeholder is
		// removed, giving [{"A",0,1}, {"B",2,2}].
		String mark = "";
		ArrayList<Object[]> sect = new ArrayList<Object[]>();
		Object[] tab;
		int selIndex = 0;
		for(int i=0; i < items.size(); i++){
			// Each label must have at least one character. Letters compare case-sensitively, and
			// runs are only contiguous ones, so an unsorted list can give the same letter twice.
			String tank = (items.get(i)).substring(0,1);
			if(!tank.equals(mark)){
				tab = new Object[3];
				tab[0] = mark;
				// selIndex holds the start index plus one, so selIndex-1 is the first index of the
				// run being closed.
				tab[1] = selIndex-1;
				tab[2] = i-1;
				selIndex = i+1;
				sect.add(tab);
				mark = tank;
			}
		}
		tab = new Object[3];
		tab[0] = mark;
		tab[1] = selIndex-1;
		tab[2] = items.size()-1;
	
		sect.add(tab);
		// An empty input gives only the placeholder, so the result is an empty list.
		if(sect.size() > 0) {
			sect.remove(0);
		}
		return sect;
	}

	// Maps the touch position on the letter index to a list position
	public void scrollToLetter(){
		// Assumes the letters share the strip height equally, which the weight-1 TextViews give.
		// With sectionCount 0 the double division gives infinity, not an exception, and the
		// empty-list check below returns.
		double sectHeight = (double)layoutHeight/(double)sectionCount;
		int a = 1;
		if (sectHeight < a) sectHeight = a;
		double clickY = touchY;
		// Casting truncates toward zero, so a touch a little above the strip, such as -5 with
		// 10-pixel letters, already maps to section 0.
		int section = (int)(clickY/sectHeight);
		int sectionBegin = (int)(section * sectHeight);
		
		int listNumber = 0;
	
		// A touch above or below the strip clamps to the first or last section. With an empty
		// section list there is nothing to scroll to.
		if (sections.isEmpty()) {
			return;
		}
		if (section >= sections.size()) {
			section = sections.size() - 1;	
		}else if (section < 0){
			section = 0;
		}
		
		Object[] item = sections.get(section);
		listNumber = Integer.parseInt(item[1].toString());
		int number = Integer.parseInt(item[2].toString()) - listNumber;
		
		// number is last minus first, so a one-item run gives 0 and is treated as 1 to avoid
		// dividing by zero.
		double items_num_one_section = number >= 1 ? number : 1;
		double section_height_new = sectHeight/items_num_one_section;
		double onefinger = 1.0;
		if (section_height_new < onefinger) section_height_new = onefinger;
		
		// Example: layoutHeight 260, 26 sections, touchY 35 gives section 3 starting at 30; for
		// {"D", 40, 49} the slice is 10/9 pixels, so 40 + 5/1.11 = 44.5, which the compound
		// assignment truncates to 44.
		listNumber += ( (touchY - sectionBegin) / section_height_new  );
		listView.setSelection((int)listNumber);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Receives touches no child view consumed, including those the index strip lets through,
		// and turns drags into onScroll calls.
		return gestureDetector.onTouchEvent(me);
	}

	/**
	 * Runs on each focus gain or loss and rebuilds the strip from the full traites list each time,
	 * reading the strip height now that layout has given it a size.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		ListView listView = (ListView) findViewById(R.id.listView);

		final LinearLayout layout = (LinearLayout) findViewById(R.id.sectionLayout);

		// The strip is hidden for the Italian and Spanish language codes, but its letters and
		// touch listener are still built.
		if(LanguageManager.currentLanguage.equals(Language.ITALIEN.code)){
			layout.setVisibility(View.GONE);
		}else if (LanguageManager.currentLanguage.equals(Language.ESPAGNOL.code)){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
		}
		layoutHeight = layout.getHeight();
		layout.removeAllViews();
		
		ArrayList<String> items = new ArrayList<String>(traites.size());
		for (int i = 0; i < traites.size(); i++)
			items.add(traites.get(i).libelle);
		sections = buildSections(items);
		sectionCount = sections.size();
		double kom = 0.0;
		try {
			// Integer division gives 1 for any non-zero count; with no sections it throws, kom
			// stays 0, and the loop below does not run.
			kom = sectionCount / sectionCount;
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		// Adds one letter per section, from n = 1 to sectionCount in steps of 1.
		for (double n = 1; n <= sectionCount; n += kom) {
	
			int sectionNh = (int)n ;
			String secname = sections.get(sectionNh-1)[0].toString();
			TextView name1 = new TextView(this);
			name1.setText(secname);
			name1.setTextColor(getResources().getColor(R.color.colorAppBlue));
			name1.setGravity(Gravity.CENTER);
			name1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			name1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "font/NexusSansPro/NexusSansProRegular.otf"));
			name1.setPadding(3, 15, 3, 0);
			// Weight 1 for every letter splits the strip height equally, which matches the even
			// division in scrollToLetter.
			name1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
			layout.addView(name1);

		}
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = event.getX();
				touchY = event.getY();
				scrollToLetter();
				// Returning false leaves the event unconsumed, so it can reach the activity's
				// onTouchEvent; the scroll deltas then move touchX/touchY on from this starting
				// point.
				return false;
			}
		});
	}
	
	public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX/Y are the previous minus the current position, so subtracting them makes
			// touchX/touchY follow the finger.
			touchX -= distanceX;
			touchY -= distanceY;
			// Scrolls only while both coordinates are non-negative, and any exception from
			// scrollToLetter is ignored.
			if (touchX >= 0 && touchY >=0)
				try{ scrollToLetter();} catch (Exception e){}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	

	/**
	 * Registered in onCreate and removed in onDestroy; only onTextChanged does any work.
	 */
	public TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {

				// Filtering runs asynchronously; the callback rebuilds the strip to match the list
				// the adapter now shows.
				traiteAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
			// Guards against a result that arrives after onDestroy has cleared the adapter.
			if (traiteAdapter == null) {
				return;
			}
			// An empty query rebuilds from the adapter's allTraites list, and any other query from
			// its filtered list.
			if(s.toString().isEmpty()){
				ListView listView = (ListView) findViewById(R.id.listView);

				final LinearLayout layout = (LinearLayout) findViewById(R.id.sectionLayout);

				if(LanguageManager.currentLanguage.equals(Language.ITALIEN.code)){
					layout.setVisibility(View.GONE);
				}else if (LanguageManager.currentLanguage.equals(Language.ESPAGNOL.code)){
					layout.setVisibility(View.GONE);
				}else{
					layout.setVisibility(View.VISIBLE);
				}
				layoutHeight = layout.getHeight();

				layout.removeAllViews();

				// Letters in this branch use 15 dip text, while the other branch and
				// onWindowFocusChanged use 10 dip.
				ArrayList<String> items = new ArrayList<String>(TraiteAZActivity.this.traiteAdapter.allTraites.size());
				for (int i = 0; i < TraiteAZActivity.this.traiteAdapter.allTraites.size(); i++)
					items.add(TraiteAZActivity.this.traiteAdapter.allTraites.get(i).libelle);
				sections = buildSections(items);
				sectionCount = sections.size();
				double kom = 0;
				if(sectionCount != 0){
					kom = sectionCount / sectionCount;
				}

				for (double n = 1; n <= sectionCount; n += kom) {
			
					int sectionNh = (int)n ;
					String secname = sections.get(sectionNh-1)[0].toString();
					TextView name1 = new TextView(getApplicationContext());
					name1.setText(secname);
					name1.setTextColor(getResources().getColor(R.color.colorAppBlue));
					name1.setGravity(Gravity.CENTER);
					name1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "font/NexusSansPro/NexusSansProRegular.otf"));
					name1.setPadding(3, 15, 3, 0);
					name1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					name1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
					layout.addView(name1);
				}

				// A new detector is made after each rebuild and replaces the one onTouchEvent
				// uses.
				gestureDetector = new GestureDetector(getApplicationContext(), new ScrollGestureListener());
			}else{
				ListView listView = (ListView) findViewById(R.id.listView);

				final LinearLayout layout = (LinearLayout) findViewById(R.id.sectionLayout);
				if(LanguageManager.currentLanguage.equals(Language.ITALIEN.code)){
					layout.setVisibility(View.GONE);
				}else if (LanguageManager.currentLanguage.equals(Language.ESPAGNOL.code)){
					layout.setVisibility(View.GONE);
				}else{
					layout.setVisibility(View.VISIBLE);
				}
				layoutHeight = layout.getHeight();

				layout.removeAllViews();

				ArrayList<String> items = new ArrayList<String>(traiteAdapter.filtered.size());
				for (int i = 0; i < traiteAdapter.filtered.size(); i++)
					items.add(traiteAdapter.filtered.get(i).libelle);
				sections = buildSections(items);
				sectionCount = sections.size();
				double kom = 0;
				if(sectionCount != 0){
					kom = sectionCount / sectionCount;
				}

				for (double n = 1; n <= sectionCount; n += kom) {
			
					int sectionNh = (int)n ;
					String secname = sections.get(sectionNh-1)[0].toString();
					TextView name1 = new TextView(getApplicationContext());
					name1.setText(secname);
					name1.setTextColor(getResources().getColor(R.color.colorAppBlue));
					name1.setGravity(Gravity.CENTER);
					name1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					name1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "font/NexusSansPro/NexusSansProRegular.otf"));
					name1.setPadding(3, 15, 3, 0);
					name1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
					layout.addView(name1);
				}

				gestureDetector = new GestureDetector(getApplicationContext(), new ScrollGestureListener());
			}
				}
				});
		}
	};

	/**
	 * Passed to the menus and to ConnexionCheck so they can send the codes below back to this
	 * activity.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 does nothing, 1 shows errorDialog, 2 shows a new dialog from alertBuilder
			// each time, 9 re-enables the account icon, 10 opens the help popup. Each case
			// re-posts its work to this handler, so it runs on a later pass of the same looper.
			switch (msg.what) {
			case 0:
				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
				break;
			case 1:
				handler.post(new Runnable() {
					@Override
					public void run() {

						errorDialog.show();

					}
				});
				break;
			case 2:
				handler.post(new Runnable() {
					@Override
					public void run() {

						alertBuilder.show();

					}
				});
				break;
			case 9:
				handler.post(new Runnable() {

					@Override
					public void run() {
						accountIcon.setEnabled(true);

					}
				});
				break;
			case 10:
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						// Disabled while the help popup is being built and shown; if building
						// throws, the catch only prints the trace.
						helpIcon.setEnabled(false);

						try {
							LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
							View helpLayout = inflater.inflate(R.layout.dialog_help_rotation,(ViewGroup) findViewById(R.id.realSwitcher));
							helpPopup = new AutoUpdatePopup(helpLayout,
									 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
									 true);

							View helpPopupView = findViewById(R.id.traiteaz_activity);
							helpPopup.setAnimationStyle(R.style.PopupAnimation);
							// Auto-update is disabled before the help popup is shown.
							AppUtils.disableAutoUpdate(getApplicationContext());
							helpPopup.showAtLocation(helpPopupView, Gravity.NO_GRAVITY, 0, 0);
							
							// the popup handles its own dismissal and forwards it to the stored listener
							TraiteAZDismissListener dismissListener = new TraiteAZDismissListener(TraiteAZActivity.this);
							helpPopup.setOnDismissListener(helpPopup);
							helpPopup.dismissListener = dismissListener;
							
							ImageView bullet = (ImageView) helpLayout.findViewById(R.id.bullet);
							ImageView bullet1 = (ImageView) helpLayout.findViewById(R.id.bullet1);
							ImageView bullet2 = (ImageView) helpLayout.findViewById(R.id.bullet2);
							TextView text = (TextView) helpLayout.findViewById(R.id.text);
							TextView version = (TextView) helpLayout.findViewById(R.id.version);
							String ver = "3.4.6";
							version.setText(ver);

							bullet.setBackgroundResource(R.drawable.help_round_bullet);
							text.setText(getApplicationContext().getString(R.string.str_help_home));

							// The switcher gets the three bullets and the text view, and the three
							// pages added to it below show the home, navigation and search images
							// for the current language.
							RealViewSwitcher viewSwitcher = new RealViewSwitcher(getApplicationContext(), bullet, bullet1, bullet2, text);

							LinearLayout lyt1 = null;
							lyt1 = new LinearLayout(getApplicationContext());
							ImageView imgv = new ImageView(getApplicationContext());
							imgv.setBackgroundResource(AppUtils.getHelpHomeDrawable(LanguageManager.currentLanguage));
							imgv.setLeft(70);
							imgv.setRight(70);
							lyt1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
							lyt1.setGravity(Gravity.CENTER);
							lyt1.addView(imgv);

							LinearLayout lyt2 = null;
							lyt2 = new LinearLayout(getApplicationContext());
							ImageView imgv1 = new ImageView(getApplicationContext());
							imgv1.setBackgroundResource(AppUtils.getHelpNavigateDrawable(LanguageManager.currentLanguage));
							imgv1.setLeft(70);
							imgv1.setRight(70);
							lyt2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
							lyt2.setGravity(Gravity.CENTER);
							lyt2.addView(imgv1);

							LinearLayout lyt3 = null;
							lyt3 = new LinearLayout(getApplicationContext());
							ImageView imgv2 = new ImageView(getApplicationContext());
							imgv2.setBackgroundResource(AppUtils.getHelpSearchDrawable(LanguageManager.currentLanguage));
							imgv2.setLeft(70);
							imgv2.setRight(70);
							lyt3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
							lyt3.setGravity(Gravity.CENTER);
							lyt3.addView(imgv2);

							viewSwitcher.addView(lyt1);
							viewSwitcher.addView(lyt2);
							viewSwitcher.addView(lyt3);

							FrameLayout frame = (FrameLayout) helpLayout.findViewById(R.id.shs_frame);
							frame.addView(viewSwitcher);
							
							Button reloadhelp = (Button) helpLayout.findViewById(R.id.reloadhelp);
							// The reload button and the dismiss listener both get a reference to
							// this activity.
							reloadhelp.setOnClickListener(new TraiteAZRetryListener(TraiteAZActivity.this));

						} catch (Exception e) {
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
}
