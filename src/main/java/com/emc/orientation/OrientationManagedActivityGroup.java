/*
 * Base for the tab group. It rewrites each configuration change to landscape on extra-large
 * screens or to portrait otherwise, and runs ScreenUtils before the ActivityGroup is created.
 */
package com.emc.orientation;

import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.os.Bundle;

import app.util.ScreenUtils;

public class OrientationManagedActivityGroup extends ActivityGroup {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  if(ScreenUtils.isXLargeScreen(this)) {
	    newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
	  }
	  else {
	    newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
	  }

	  // The superclass receives the overwritten orientation, not the one the device reported.
	  super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  ScreenUtils.onCreateStatic(savedInstanceState, this);
	  super.onCreate(savedInstanceState);
	}
	
}
