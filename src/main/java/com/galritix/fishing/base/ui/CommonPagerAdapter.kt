/*
 * Open pager adapter that serves fragments and tab titles by position from two parallel lists.
 */
package com.galritix.fishing.base.ui

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

open class CommonPagerAdapter(fm: FragmentManager, protected var indicators: List<String>, protected var fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    /**
     * Returns null when the title list has no entry at this position, e.g. position 2 with two
     * titles.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return if (indicators.size > position) {
            indicators[position]
        } else {
            null
        }
    }

    override fun getItem(position: Int): Fragment? {
        return if (fragments.size > position) {
            fragments[position]
        } else {
            null
        }
    }

    /**
     * The page count comes from the fragment list alone, so extra titles are never shown.
     */
    override fun getCount(): Int {
        return fragments.size
    }
}
