/*
 * Handles the discard dialog's buttons: the first finishes the activity, and the second does
 * nothing.
 */
package com.galritix.fishing.structure.biz.trip

import com.hss01248.dialog.interfaces.MyDialogListener

class DiscardDialogListener(private val listener: TravelPostActivityBackListener) : MyDialogListener() {
    override fun onFirst() {
        listener.activity.finish()
    }

    override fun onSecond() {

    }
}
