/*
 * Calls MessagesManager.init on each resume and MessagesManager.stop on each pause, the stop
 * running before the superclass pause.
 */
package com.brivirel.appmessages;

import android.app.Activity;

public class SessionActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		MessagesManager.init(this);
	}
	
	@Override
	protected void onPause() {
		MessagesManager.stop(this);
		super.onPause();
	}
}
