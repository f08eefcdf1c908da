package com.brivirel.appmessages;

import android.app.Activity;

/**
 * Extend this so that each activity reports its resume and pause to MessagesManager.
 */
public class SessionActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		MessagesManager.onActivityResumed(this);
	}
	
	@Override
	protected void onPause() {
		MessagesManager.onActivityPaused(this);
		super.onPause();
	}
}
