/*
 * Abstract fragment base that requires its host context to implement the interaction listener. It
 * holds that listener from attach to detach, forwards URIs to it, and offers toast helpers.
 */
package com.galritix.fishing.base

import android.content.Context
import android.net.Uri
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.widget.Toast

/**
 * Description: fragment's base impllement
 */

abstract class BaseFragment : Fragment() {
	protected var mContext: Context? = null

	private var mListener: OnFragmentInteractionListener? = null

	interface OnFragmentInteractionListener {
		fun onFragmentInteraction(uri: Uri)
	}

	/**
	 * Does nothing while detached, because onDetach clears the listener.
	 */
	fun onInteraction(uri: Uri) {
		mListener?.onFragmentInteraction(uri)
	}

	/**
	 * Attaching to a context that does not implement the listener throws a RuntimeException.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		mContext = context
		if (context is OnFragmentInteractionListener) {
			mListener = context
		} else {
			throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
		}
	}

	override fun onDetach() {
		super.onDetach()
		mListener = null
	}

	open fun toast(message: String) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
	}

	open fun toast(@StringRes resId: Int) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show()
	}
}
