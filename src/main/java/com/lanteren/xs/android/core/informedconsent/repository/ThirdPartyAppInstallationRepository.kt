package com.lanteren.xs.android.core.informedconsent.repository

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat

/**
 * Supports the installation of External Apps, for example over GooglePlay.
 */
class ThirdPartyAppInstallationRepository(private val context: Context) {
    private val packageManager = context.packageManager

    /**
     * Redirects to the GooglePlay website for installation of external app and/or
     * terms of usage.
     *
     * When no activity can open the page for [packageName], nothing happens.
     */
    fun installApp(packageName: String) {
        try {
            // The context need not be an Activity, and starting an activity from any other context
            // requires FLAG_ACTIVITY_NEW_TASK.
            ContextCompat.startActivity(
                context,
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                Bundle()
            )
        } catch (e: ActivityNotFoundException) {
            /* ignored, no activity can handle the intent */
        }
    }

    /**
     * Returns boolean, the package installation status.
     *
     * @param packageName A [String] which is the package name desired.
     */
    fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // An unknown package throws NameNotFoundException, which is reported as not installed
            // rather than passed on.
            packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
