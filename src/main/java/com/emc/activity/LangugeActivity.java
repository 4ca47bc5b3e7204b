/*
 * Shows the language screen, applying the stored language code as the locale before any layout is
 * inflated. If a language has already been chosen but the OBB expansion file is not mounted, it
 * shows the OBB loading fragment instead of the language list. On tablets it also starts a thread
 * that runs the OBB setup. The "Back" text is visible only when the screen is opened with
 * "from_params", and tapping it closes the screen. Every creation records the current language
 * under "language_changed".
 */
package com.emc.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.language.AppUtils;
import app.language.LanguageFragment;
import app.language.ObbLoadingFragment;
import app.support.FragmentNavigator;
import app.support.LanguageManager;
import app.support.ObbFileCopier;
import app.support.ObbSetupTask;
import app.support.PreferenceStore;

import com.emc.customViews.RegularNexusTextViewCustom;
import com.melvirex.activity.PushFragmentActivity;

public class LangugeActivity extends PushFragmentActivity {

	public RegularNexusTextViewCustom languageText;
	
	@Override
    public void attachBaseContext(Context newBase) {
	    // The locale must wrap the base context here, before resources are first read, so the
	    // layout inflated in onCreate uses the stored language.
	    super.attachBaseContext(LanguageManager.getInstance().applyLocale(newBase, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(newBase, "language"))));
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppData.getInstance().setAppLocale(this, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(this, "language")).code);
		setContentView(R.layout.activity_language);
		if (AppUtils.isTablet){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}		
		languageText = (RegularNexusTextViewCustom)findViewById(R.id.language_text);
		
		// Without the "from_params" extra the close text is hidden, so a first-run user has no way
		// to leave without picking a language.
		if(!getIntent().getBooleanExtra("from_params",false))languageText.setVisibility(View.GONE);

		languageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				finish();
			}
		});
		
		// "language_choose" means a language was picked before. The OBB copy thread starts only on
		// tablets, and phones just show the loading fragment.
		if (PreferenceStore.getInstance().getBoolean(this, "language_choose") && !AppUtils.isOBBMounted(this)) {
			FragmentNavigator.getInstance().addFragment(getSupportFragmentManager(), R.id.main_view_content, ObbLoadingFragment.newInstance(AppUtils.isTablet), "");
			if (AppUtils.isTablet) {
				Thread obbThread = new Thread(new ObbSetupTask(ObbFileCopier.getInstance(), this));
				obbThread.start();
			}			
		} else
			FragmentNavigator.getInstance().addFragment(getSupportFragmentManager(), R.id.main_view_content, LanguageFragment.newInstance(getIntent().getBooleanExtra("from_params",false)), "");
		
		// This runs on every creation, whichever fragment is shown, and stores the language active
		// at that moment.
		PreferenceStore.getInstance().saveString(getApplicationContext(), "language_changed" , LanguageManager.getInstance().getCurrentLanguage());					
	}
}
