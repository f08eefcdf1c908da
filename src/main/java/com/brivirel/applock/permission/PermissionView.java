/*
 * Binds the permission rows inside a container view. Each PermissionType's row is found by its
 * view id and filled with its title and description. Tapping a row opens that permission's
 * settings screen and then the guide, and tapping its info icon opens an explanation dialog.
 * PermissionChecker2 controls visibility through showItem and hideItems, which do nothing once the
 * weakly held container is gone. The no-argument constructor leaves the container empty until
 * setContainer or attachTo supplies one.
 */
package com.brivirel.applock.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.PermissionGuideActivity;
import com.brivirel.applock.tracking.TrackingManager;

import java.lang.ref.WeakReference;

public class PermissionView
{
	/**
	 * Starts as an empty reference, so showItem and hideItems never meet a null reference, only a
	 * null referent.
	 */
	private WeakReference<ViewGroup> containerRef = new WeakReference<>(null);

	public PermissionView()
	{
	}

	public PermissionView(ViewStub stub)
	{
		// Inflates the stub and uses the inflated layout as the container.
		this((ViewGroup) stub.inflate());
	}

	public PermissionView(ViewGroup container)
	{
		containerRef = new WeakReference<>(container);
		ViewCompat.setElevation(container, 4.0f);

		populateItems(container);
		bindListeners(container);
	}

	public static void populateItems(ViewGroup container) {
		for (PermissionType type : PermissionType.values()) {
			View itemView = container.findViewById(type.getViewIdRes());
			if (itemView != null) {
				((TextView)itemView.findViewById(R.id.tv_app_name)).setText(type.getTitleRes());
				((TextView)itemView.findViewById(R.id.tv_app_desc)).setText(type.getDescRes());
			}

			// Only the accessibility row's divider is hidden. Rows that are absent from the layout
			// are skipped.
			if (type == PermissionType.ACCESSIBILITY && itemView != null) {
				View divider = itemView.findViewById(R.id.divider);
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
			}
		}
	}

	public static void bindListeners(final ViewGroup container) {
		for (final PermissionType type : PermissionType.values()) {
			final View itemView = container.findViewById(type.getViewIdRes());
			if (itemView != null) {
				// The type is stored as the view tag, and the click listener reads it back from
				// the clicked view.
				itemView.setTag(type);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final PermissionType tappedType = (PermissionType) v.getTag();
						String tapEvent = "Accessibility Tapped";
						// The accessibility event name is the default; only the other two cases
						// overwrite it.
						switch (tappedType) {
							case DRAW_OVER:
								tapEvent = "Draw Over Tapped";
								break;
							case USAGES_STATS:
								tapEvent = "Usage Access Tapped";
								break;
						}
						TrackingManager.getInstance().getFacebookLogger().logEvent(tapEvent,
								"Source", "UI");

						Intent intent = tappedType.getSettingsIntent();
						v.getContext().startActivity(intent);

						//delay guide
						itemView.postDelayed(new Runnable() {
							@Override
							public void run() {
								PermissionGuideActivity.start(itemView.getContext(), tappedType, false);
							}
						}, 500);
					}
				});
				// Every row that is present must contain an iv_details view, or setTag on the null
				// result throws.
				ImageView infoBtn = (ImageView) itemView.findViewById(R.id.iv_details);
				infoBtn.setTag(type);
				infoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PermissionType type = (PermissionType) v.getTag();

						String infoEvent = "Accessibility Information Shown";
						switch (type) {
							case DRAW_OVER:
								infoEvent = "Draw Over Information Shown";
								break;
							case USAGES_STATS:
								infoEvent = "Usage Access Information Shown";
								break;
						}

						TrackingManager.getInstance().getFacebookLogger().logEvent(infoEvent);

						// The info dialog shows the row's title together with its longer info
						// text.
						new AlertDialog.Builder(container.getContext()).setTitle(type.getTitleRes()).setMessage(type.getInfoRes())
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										}).create().show();
					}
				});
			}
		}
	}

	public void showItem(PermissionType type)
	{
		ViewGroup container = containerRef.get();
		if (container != null)
		{
			View item = container.findViewById(type.getViewIdRes());
			if (item != null)
			{
				item.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideItems()
	{
		ViewGroup container = containerRef.get();
		if (container != null)
		{
			// Hides every direct child of the container, not only the permission rows.
			int count = container.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View view = container.getChildAt(i);
				view.setVisibility(View.GONE);
			}
		}
	}

	public void setContainer(ViewGroup view)
	{
		containerRef = new WeakReference<>(view);
	}

	/**
	 * Performs the same setup as the container constructor, for a view that is supplied later.
	 */
	public void attachTo(ViewGroup view)
	{
		setContainer(view);
		ViewCompat.setElevation(view, 4.0f);
		populateItems(view);
		bindListeners(view);
	}
}
