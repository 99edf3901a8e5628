// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer: keeps the application context the map views
// need; a map view made before initialize(...) fails as the real SDK does.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    internal var context: Context? = null

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    internal fun check() {
        checkNotNull(context) { "SDKInitializer.initialize(context) must be called before a map is made" }
    }
}
