// Stand-in for hss01248 DialogUtil's com.hss01248.dialog.StyledDialog on plain widgets: an alert with one or two
// buttons (android.app.AlertDialog), the loading dialog (ProgressDialog), a bottom sheet around a view
// (BottomSheetDialog). Dialogs are shown on the activity last resumed, followed through the lifecycle callbacks
// that init(context) registers (a bottom sheet on the activity of its view).
package com.hss01248.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.View
import com.hss01248.dialog.config.ConfigBean
import com.hss01248.dialog.interfaces.MyDialogListener
import java.lang.ref.WeakReference

object StyledDialog {
    private var current = WeakReference<Activity>(null)
    private var loading: ProgressDialog? = null

    @JvmStatic
    fun init(context: Context) {
        current = WeakReference<Activity>(null)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (current.get() === activity) current = WeakReference<Activity>(null)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    private fun activity() = checkNotNull(current.get()) { "StyledDialog: no resumed activity (call StyledDialog.init(context) first)" }

    @JvmStatic
    fun buildIosAlert(title: CharSequence, msg: CharSequence, listener: MyDialogListener) =
            ConfigBean(null, AlertDialog.Builder(activity()).setTitle(title).setMessage(msg), listener)

    @JvmStatic
    fun buildLoading(msg: CharSequence): ConfigBean {
        dismissLoading()
        val dialog = ProgressDialog(activity()).apply { setMessage(msg) }
        loading = dialog
        return ConfigBean(dialog)
    }

    @JvmStatic
    fun dismissLoading() {
        loading?.let { if (it.isShowing) it.dismiss() }
        loading = null
    }

    @JvmStatic
    fun buildCustomBottomSheet(view: View): ConfigBean {
        var context = view.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return ConfigBean(BottomSheetDialog(context as? Activity ?: activity()).apply { setContentView(view) })
    }
}
