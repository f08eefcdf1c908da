/*
 * Builds the set of packages that provide an input method but no home activity, and reports
 * whether a running process belongs to one of them. The set is filled once, in the constructor,
 * and never changed afterwards. A keyboard installed later is therefore not recognized until a new
 * filter is created.
 */
package com.brivirel.applock.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.applock.lock.ProcessAppear;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExcludedPackageFilter {

    private Set<String> inputMethodPackages = new HashSet<>();

    public ExcludedPackageFilter(Context context) {
        // input methods
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methods = im.getInputMethodList();
        for(InputMethodInfo method : methods){
            inputMethodPackages.add(method.getPackageName());
        }

        // home packages
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(homeIntent, 0);
        // A package that is both a keyboard and a home screen is dropped from the set, so it is
        // not treated as an input method.
        for (ResolveInfo resolveInfo: list) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                String packageName = activityInfo.packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    inputMethodPackages.remove(packageName);
                }
            }
        }
    }

    /**
     * A null or empty package name returns false before the set is checked.
     */
    public boolean isInputMethodApp(ProcessAppear process) {
        return !TextUtils.isEmpty(process.getPackageName()) && inputMethodPackages.contains(process.getPackageName());
    }

}
