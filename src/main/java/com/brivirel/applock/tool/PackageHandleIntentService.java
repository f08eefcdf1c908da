/*
 * Runs on the IntentService worker thread for each package broadcast forwarded to it. It ignores
 * intents without an action and changes to the app's own package. It acts only on packages that
 * are launcher or home apps or that are already stored in the database. For those it passes the
 * intent to four handlers in turn, rebuilds the cached thumbnails when the package was replaced,
 * and finally posts the PackageChangedEvent to InstanceHolder.
 */
package com.brivirel.applock.tool;

import android.app.IntentService;
import android.content.Intent;

import com.brivirel.applock.appmanager.AppManagerHelper;
import com.brivirel.applock.appmanager.LaunchableItemLoader;
import com.brivirel.applock.category.PackageCategorizer;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.PackageChangedEvent;
import com.brivirel.applock.lock.PackageChangeHandler;
import com.brivirel.applock.model.AppItem;

import timber.log.Timber;

public class PackageHandleIntentService extends IntentService
{
	public PackageHandleIntentService()
	{
		super("PackageHandleIntentServicee");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String action = intent.getAction();
		if (action != null)
		{
			PackageChangedEvent event = PackageChangedEvent.fromIntent(intent);
			final String packageName = event.getPackageName();
			Timber.d("action %s, packageName %s", action, packageName);

			if ("com.brivirel.applock".equals(packageName))
			{
				return;
			}

			// A package that is already in the database is handled even when it is neither a
			// launcher app nor a home app.
			final AppItem knownItem = new AppItemDaoImpl().findByPackage(packageName);

			if (AppManagerHelper.isLauncherApp(getApplicationContext(), packageName)
					|| AppManagerHelper.isHomeApp(getApplicationContext(), packageName)
					|| knownItem != null)
			{
				Timber.d("have launcher activity");

				AppManagerHelper.handlePackageChange(getApplicationContext(), intent);
				new PackageChangeHandler(getApplicationContext()).handlePackageChange(intent);
				new LaunchableItemLoader(getApplicationContext()).handlePackageChange(intent);
				PackageCategorizer.handlePackageChange(intent);

				//cache thumbnail
				if (event.getChangeType() == PackageChangedEvent.CHANGE_TYPE_REPLACED)
				{
					// cacheThumbnails first clears the old icon and thumbnail entries, so a
					// replaced package gets freshly built images.
					new ThumbnailLoader(packageName, getApplicationContext()).cacheThumbnails();
				}

				InstanceHolder.getInstance().post(event);
			}
		}
	}
}
