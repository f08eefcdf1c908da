/*
 * Starts the lock background service for every non-null broadcast it receives, whatever the
 * action; the action is only logged.
 */
package com.brivirel.applock.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.applock.lock.LockCoreBackgroundService;

import timber.log.Timber;

public class BootShutdownRebootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			Timber.d("onReceive %s", intent.getAction());

			context.startService(new Intent(context, LockCoreBackgroundService.class));
		}
	}
}
