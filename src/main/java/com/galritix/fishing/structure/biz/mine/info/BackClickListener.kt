/*
 * Handles the toolbar back action by asking, in an iOS-style dialog, whether to abandon editing
 * and exit, and ExitDialogListener finishes InfoActivity on confirm. If a dialog is already held
 * in hintDialog, that dialog is shown again instead.
 */
package com.galritix.fishing.structure.biz.mine.info

import android.view.View

import com.hss01248.dialog.StyledDialog
import com.galritix.fishing.structure.common.Toolbar

class BackClickListener(val activity: InfoActivity) : Toolbar.ActionListener {

  override fun onClick(v: View) {
    if (activity.hintDialog == null) {
      StyledDialog.buildIosAlert("温馨提示", "放弃编辑并退出？",
          ExitDialogListener(this))
          .setBtnText("确定", "取消")
          .setCancelable(true, true)
          .show()
    } else {
      activity.hintDialog?.show()
    }
  }
}
