/*
 * Callback for a click on a list item, given its view, position and item.
 */
package com.galritix.fishing.base.ui

import android.view.View

interface OnItemClickListener<in T> {
    fun onClick(view: View, position: Int, item: T)
}
