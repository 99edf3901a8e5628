/*
 * Abstract multidex application base that fixes a build mode in its companion object and can look
 * up the name of a running process from its id. Subclasses must supply activity registration,
 * unregistration and exit.
 */
package com.galritix.fishing.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.support.multidex.MultiDexApplication
import com.galritix.fishing.util.error

/**
 * Description: base application
 */

abstract class BaseApplication : MultiDexApplication() {

    companion object {
        const val MODE_DEBUG   = 0
        const val MODE_TEST    = 1
        const val MODE_RELEASE = 2

        // ****** change it before build a new release version ******
        private val Mode = MODE_RELEASE

		fun getMode(): Int = Mode

		/** whether initialize something eagerly */
        fun isEager(): Boolean {
            // True in debug and test modes, false in release, since only MODE_RELEASE is excluded.
            return getMode() != MODE_RELEASE
        }
    }

    /**
     * Walks the activity manager's list of running processes and returns the name of the first one
     * whose pid matches, or null if none does; an exception while checking one entry is logged and
     * the walk goes on.
     */
    fun getProcessName(pID: Int): String? {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses
        for (procInfo in runningProcesses) {
            try {
                if (procInfo.pid == pID) {
                    return procInfo.processName
                }
            } catch (e: Exception) {
                error(this::class.java.simpleName, e.toString())
            }
        }
        return null
    }

    abstract fun registerActivity(activity: Activity)
    abstract fun unregisterActivity(activity: Activity)
    abstract fun exit()
}
