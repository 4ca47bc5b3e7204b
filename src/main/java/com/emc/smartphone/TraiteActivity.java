/*
 * Lists every treatise from the local database with a live search filter and opens the one tapped
 * in FicheTraiteSmart. The interface language stored in preferences is applied to the base context
 * and to AppData before the layout is inflated. The TraiteDao2 is opened in onCreate, closed in
 * onPause and reopened in onResume, so it is open while the activity is in the foreground. The
 * search field's TextWatcher drives the adapter's filter.
 */
package com.emc.smartphone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.text.StringUtils;
import app.download.AnalyticsTracker;
import app.language.AppUtils;
import app.ui.TraiteAdapter;
import app.database.TraiteDao2;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;

import com.emc.activity.AppData;
import com.emc.activity.EMCTabletActivity;
import com.emc.model.Traite;
import com.melvirex.activity.PushFragmentActivity;
import app.push.PushManager;

import java.util.List;

public class TraiteActivity extends PushFragmentActivity {

	public ListView listView;
	public List<Traite> traites;
	public TraiteDao2 traiteLoader;
	public TraiteAdapter adapter = null;
	public EditText searchField;
	public Button clearButton;

	@Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in the saved language's locale so resources resolve in that
        // language from the start.
        super.attachBaseContext(LanguageManager.getInstance().applyLocale(base,LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(base,"language"))));
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppData.getInstance().setAppLocale(this,LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(this,"language")).code);
		setContentView(R.layout.traiteactivity);
				View view = findViewById(R.id.traiteRelativeLayout);
				AuthHelper.getInstance().attachKeyboardHider(view, getApplicationContext());
				
		AnalyticsTracker.getInstance().logScreen("/3.4.6/traitesAZ");	

		// When the configuration reports the keyboard as hidden, any soft input on the window is
		// dismissed at launch.
		if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}	
		listView = (ListView) findViewById(R.id.list);
		TextView rechercheBySpeciality = (TextView) findViewById(R.id.sbs);		
		
		searchField =(EditText) findViewById(R.id.search);
		clearButton=(Button)findViewById(R.id.buttonsearchclear);
		// setText("") also fires searchWatcher, which clears the filter and sets the delete icon;
		// the empty-field background is applied after that call so it is the one that stays.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchField.setText("");
				clearButton.setBackgroundResource(R.drawable.vide_logo_btn_activity_traites);
				 InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					   imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}
		});
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
			@Override
			 public boolean onEditorAction(TextView v, int actionId,
			   KeyEvent event) {
			  InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);

			  // Each of these actions, including IME_NULL for the Enter key, only closes the
			  // keyboard; returning false leaves the default handling in place.
			  if(actionId == EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_DONE  || actionId==EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_SEND||actionId==EditorInfo.IME_NULL){
				  imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			  }
			  return false;
			 }
    		});

		searchField.addTextChangedListener(searchWatcher);
		//chargement de l'ensemble des traites
		traiteLoader = new TraiteDao2(this);
		traiteLoader.open();
		traites = traiteLoader.findAll();
		//ajout des traites à la listeview ( widget qui s'occupe d'afficher une liste de traites)
		adapter = new TraiteAdapter(this, 2131297301, (List) traites);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(false);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(TraiteActivity.this,
						FicheTraiteSmart.class);
				
				// The treatise comes from the adapter rather than from traites, so after filtering
				// the position still matches the row that is visible.
				StringUtils.putPathExtra(StringUtils.normalize(""),
						((Traite) parent.getAdapter().getItem(position)).id, intent, "label");
				intent.putExtra("ecran", "fichetraite");
				intent.putExtra("precedant", "TraiteAZActivity");
				TraiteActivity.this.startActivity(intent);
				listView.refreshDrawableState();

			}
		}); 
	}
	
	@Override
	public void onDestroy() {
		// Guarded in case onCreate stopped before the loader was assigned.
		if (traiteLoader != null)
			traiteLoader.close();
		super.onDestroy();

	}

	@Override
	public void onPause() {
		traiteLoader.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		
        if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {//calvier ferme; hidden
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}	
		// Reopens the database that onPause closed, before super.onResume.
		traiteLoader.open();
		super.onResume();
		// A push notification opened from this screen goes to the tablet or the phone home
		// activity, depending on AppUtils.isTablet.
		if(AppUtils.isTablet){
		PushManager.activityWhenShowPush = EMCTabletActivity.class;
		} else{
			PushManager.activityWhenShowPush = MainSmartphone.class;
		}
	}

   public TextWatcher searchWatcher = new TextWatcher() {

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change, even one that empties the field, shows the delete icon and refilters;
		// typing "ca" filters on "c" and then on "ca".
		clearButton.setBackgroundResource(R.drawable.logo_delete_btn_activity_traites_pos);
		adapter.getFilter().filter(s.toString());
		listView.setAdapter(adapter);
		
	}
};

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is consumed without action, every other key is left unhandled
		return keyCode == KeyEvent.KEYCODE_BACK;
	}                                                
}
