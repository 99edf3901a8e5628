/*
 * Hosts three tabbed lists of fishing points and keeps them tied to one current city, shown as the
 * toolbar's back-action text. The city comes from two paths: the first location fix passed to
 * consume, or a city picked in CityChooseActivity. A picked city is re-sent as a "city" broadcast
 * and then applied by cityReceiver. Both paths push the city into every added child
 * FishPointsFragment.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.location.BDLocation
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.base.ui.CommonPagerAdapter
import com.galritix.fishing.base.ui.LocationConsumer
import com.galritix.fishing.structure.common.CityChooseActivity
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.checkString

class FishPointFragment : BaseFragment(), LocationConsumer {

    /**
     * Order matches the three tab titles given to the pager adapter, and consume and cityReceiver
     * walk this list to reach the pages.
     */
    private val children = ArrayList<Fragment>()
    /**
     * Null until the first location fix or chooser result. After that, location fixes no longer
     * replace it; only the broadcast does.
     */
    private var city: String? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_fish_point, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<Toolbar>(R.id.toolbar).apply {
            fitsSystemWindows = true
            ViewCompat.requestApplyInsets(this)
            setBackActionListener(object : Toolbar.ActionListener {
                override fun onClick(v: View) {
                    // 250 is the request code for the city chooser
                    this@FishPointFragment.startActivityForResult(
                            Intent(mContext, CityChooseActivity::class.java).apply {
                                putExtra("withLocal", true)
                            },
                            250)
                }

            })
        }

        val tabLayout = this.view!!.findViewById<TabLayout>(R.id.tab)
        val viewPager = this.view!!.findViewById<ViewPager>(R.id.container)

        // Cleared first so a recreated view does not stack a second set of pages onto the list.
        children.clear()
        children.addAll(listOf(
                FishPointsFragment.newInstance(0),
                FishPointsFragment.newInstance(1),
                FishPointsFragment.newInstance(2)))

        viewPager.apply {
            val pagerAdapter = CommonPagerAdapter(childFragmentManager, listOf("免费共享", "有偿共享", "离我最近"), children)
            adapter = pagerAdapter
            // With only three pages, a limit of 3 keeps every page retained, so each child
            // normally stays added for consume and the receiver to reach.
            offscreenPageLimit = 3
        }
        tabLayout.setupWithViewPager(viewPager)

        val locationUri = Uri.parse("fish://main?flag=location")
        onInteraction(locationUri)

        // Registered once the view exists and unregistered in onDestroy.
        mContext?.registerReceiver(cityReceiver, IntentFilter("city"))

    }

    override fun onHiddenChanged(hidden: Boolean) {

        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            // Window insets apply only while the fragment is visible. Requesting insets again
            // makes the toolbar redo its padding after the flag flips.
            toolbar.fitsSystemWindows = !hidden
            ViewCompat.requestApplyInsets(toolbar)
        }

        super.onHiddenChanged(hidden)
    }

    override fun consume(location: BDLocation?) {
        // For example, the first fix reporting city A sets city to A. A later fix reporting B
        // leaves A in place, but the fix itself is still passed on to the children.
        if (TextUtils.isEmpty(city)) {
            city = location?.city
        }

        view!!.findViewById<Toolbar>(R.id.toolbar).apply {
            backActionTextView?.text = checkString(city, "选择城市")
        }
        // Children not yet added are skipped; only added FishPointsFragment pages get the city and
        // the location.
        children.forEach { child ->
            if (child.isAdded) {
                when (child) {
                    is FishPointsFragment -> child.run {
                        injectCity(checkString(this@FishPointFragment.city))
                        consume(location)
                    }
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed chooser leaves the current city untouched.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            250 -> {
                if (data == null) return
                val province = data.getStringExtra("province")
                val city = data.getStringExtra("city")
                // Both extras must be non-empty. The city is not applied here but broadcast under
                // action "city", so cityReceiver does the update in one place.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    val intent = Intent("city")
                    intent.putExtra("city", city)
                    activity!!.sendBroadcast(intent)

                }

            }
        }
    }

    /**
     * Replaces the city with any non-empty broadcast value. It then updates the toolbar and has
     * each added child take the city and refresh. The view is read with safe calls, so a broadcast
     * that arrives with no view only updates the field.
     */
    private val cityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val city = intent.getStringExtra("city")
            if (!TextUtils.isEmpty(city)) {

                this@FishPointFragment.city = city

                view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
                    backActionTextView?.text = checkString(this@FishPointFragment.city, "选择城市")
                }

                children.forEach { child ->
                    if (child.isAdded) {
                        when (child) {
                            is FishPointsFragment -> child.run {
                                injectCity(city)
                                refresh()
                            }
                        }
                    }
                }

            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        mContext?.unregisterReceiver(cityReceiver)

    }

    companion object {
        fun newInstance(): FishPointFragment {
            return FishPointFragment()
        }
    }

}
