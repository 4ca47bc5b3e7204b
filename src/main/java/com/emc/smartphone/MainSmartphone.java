/*
 * Hosts the phone layout as a tab screen. onCreate fixes the font scale, applies the saved
 * language, locks the screen to portrait and builds a TabHost of five activity tabs backed by a
 * LocalActivityManager. The static methods let other screens switch tabs and pass search text and
 * a filter choice into RechercheActivity's static fields. They share the isTabSwitching flag with
 * the lifecycle: it is set on a tab change and cleared in onPause, and while it is set onResume
 * skips the stats send, the auto-update and the connection check.
 */
package com.emc.smartphone;

import android.app.LocalActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import app.download.TraiteDownloader;
import app.language.AutoUpdateScheduler;
import app.language.AppUtils;
import app.language.UpdateChecker.UpdateCallback;
import app.push.PushController;
import app.push.PushManager;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.update.ConnexionCheck;
import app.util.ScreenUtils;

import com.emc.activity.AppData;
import com.emc.activity.EMCTabletActivity;
import com.melvirex.activity.PushFragmentActivity;

public class MainSmartphone extends PushFragmentActivity{
	/**
	 * Static so the static tab methods can reach it; it stays null until onCreate runs, and
	 * changeSelectedTab checks for that.
	 */
	public static TabHost tabHost;
	/**
	 * Runs the embedded tab activities, so the host's resume and pause must be forwarded to it.
	 */
	public LocalActivityManager activityManager;
	/**
	 * True between a programmatic tab change and the next onPause.
	 */
	public static boolean isTabSwitching;

	// create the page view
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration config = getResources().getConfiguration();
		// A font scale of 1 overrides the user's system font size, so scaledDensity below equals
		// density (for example 2.0 becomes 2.0) and sp sizes render like dp.
		config.fontScale = (float) 1;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Fills metrics with the real display values before scaledDensity is overwritten.
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = config.fontScale * metrics.density;
		getBaseContext().getResources()
				.updateConfiguration(config, metrics); 
		// Maps the language code stored under "language" to a locale before setContentView, so the
		// layout inflates with that locale's strings.
		AppData.getInstance().setAppLocale(this,
				LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(MainSmartphone.this, "language")).code);
		setContentView(R.layout.activity_smartphone_main);
		AppData application = (AppData) getApplication();
		
		// Called here and again in onResume, so it also runs when the activity is first created.
		PushController.getInstance().handleAlert(this);
		
		Configuration configkeyboard = getResources().getConfiguration();
		// Hides the soft keyboard when the configuration reports the keyboard hidden.
		if (configkeyboard.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// create the object from LocalActivityManager
		activityManager = new LocalActivityManager(this, false);
		// Restores the embedded activities' state; TabHost needs setup with this manager before it
		// can take tabs whose content is an Intent.
		activityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(activityManager);
		
		
		// The tabs are added in this order, so they get indexes 0 to 4; index 3 is the search tab
		// that changeSelectedTab special-cases.
		addTab(getApplication().getResources().getString(R.string.tab_home),
				R.drawable.tab_home, HomeActivity.class);
		
		addTab(getApplication().getResources().getString(R.string.tab_traite),
				R.drawable.tab_traites, TraiteActivity.class);
		
		addTab(getApplication().getResources().getString(R.string.domains_tab_title),
				R.drawable.submenu_domaine, DomainesActivitySmart.class);
		
		addTab(getApplication().getResources().getString(R.string.tab_recherche),
				R.drawable.ico_search, RechercheActivity.class);
		
		addTab(getApplication().getResources().getString(R.string.tab_profile),
				R.drawable.mon_emc_menu, MonEMCActivity.class);

	}
	//add new Tab
	public final void addTab(String labelId, int drawableId, Class<?> c) {
		
		// Builds an Intent for the tab's activity, a custom indicator from the tab_indicator
		// layout, and a tag of "tab" plus the label.
		Intent intent = new Intent(this, c);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only the home tab gets the "fromsplash" extra.
		if(c == HomeActivity.class)
			intent.putExtra("fromsplash", "true");
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + labelId);
		
		// Inflated against the tab widget so it takes that parent's layout params, but not
		// attached, because tabHost.addTab adds it.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);

		tabSpec.setIndicator(tabIndicator);
		tabSpec.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		tabHost.addTab(tabSpec);
	}
	
	/**
	 * Marks the change as a tab switch so the next onResume skips its heavy work.
	 */
	public static void changeSelectedTab(int index)
	{
		isTabSwitching=true;
		// for recherche menu
		if(index==3)
		{
			// Clears search text carried over from home. When connected, the filter is on if the
			// home switch is absent or checked.
			RechercheActivity.textFromHome=null;
			if(AppUtils.getConnectedState(activity))
				RechercheActivity.isChecked= HomeActivity.modeSwitch==null || HomeActivity.modeSwitch.isChecked();
		}
		
		if(tabHost!=null)
		tabHost.setCurrentTab(index);
	}
	
	/**
	 * The filter value applies only when connected, but the text is always stored. For example,
	 * (3, "x", false) while offline sets the text "x" and leaves isChecked unchanged.
	 */
	public static void changeTabWithValue(int index, String filterText, Boolean radioFilter)
	{
		if(AppUtils.getConnectedState(activity))
			RechercheActivity.isChecked=radioFilter;
		RechercheActivity.textFromHome=filterText;
		isTabSwitching=true;
		tabHost.setCurrentTab(index);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
}

	// on resume method
	@Override
	public void onResume() {
		super.onResume();
		activityManager.dispatchResume();
		
		// Push notifications open the tablet screen on extra-large displays and this screen
		// otherwise.
		if(ScreenUtils.isXLargeScreen(activity))
		PushManager.activityWhenShowPush =EMCTabletActivity.class;
		else
		PushManager.activityWhenShowPush =MainSmartphone.class;	


		
		
		PushController.getInstance().handleAlert(this);
		// On a normal resume, sends parameters with the user's mail when connected and with null
		// otherwise.
		if(!isTabSwitching){
			if(AppUtils.getConnectedState(getApplicationContext()))
				AppUtils.sendParamsToMobPlus(getApplicationContext(),AppUtils.usermail);
			else
				AppUtils.sendParamsToMobPlus(getApplicationContext(),null);
		}

		Configuration configkeyboard = getResources().getConfiguration();
		if (configkeyboard.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		
		// Resumes any pending downloads each time the screen resumes.
		TraiteDownloader.getInstance().resumeIfNeeded(this);
		boolean from_splash = PreferenceStore.getInstance().getBoolean(MainSmartphone.this,
				"verif_login");
		// When the stored "verif_login" flag is set, Connecter is set and the internet is
		// reachable, the stored server message is shown as a logout alert instead of starting an
		// auto-update.
		if (AppUtils.Connecter&&from_splash && AppUtils.checkInternetConnection(activity)) {// show
																// connexion
																// request about
																// server message
			String server_message = PreferenceStore.getInstance().getString(MainSmartphone.this,
					"verif_login_message");
			AppUtils.showAlertLogout(MainSmartphone.this, getString(R.string.server_message_alert_title),server_message);
		} else {
			if(!isTabSwitching){
				
				
				// Both callbacks do nothing, so the result of the update is ignored here.
				AutoUpdateScheduler.startAutoUpdate(MainSmartphone.this, false,new UpdateCallback() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onFailure() {
						
					}
				});
			}
				
		}
		
		/*********************CONTROL of CONNEXION********************************************/
		boolean oldConnexion = !AppUtils.getLastUserConnexion(getApplicationContext()).equals("");
			// A stored last connection other than "" triggers a connection check, unless the
			// resume comes from a tab switch.
			if(oldConnexion&&!isTabSwitching){
				
				new ConnexionCheck(getApplicationContext(), MainSmartphone.this, null, null,"none", null, null, false).checkConnexion();
				
			}
			
			// Refreshes the profile and home screens registered in AppUtils so they show the
			// current connection state.
			if (AppUtils.activityRefeshMonEMC !=null)
				((MonEMCActivity) AppUtils.activityRefeshMonEMC).refreshView( AppUtils.activityRefeshMonEMC);
			
			if (AppUtils.activityRefreshHome !=null)
				new HomeActivity().refreshHomeConnexion(AppUtils.activityRefreshHome);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwards the pause and passes on whether the host is finishing.
		activityManager.dispatchPause(isFinishing());
		
		// Reset so the next resume runs the full checks unless a tab method sets it again.
		isTabSwitching=false;
		
	}
	@Override
	public void onStop() {
		super.onStop();
		// A font size of 0 counts as unset; any other value is saved to preferences when the
		// screen stops.
		if (AppUtils.fontSize != 0)
			AppUtils.updatePreferenceValueFont(getApplicationContext(),
					AppUtils.fontSize);
	}
	
}
