/*
 * Application class that, on start-up, initialises the HTTP, dialog and map libraries and creates
 * a registered WeChat API handle. It also keeps its own list of live activities. Lifecycle
 * callbacks add each activity when it is created and remove it when it is destroyed. exit() can
 * then finish every activity still open and empty the list.
 */
package com.galritix.fishing.structure.biz

import android.app.Activity
import android.os.Bundle
import com.baidu.mapapi.SDKInitializer
import com.galritix.fishing.base.BaseApplication
import com.hss01248.dialog.StyledDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.nohttp.NoHttp

class FishingApplication : BaseApplication() {

    /**
     * Keeps insertion order; registerActivity skips duplicates, so each activity appears at most
     * once.
     */
    private val activities = ArrayList<Activity>()

    var wxApi: IWXAPI? = null
        private set

    override fun onCreate() {
        super.onCreate()
        NoHttp.initialize(this)
        StyledDialog.init(this)
        SDKInitializer.initialize(this)
        // registerApp uses the same app ID the API was created with; wxApi stays null until
        // onCreate has run.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = registerActivity(activity)
            override fun onActivityDestroyed(activity: Activity) = unregisterActivity(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}
        })
    }

    override fun registerActivity(activity: Activity) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    override fun unregisterActivity(activity: Activity) {
        activities.remove(activity)
    }

    override fun exit() {
        // Iterates a copy so changes to activities made while finishing cannot disturb the loop;
        // clear() then also drops entries whose destroy callback has not come yet.
        ArrayList(activities).forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        // 微信开放平台 AppID
        const val WX_APP_ID = "wx5f7a3c9e2b1d4068"
    }
}
