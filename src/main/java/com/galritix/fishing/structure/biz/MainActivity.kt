/*
 * Hosts the tab fragments in one container and swaps them by tag with hide and show, so each tab
 * is created once and keeps its state. The publish button opens a separate screen with the last
 * known location. Location is fetched only on request: one LocationClient is created lazily and
 * reused. Its first fix stops it and is stored in latestLocation. The fix is also handed to every
 * added fragment that is a LocationConsumer.
 */
package com.galritix.fishing.structure.biz

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.base.ui.LocationConsumer
import com.galritix.fishing.structure.biz.fishPoint.FishPointFragment
import com.galritix.fishing.structure.biz.mine.MineFragment
import com.galritix.fishing.structure.biz.trip.TravelsFragment
import com.galritix.fishing.structure.common.CityChooseActivity
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: a bottom bar over 钓点 (FishPointFragment), 行程 (TravelsFragment), 发布 (OperationsActivity) and
 * 我的 (MineFragment); locates the user when FishPointFragment asks (fish://main?flag=location).
 */
class MainActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {

    private var locationClient: LocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tab_fish_point.setOnClickListener { showTab(it, "fishPoint") { FishPointFragment.newInstance() } }
        tab_travel.setOnClickListener { showTab(it, "travel") { TravelsFragment() } }
        tab_mine.setOnClickListener { showTab(it, "mine") { MineFragment() } }
        tab_publish.setOnClickListener {
            // latestLocation may still be null here, in which case the extra is null.
            startActivity(Intent(mContext, OperationsActivity::class.java).putExtra("location", latestLocation))
        }
        // After recreation the fragment manager restores the added fragments itself, so the first
        // tab is only chosen on a fresh start.
        if (savedInstanceState == null) tab_fish_point.performClick()
    }

    /** Shows the tab's fragment (added the first time) and hides the others. */
    private fun showTab(tab: View, tag: String, create: () -> Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Every attached fragment is hidden before the chosen one is shown or added, all in one
        // transaction.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) transaction.add(R.id.fragment_container, create(), tag) else transaction.show(fragment)
        transaction.commit()
        // Only these three tabs take selected state; the publish tab opens a screen instead of a
        // fragment.
        listOf(tab_fish_point, tab_travel, tab_mine).forEach { it.isSelected = it == tab }
    }

    override fun onFragmentInteraction(uri: Uri) {
        if (uri.scheme == "fish" && uri.host == "main" && uri.getQueryParameter("flag") == "location") {
            requestLocation()
        }
    }

    private fun requestLocation() {
        // The first call builds the client, registers its single listener and stores it in
        // locationClient; later calls just start it again.
        val client = locationClient ?: LocationClient(applicationContext).apply {
            locOption = LocationClientOption().apply { setIsNeedAddress(true) }
            registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation?) = onLocation(location)
            })
            locationClient = this
        }
        client.start()
    }

    private fun onLocation(location: BDLocation?) {
        // Stopping on the first result makes each request yield one fix.
        locationClient?.stop()
        latestLocation = location
        // the city chooser offers the located city first
        location?.city?.let { if (it.isNotEmpty()) CityChooseActivity.local = it }
        supportFragmentManager.fragments.forEach {
            // Only fragments in this manager's list are reached; fragments nested inside another
            // fragment get the fix only if their parent passes it on.
            if (it.isAdded && it is LocationConsumer) it.consume(location)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stop()
    }

    companion object {
        /**
         * Shared by all instances and outlives the activity; null until a location arrives, and it
         * also takes a null fix from the client.
         */
        var latestLocation: BDLocation? = null
    }
}
