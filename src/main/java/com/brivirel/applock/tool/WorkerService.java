package com.brivirel.applock.tool;

import android.app.Service;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Basic class for service with background thread - {@link HandlerThread}
 */
public abstract class WorkerService extends Service
{
	private HandlerThread workerThread;
	private Handler workerHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Named after the concrete subclass, for example "MyService_worker".
		workerThread = new HandlerThread(this.getClass().getSimpleName() + "_worker");
		workerThread.start();
		// createCallback runs inside onCreate, before any code a subclass places after
		// super.onCreate(), so it must not rely on fields set there.
		workerHandler = new Handler(workerThread.getLooper(), createCallback());
	}

	@Override
	public void onDestroy()
	{
		// quitSafely lets messages that are already due finish. Before Jelly Bean MR2 only quit
		// exists, and it drops pending messages.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			workerThread.quitSafely();
		} else {
			workerThread.quit();
		}
		super.onDestroy();
	}

	/**
	 * Null until onCreate has run.
	 */
	public Handler getWorkerHandler()
	{
		return workerHandler;
	}

	/**
	 * Implement this method to provide callback for handler {@link com.brivirel.applock.tool.WorkerService#getWorkerHandler()}
	 * @return Service handler callback
	 */
	protected abstract Handler.Callback createCallback();
}
