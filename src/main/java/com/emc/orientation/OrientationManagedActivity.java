/*
 * Adds screen-size-driven orientation to the tab-group activity stack. Each configuration change
 * is rewritten to landscape on extra-large screens and to portrait otherwise before the inherited
 * handlers see it.
 */
package com.emc.orientation;

import android.content.res.Configuration;
import android.os.Bundle;

import app.util.ScreenUtils;

public class OrientationManagedActivity extends TabGroupActivity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  if(ScreenUtils.isXLargeScreen(this)) {
	    newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
	  }
	  else {
	    newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
	  }
	  super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  // Runs before super.onCreate, so ScreenUtils acts ahead of the stack set-up in
	  // TabGroupActivity.
	  ScreenUtils.onCreateStatic(savedInstanceState, this);
	  super.onCreate(savedInstanceState);
	}

}
