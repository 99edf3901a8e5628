/*
 * Abstract activity base that keeps itself as its context once created and offers short toast
 * helpers for plain text or a string resource.
 */
package com.galritix.fishing.base

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * Description: activity's implemention
 */
abstract class BaseActivity: AppCompatActivity() {
    var mContext: Context? = null
        protected set

	/**
	 * Call the toast helpers only after this runs, since mContext is assigned here.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mContext = this
	}

	open fun toast(message: String) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
	}

	open fun toast(@StringRes resId: Int) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show()
	}
}
