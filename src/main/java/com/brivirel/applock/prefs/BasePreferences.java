/*
 * Gives subclasses SharedPreferences reads, editors and change-listener registration over a file
 * whose name and context each subclass supplies.
 */
package com.brivirel.applock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {

    public abstract Context getContext();

    public abstract String getPrefsName();

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected SharedPreferences.Editor edit() {
        return getPrefs().edit();
    }

    protected SharedPreferences getPrefs() {
        // The file is looked up again on every call, so getContext must return non-null by then;
        // the file is private to the app.
        return getContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }
}
