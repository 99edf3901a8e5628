/*
 * Contract for something that accepts a possibly null URI to append.
 */
package com.galritix.fishing.base.ui

import android.net.Uri

interface Appendable {
    fun append(uri: Uri?)
}
