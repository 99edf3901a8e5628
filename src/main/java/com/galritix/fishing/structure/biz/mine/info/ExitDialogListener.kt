/*
 * Finishes InfoActivity when the first (confirm) button is pressed; the second button does nothing
 * here.
 */
package com.galritix.fishing.structure.biz.mine.info

import com.hss01248.dialog.interfaces.MyDialogListener

class ExitDialogListener(val listener: BackClickListener) : MyDialogListener() {

  override fun onFirst() {
    listener.activity.finish()
  }

  override fun onSecond() {
  }
}
