/*
 * Reports whether any enabled accessibility service belongs to this app's package, returning false
 * if the list is missing or the lookup throws.
 */
package com.brivirel.applock.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityUtils {

    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        try {
            // FEEDBACK_ALL_MASK requests enabled services of every feedback type.
            List<AccessibilityServiceInfo> serviceInfoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (serviceInfoList != null) {
                for (AccessibilityServiceInfo serviceInfo : serviceInfoList) {
                    ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
                    if (resolveInfo != null) {
                        ServiceInfo si = resolveInfo.serviceInfo;
                        if (si != null) {
                            // Matching on package name means any service of this app counts, not
                            // one particular class.
                            if (si.packageName.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
