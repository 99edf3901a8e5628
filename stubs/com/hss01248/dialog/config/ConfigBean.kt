// Stand-in for hss01248 DialogUtil's com.hss01248.dialog.config.ConfigBean: a dialog being set up by
// StyledDialog's builders (button texts, cancelable), shown by show().
package com.hss01248.dialog.config

import android.app.AlertDialog
import android.app.Dialog
import com.hss01248.dialog.interfaces.MyDialogListener

/** Either a made [dialog] or an [alert] made at show(), whose buttons call [listener]. */
class ConfigBean internal constructor(
        private val dialog: Dialog?,
        private val alert: AlertDialog.Builder? = null,
        private val listener: MyDialogListener? = null) {
    private var outside = true
    private var back = true

    init {
        setBtnText("确定", "取消")
    }

    /** One text gives one button. */
    fun setBtnText(first: CharSequence, second: CharSequence? = null): ConfigBean {
        alert?.run {
            setPositiveButton(first) { _, _ -> listener?.onFirst() }
            if (second == null) setNegativeButton(null as CharSequence?, null) else setNegativeButton(second) { _, _ -> listener?.onSecond() }
        }
        return this
    }

    /** [outside]: a touch outside closes it; [back]: the back key does. */
    fun setCancelable(outside: Boolean, back: Boolean): ConfigBean {
        this.outside = outside
        this.back = back
        return this
    }

    fun show(): Dialog {
        val shown = dialog ?: alert!!.create()
        shown.setCancelable(back)
        shown.setCanceledOnTouchOutside(outside)
        shown.show()
        return shown
    }
}
