/*
 * Toolbar action that asks for confirmation before leaving the spot-posting screen. The first
 * button finishes the activity, and the second only closes the dialog.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.view.View
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.structure.common.Toolbar

class FishPointPostActivityDiscardListener(val activity: FishPointPostActivity) : Toolbar.ActionListener {
    override fun onClick(v: View) {
        StyledDialog.buildIosAlert(
                "温馨提示",
                "是否确定放弃编辑？",
                object : MyDialogListener() {
                    override fun onFirst() {
                        activity.finish()
                    }

                    override fun onSecond() {
                    }
                }
        ).setBtnText("确定", "取消").setCancelable(true, true).show()
    }
}
