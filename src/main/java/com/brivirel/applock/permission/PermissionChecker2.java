/*
 * Drives the permission panel and its dialogs for an Activity that is held only weakly. The check
 * methods test the overlay, usage access and accessibility state against the SDK level and the
 * actual grant, and tell the PermissionView to show the row for each missing permission. dismiss
 * closes the unlock dialog if one is open, posts a notification for each missing permission, then
 * hides every row. The dialogs log the user's choice to the tracking logger, and the unlock dialog
 * passes an OK press on to the caller's callback.
 */
package com.brivirel.applock.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.brivirel.applock.R;
import com.brivirel.applock.notification.NotificationHelper;
import com.brivirel.applock.notification.NotificationType;
import com.brivirel.applock.tracking.TrackingManager;
import com.brivirel.applock.util.AccessibilityUtils;
import com.brivirel.applock.util.OverlayPermission;
import com.brivirel.applock.util.SettingsIntents;
import com.brivirel.applock.util.UsageAccessChecker;

import java.lang.ref.WeakReference;

/**
 * Permissions checker
 */
public class PermissionChecker2
{
	/**
	 * Must be non-null: the checks and dismiss call it directly.
	 */
	private PermissionView listener;
	/**
	 * Weak so this checker does not keep a finished Activity alive. Each method that needs it
	 * re-reads it, and once it is gone the method does nothing or returns false.
	 */
	private final WeakReference<Activity> activityRef;
	/**
	 * Read once at construction. Only notifyMissingPermissions uses it, to decide whether the
	 * accessibility notification is urgent.
	 */
	private final boolean usageStatsSupported;

	/**
	 * Set only by showUnlockSettingsDialog, so dismiss cancels just that dialog. It stays null
	 * until that dialog is first shown.
	 */
	private AlertDialog dialog;

	public PermissionChecker2(Activity activity, PermissionView listener)
	{
		this.listener = listener;
		activityRef = new WeakReference<Activity>(activity);
		usageStatsSupported = UsageAccessChecker.isUsageStatsSupported(activity);
	}

	public boolean checkPermissions() {
		return checkAllPermissions();
	}

	public void dismiss()
	{
		if (dialog != null) dialog.cancel();
		notifyMissingPermissions();
		listener.hideItems();
	}

	/**
	 * Runs all three checks in turn, so every missing row is shown, not only the first. The result
	 * is true whatever the checks find.
	 */
	public boolean checkAllPermissions()
	{
		checkOverlayPermission();
		checkUsageStatsPermission();
		checkAccessibilityPermission();
		return true;
	}

	private void notifyMissingPermissions()
	{
		Activity activity = activityRef.get();
		if (activity == null) return;

		notifyOverlayDisabled(activity);
		notifyUsageStatsDisabled(activity);
		// Urgent only on SDK 21 or later when usage stats are unsupported. For example, SDK 23
		// without support gives ACCESSIBILITY_DISABLED_URGENT, while below SDK 21 the normal type
		// is used.
		notifyAccessibilityDisabled(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !usageStatsSupported);
	}

	private void notifyOverlayDisabled(Activity activity)
	{
		// Before SDK 23 there is no runtime overlay grant, so nothing is posted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		if (OverlayPermission.hasOverlayPermission(activity)) return;

		new NotificationHelper(activity).show(NotificationType.CONTENT_OVERLAY_DISABLED, NotificationHelper.defaultExtras);
	}

	private void notifyAccessibilityDisabled(Activity activity, boolean urgent)
	{
		if (AccessibilityUtils.isAccessibilityServiceEnabled(activity)) return;

		// The urgent type is shown with null extras and the normal type with the default extras.
		new NotificationHelper(activity).show(urgent ? NotificationType.ACCESSIBILITY_DISABLED_URGENT : NotificationType.ACCESSIBILITY_DISABLED, urgent ? null : NotificationHelper.defaultExtras);
	}

	private void notifyUsageStatsDisabled(Activity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

		// Skipped below SDK 21 and where usage stats are unsupported, the same conditions as
		// checkUsageStatsPermission.
		if (!UsageAccessChecker.isUsageStatsSupported(activity)) return;
		if (UsageAccessChecker.isUsageAccessGranted(activity)) return;

		new NotificationHelper(activity).show(NotificationType.USAGE_STATS_DISABLED, NotificationHelper.defaultExtras);
	}

	public boolean checkOverlayPermission()
	{
		Activity activity = activityRef.get();
		// True means the row was shown because the overlay grant is missing on SDK 23 or later. A
		// lost Activity or an older SDK gives false.
		if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !OverlayPermission.hasOverlayPermission(activity))
		{
			listener.showItem(PermissionType.DRAW_OVER);
			return true;
		}
		return false;
	}

	public boolean checkUsageStatsPermission()
	{
		Activity activity = activityRef.get();
		if (activity == null) return false;


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UsageAccessChecker.isUsageStatsSupported(activity) &&
				!UsageAccessChecker.isUsageAccessGranted(activity))
		{
			listener.showItem(PermissionType.USAGES_STATS);
			return true;
		}
		return false;
	}

	public boolean checkAccessibilityPermission()
	{
		Activity activity = activityRef.get();
		if (activity == null) return false;

		// Checked on every SDK level, unlike the other two permissions.
		if (!AccessibilityUtils.isAccessibilityServiceEnabled(activity))
		{
			listener.showItem(PermissionType.ACCESSIBILITY);
			return true;
		}

		return false;
	}

	/**
	 * Static, so it works without a checker instance. OK logs the choice and opens the
	 * accessibility settings screen without dismissing the dialog; Cancel logs the choice and
	 * dismisses it.
	 */
	public static void showAccessibilityDialog(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.permission_ac_title))
				.setMessage(activity.getString(R.string.settings_fingerprint_disabled));
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrackingManager.getInstance().getFacebookLogger()
								.logEvent("Fingerprint Changed",
										"Accessibility Requested",
										"Cancel");
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrackingManager.getInstance().getFacebookLogger()
								.logEvent("Fingerprint Changed",
										"Accessibility Requested",
										"Ok");
						activity.startActivity(
								SettingsIntents.createAccessibilitySettingsIntent());
					}
				});
		builder.create().show();
	}

	public void showWarningDialog()
	{
		Activity activity = activityRef.get();
		if (activity == null) return;

		// The event is logged before the dialog is built. This dialog is not stored in the field,
		// so dismiss does not cancel it.
		TrackingManager.getInstance().getFacebookLogger().logEvent("Permissions Warning Dialog Shown");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.warning))
				.setMessage(activity.getString(R.string.provide_all_permissions));
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns true only when the Activity is still present and the dialog is shown. The dialog is
	 * stored in the field so that dismiss can cancel it.
	 */
	public boolean showUnlockSettingsDialog(final Handler.Callback callback)
	{
		Activity activity = activityRef.get();
		if (activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.warning))
					.setMessage(activity.getString(R.string.settings_unlock_desc));
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					TrackingManager.getInstance().getFacebookLogger().logEvent("Unlock Settings Dialog Shown",
							"Result", "Cancel");
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TrackingManager.getInstance().getFacebookLogger()
							.logEvent("Unlock Settings Dialog Shown",
									"Result", "Ok");
					// The callback is called with a null message, so it must not read the message.
					callback.handleMessage(null);
					dialog.dismiss();
				}
			});
			this.dialog = builder.create();
			dialog.show();
			return true;
		}
		return false;
	}
}
