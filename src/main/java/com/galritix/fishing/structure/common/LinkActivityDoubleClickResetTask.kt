/*
 * Clears the activity's double-tap flag once the listener's two-second window ends.
 */
package com.galritix.fishing.structure.common

internal class LinkActivityDoubleClickResetTask(private val listener: LinkActivityDoubleClickListener)
    : Runnable {

    override fun run() {
        listener.activity.apply {
            isForDoubleClick = false
        }
    }
}
