/*
 * Fingerprint authentication callback that starts a FingerprintHelper scan when built, reports
 * results to a LockUiCallback and shows them on a toolbar menu icon. Success and failure recolor
 * the icon first and report 300 ms later so the change is visible. Errors and help messages appear
 * as toasts. release drops the listener, toolbar and context and stops the scan.
 */
package com.brivirel.applock.lockui.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brivirel.applock.R;
import com.brivirel.applock.fingerprint.FingerprintHelper;
import com.brivirel.applock.lockui.LockUiCallback;
import com.brivirel.applock.util.ColorUtils;
import com.brivirel.applock.util.ToastUtil;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
	private FingerprintHelper fingerprintHelper;
	private LockUiCallback listener;
	private Toolbar toolbar;
	@SuppressWarnings("unused")
	private int errorColor;
	/**
	 * A weak reference, so this callback does not stop the context from being collected.
	 */
	private WeakReference<Context> contextRef;

	private FingerprintAuthCallback(Toolbar toolbar, LockUiCallback listener) {
		this.toolbar = toolbar;
		this.listener = listener;
	}

	public FingerprintAuthCallback(Toolbar toolbar, LockUiCallback listener, Activity activity) {
		this(toolbar, listener);
		// The activity path keeps the application context, while the dialog path keeps the
		// dialog's own context.
		init(activity.getApplicationContext());
	}

	public FingerprintAuthCallback(Toolbar toolbar, LockUiCallback listener, Dialog dialog) {
		this(toolbar, listener);
		init(dialog.getContext());
	}

	private void init(Context context) {
		contextRef = new WeakReference<Context>(context);
		errorColor = ColorUtils.getColor(context, R.color.wrong_pin);

		fingerprintHelper = new FingerprintHelper(context);
		boolean fingerprintAvailable = fingerprintHelper.isFingerprintAvailable();

		// The helper is prepared and given this callback before listening starts, so the first
		// result already has a receiver.
		if (fingerprintAvailable) {
			fingerprintHelper.prepare();
			fingerprintHelper.setCallback(this);
			fingerprintHelper.startListening();
		}

		// If the toolbar has the fingerprint menu item, it is shown only when a scan can run.
		MenuItem item = toolbar.getMenu().findItem(R.id.action_fingerprint);
		if (item != null) {
			item.setVisible(fingerprintAvailable);

		}
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		super.onAuthenticationError(errMsgId, errString);
		// Errors count as a failure for the listener and show the platform's error text as a
		// toast; after release nothing is reported.
		if (listener != null) {
			listener.onFailure();

			Context context = contextRef.get();
			if (context != null) {
				ToastUtil.showToast(context, errString.toString());
			}
		}
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		super.onAuthenticationHelp(helpMsgId, helpString);

		Context context = contextRef.get();
		if (context != null) {
			ToastUtil.showToast(context, helpString.toString());
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
		super.onAuthenticationSucceeded(result);

		MenuItem item = toolbar.getMenu().findItem(R.id.action_fingerprint);
		if (item != null) {
			item.setIcon(R.drawable.ic_fingerprint_green);

			// Delay listener, to show icon change.
			toolbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again because release may clear the listener during the 300 ms
					// delay.
					if (listener != null) {
						listener.onSuccess();
					}
				}
			}, 300);
		} else {
			listener.onSuccess();
		}
	}

	@Override
	public void onAuthenticationFailed() {
		super.onAuthenticationFailed();

		final MenuItem item = toolbar.getMenu().findItem(R.id.action_fingerprint);
		if (item != null) {
			item.setIcon(R.drawable.ic_fingerprint_red);

			// Delay on failure, to show icon change.
			toolbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The icon goes back to white before reporting, so the next scan starts from
					// the neutral icon.
					item.setIcon(R.drawable.ic_fingerprint_white);
					if (listener != null) {
						listener.onFailure();
					}
				}
			}, 300);
		} else {
			if (listener != null) {
				listener.onFailure();
			}
		}
	}

	public void release() {
		listener = null;
		toolbar = null;
		contextRef.clear();

		fingerprintHelper.stopListening();
	}
}
