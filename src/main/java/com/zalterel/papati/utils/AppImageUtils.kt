package com.zalterel.papati.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

class AppImageUtils(private val context: Context) {
    /**
     * The icon of the installed app [packageName], or null when it is not installed.
     */
    fun getApplicationIcon(packageName: String): Drawable? {
        return try {
            context.packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
