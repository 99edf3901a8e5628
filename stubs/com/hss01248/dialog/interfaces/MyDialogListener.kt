// Stand-in for hss01248 DialogUtil's com.hss01248.dialog.interfaces.MyDialogListener: what the alert's buttons call.
package com.hss01248.dialog.interfaces

abstract class MyDialogListener {
    /** The first button (e.g. "确定"). */
    abstract fun onFirst()

    /** The second button (e.g. "取消"). */
    abstract fun onSecond()
}
