/*
 * Contract for something that can be told to refresh its content.
 */
package com.galritix.fishing.base.ui

interface Refreshable {
	fun refresh()
}
