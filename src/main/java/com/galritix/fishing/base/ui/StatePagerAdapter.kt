/*
 * State-saving pager adapter that serves fragments and tab titles by position from two parallel
 * lists.
 */
package com.galritix.fishing.base.ui

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class StatePagerAdapter(fm: FragmentManager,
                        private val indicators: ArrayList<String>,
                        private val fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * An out-of-range position gets an empty title rather than null, e.g. position 3 with two
     * titles yields an empty string.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return if (position >= 0 && position < indicators.size)
            indicators[position]
        else
            ""
    }

}
