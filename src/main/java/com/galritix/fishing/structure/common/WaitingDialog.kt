/*
 * A title-less spinner progress dialog that shows the waiting text and stays open when the user
 * touches outside it.
 */
package com.galritix.fishing.structure.common

import android.app.ProgressDialog
import android.content.Context
import android.view.Window

import com.galritix.fishing.R

class WaitingDialog(context: Context) :
    ProgressDialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setProgressStyle(ProgressDialog.STYLE_SPINNER)
        setMessage(context.getText(R.string.waiting))
    }

}
