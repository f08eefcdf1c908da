/*
 * Lists the three permissions the app asks for. For each one it holds the row view id, the string
 * resources for the panel, the overlay guide and the info dialog, and the Intent that opens the
 * matching settings screen. Each constant has its own isGranted test, and a permission that does
 * not exist on the running SDK counts as granted.
 */
package com.brivirel.applock.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivirel.applock.R;
import com.brivirel.applock.util.AccessibilityUtils;
import com.brivirel.applock.util.OverlayPermission;
import com.brivirel.applock.util.SettingsIntents;
import com.brivirel.applock.util.UsageAccessChecker;

public enum PermissionType implements PermissionChecker
{
	/**
	 * The overlay title reuses the panel title resource, and all three constants share
	 * overlay_ac_desc as their overlay description. The settings Intent is built once when the
	 * enum loads, and the getter returns that same object every time.
	 */
	DRAW_OVER(R.id.permission_item_draw_over, R.string.permission_drawover_title, R.string.permission_drawover_desc, R.string.permission_drawover_title, R.string.overlay_ac_desc, R.string.permission_info_draw_over, SettingsIntents.createOverlaySettingsIntent())
			{
				@Override
				public boolean isGranted(Context context)
				{
					// Below SDK 23 there is no overlay grant, so this returns true.
					return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? OverlayPermission.hasOverlayPermission(context) : true;
				}
			},
	USAGES_STATS(R.id.permission_item_usage_access, R.string.permission_ua_title, R.string.permission_ua_desc, R.string.overlay_ua_title, R.string.overlay_ac_desc, R.string.permission_info_ua, SettingsIntents.createUsageAccessSettingsIntent())
			{
				@Override
				public boolean isGranted(Context context)
				{
					// Counts as granted when the SDK is below 21 or usage stats are unsupported;
					// otherwise it reports the real usage access state.
					return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UsageAccessChecker.isUsageStatsSupported(context) ?
							UsageAccessChecker.isUsageAccessGranted(context) : true;
				}
			},
	ACCESSIBILITY(R.id.permission_item_accessibility, R.string.permission_ac_title, R.string.permission_ac_desc, R.string.overlay_ac_title, R.string.overlay_ac_desc, R.string.permission_info_ac, SettingsIntents.createAccessibilitySettingsIntent())
			{
				@Override
				public boolean isGranted(Context context)
				{
					return AccessibilityUtils.isAccessibilityServiceEnabled(context);
				}
			};

	/**
	 * Arguments follow the field order below, and the overlay pair feeds getOverlayTitleRes and
	 * getOverlayDescRes.
	 */
	PermissionType(int viewIdRes, int titleRes, int descRes, int overlayTitleRes, int overlayDescRes, int infoRes, Intent settingsIntent)
	{
		this.viewIdRes = viewIdRes;
		this.titleRes = titleRes;
		this.descRes = descRes;
		this.overlayTitleRes = overlayTitleRes;
		this.overlayDescRes = overlayDescRes;
		this.infoRes = infoRes;
		this.settingsIntent = settingsIntent;
	}

	private int viewIdRes;
	private int titleRes;
	private int descRes;
	private int overlayTitleRes;
	private int overlayDescRes;
	private int infoRes;
	private Intent settingsIntent;

	public int getViewIdRes()
	{
		return viewIdRes;
	}

	public int getTitleRes()
	{
		return titleRes;
	}

	public int getDescRes()
	{
		return descRes;
	}

	public int getInfoRes()
	{
		return infoRes;
	}

	public Intent getSettingsIntent()
	{
		return settingsIntent;
	}

	public int getOverlayTitleRes()
	{
		return overlayTitleRes;
	}

	public int getOverlayDescRes()
	{
		return overlayDescRes;
	}
}
