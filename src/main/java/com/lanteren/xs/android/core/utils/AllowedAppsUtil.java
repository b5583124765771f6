/*
 * Decides whether a foreground component string of the form "package/class" may be shown. Rules
 * are checked in order: configured allowed prefixes, configured disallowed prefixes, the built-in
 * block list, the built-in allow list, packages of enabled input methods, then activities handling
 * video and image capture. The first match decides, and no match returns false. This order lets a
 * configured allow beat a configured disallow, and both beat the built-in lists.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lanteren.xs.android.core.application.lanterenXS;

import java.util.Iterator;
import java.util.List;

public class AllowedAppsUtil {

    /**
     * Matching is by prefix on the component string, e.g. "com.lanteren" matches
     * "com.lanteren.xs/...".
     */
    public static boolean isAllowed(String className, Context context) {
        // Prefixes are separated by semicolons. An input such as "a;;b" yields an empty entry,
        // which the length check below skips.
        String[] allowedAppStrings = lanterenXS.getInstance().config.AllowedApps.split(";");
        if (allowedAppStrings.length > 0) {
            for (String allowedApp : allowedAppStrings) {

                //needs this check, because empty string is contained in every string, allows every app if not checked
                if (allowedApp.length() > 0 && className.startsWith(allowedApp)) {
                    return true;
                }
            }
        }

        String[] disallowedAppStrings = lanterenXS.getInstance().config.DisallowedApps.split(";");
        if (disallowedAppStrings.length > 0) {
            for (String disallowedApp : disallowedAppStrings) {

                //needs this check, because empty string is contained in every string, disallows every app if not checked
                if (disallowedApp.length() > 0 && className.startsWith(disallowedApp)) {
                    return false;
                }
            }
        }

        // Blocks are checked before built-in allows, so the recents activity is refused even
        // though "com.android.systemui" is allowed.
        for (String sysApp : blockedSystemApps) {
            if (sysApp.length() > 0 && className.startsWith(sysApp)) {
                return false;
            }
        }

        for (String sysApp : allowedSystemApps) {
            if (sysApp.length() > 0 && className.startsWith(sysApp)) {
                return true;
            }
        }

        // This is a prefix match on the package name, so every activity of an enabled keyboard
        // passes.
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabled = imeManager.getEnabledInputMethodList();

        for (InputMethodInfo imi : enabled) {
            if (className.startsWith(imi.getComponent().getPackageName())) {
                return true;
            }
        }

        if (isCurrentActivityStandardApp(className, context, MediaStore.ACTION_VIDEO_CAPTURE)) {
            return true;
        }
        if (isCurrentActivityStandardApp(className, context, MediaStore.ACTION_IMAGE_CAPTURE)) {
            return true;
        }
        return false;
    }

    //allow system apps to pass
    public static String[] allowedSystemApps = new String[]{
            "com.lanteren",
            "org.raltalor.collect.android",
            "com.google.zxing.client.android",
            "com.android.soundrecorder",
            "android/com.android.internal.app.ResolverActivity",
            "com.android.providers.media",
            "android/android.app.AlertDialog",
            "com.android.systemui",
            "/"

    };

    /**
     * The recents entry is a full component string, so it blocks only that activity and not the
     * rest of its package.
     */
    public static String[] blockedSystemApps = new String[]{
            "com.google.android.googlequicksearchbox",
            "com.android.systemui/com.android.systemui.recents.RecentsActivity"
    };

    /**
     * Each activity that resolves the action is turned into "package/name" and
     * "package/targetActivity" and compared for exact equality. For a non-alias activity
     * targetActivity is null, so the second form ends in "/null".
     */
    public static boolean isCurrentActivityStandardApp(String componentString, Context context, String action) {
        Intent cameraIntent = new Intent(action);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(cameraIntent, 0);
        for (Iterator<ResolveInfo> iterator = activities.iterator(); iterator.hasNext(); ) {
            ResolveInfo resolveInfo = iterator.next();
            String packageName = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            String camPackageTargetActivityName = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.targetActivity;
            if (componentString.equals(packageName) || componentString.equals(camPackageTargetActivityName)) {
                return true;
            }
        }

        return false;
    }

}
