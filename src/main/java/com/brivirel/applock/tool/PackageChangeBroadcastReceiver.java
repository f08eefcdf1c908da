/*
 * Forwards each non-null broadcast, unchanged except for its target component, to
 * PackageHandleIntentService, which handles it on a worker thread.
 */
package com.brivirel.applock.tool;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PackageChangeBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null){
			intent.setComponent(new ComponentName(context, PackageHandleIntentService.class));
			context.startService(intent);
		}
	}
}
