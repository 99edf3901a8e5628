/*
 * Small helpers for null-to-default strings, error logging, package lookups and screen size.
 */
package com.galritix.fishing.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.util.Log

/**
 * Description: the string itself, or [default] when it is null
 */
fun checkString(s: String?, default: String = ""): String = s ?: default

/**
 * Without a different JVM name, this extension and checkString(String?, String) above would
 * compile to the same static signature and clash. isAvailableExt and getIdExt follow the same
 * rule.
 */
@JvmName("checkStringExt")
fun String?.checkString(default: String = ""): String = checkString(this, default)

fun error(tag: String, message: String) {
    Log.e(tag, message)
}

fun Context.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName

/**
 * The installed package's info, or null when [pkg] is not installed
 */
fun isAvailable(context: Context, pkg: String): PackageInfo? = try {
    // getPackageInfo throws NameNotFoundException for a package that is not installed, and that
    // becomes null here.
    context.packageManager.getPackageInfo(pkg, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

@JvmName("isAvailableExt")
fun Context.isAvailable(pkg: String): PackageInfo? = isAvailable(this, pkg)

fun Activity.getScreenWidth(): Int = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }.widthPixels

fun Activity.getScreenHeight(): Int = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }.heightPixels
