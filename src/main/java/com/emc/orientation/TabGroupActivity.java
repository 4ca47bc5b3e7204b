/*
 * Keeps a stack of child activity ids so each tab can navigate within itself. The back key is
 * consumed on key down and handled on key up by finishing the top child. When a child finishes, it
 * is destroyed and popped, and the previous id is restarted with its own intent so its window
 * becomes the content.
 */
package com.emc.orientation;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

public class TabGroupActivity extends OrientationManagedActivityGroup {
    // Keep track of the activity stack
    public ArrayList<String> activityStack;

    @Override
    public void finishFromChild(Activity activity) {
	LocalActivityManager manager = getLocalActivityManager();
	int index = activityStack.size() - 1;

	// With zero or one entry there is no earlier child to return to, so the whole group finishes.
	if (index < 1) {
	    finish();
	    return;
	}
	manager.destroyActivity(activityStack.get(index), true);
	activityStack.remove(index);
	index--;
	String lastActivityId = activityStack.get(index);
	Intent lastIntent = manager.getActivity(lastActivityId).getIntent();
	Window window = manager.startActivity(lastActivityId, lastIntent);
	setContentView(window.getDecorView());
    }

    @Override
    public void onBackPressed() {
	int length = activityStack.size();
	// A lone root child ignores back, so the tab stays open.
	if (length > 1) {
	    getLocalActivityManager().getActivity(activityStack.get(length - 1)).finish();
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Initialize the activity stack
	super.onCreate(savedInstanceState);
	if (activityStack == null)
	    activityStack = new ArrayList<String>();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           return true;
       }
       return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           onBackPressed();
           return true;
       }
       return super.onKeyUp(keyCode, event);
    }
}
