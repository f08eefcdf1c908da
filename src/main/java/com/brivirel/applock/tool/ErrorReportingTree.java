/*
 * A Timber tree that forwards error-level calls to Crashlytics and discards every other level.
 */
package com.brivirel.applock.tool;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Verbose through warning calls are discarded. Only error calls are passed on to Crashlytics.
 */
public class ErrorReportingTree extends Timber.Tree
{
	@Override
	public void v(String message, Object... args)
	{

	}

	@Override
	public void v(Throwable t, String message, Object... args)
	{

	}

	@Override
	public void d(String message, Object... args)
	{

	}

	@Override
	public void d(Throwable t, String message, Object... args)
	{

	}

	@Override
	public void i(String message, Object... args)
	{

	}

	@Override
	public void i(Throwable t, String message, Object... args)
	{

	}

	@Override
	public void w(String message, Object... args)
	{

	}

	@Override
	public void w(Throwable t, String message, Object... args)
	{

	}

	@Override
	public void e(String message, Object... args)
	{
		// The message is formatted with String.format before it is logged, so args follow printf
		// rules: for example, "id %d" with 5 logs "id 5".
		Crashlytics.log(String.format(message, args));
	}

	@Override
	public void e(Throwable t, String message, Object... args)
	{
		// Only the throwable is reported; the message and args are dropped.
		Crashlytics.logException(t);
	}

	@Override
	protected void log(int priority, String tag, String message, Throwable t)
	{
		// Reached from the Tree methods that are not overridden here. An ERROR priority reports
		// the throwable, and every other priority is dropped.
		if (priority == Log.ERROR)
		{
			Crashlytics.logException(t);
		}
	}
}
