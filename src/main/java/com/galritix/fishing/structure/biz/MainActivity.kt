package com.galritix.fishing.structure.biz

import android.net.Uri
import android.os.Bundle
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.base.ui.LocationConsumer
import com.galritix.fishing.structure.biz.fishPoint.FishPointFragment
import com.galritix.fishing.structure.common.CityChooseActivity

/**
 * The launcher: hosts FishPointFragment and locates the user for it when it asks (fish://main?flag=location).
 */
class MainActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {

    private var locationClient: LocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, FishPointFragment.newInstance())
                    .commit()
        }
    }

    override fun onFragmentInteraction(uri: Uri) {
        if (uri.scheme == "fish" && uri.host == "main" && uri.getQueryParameter("flag") == "location") {
            requestLocation()
        }
    }

    private fun requestLocation() {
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
        locationClient?.stop()
        latestLocation = location
        // the city chooser offers the located city first
        location?.city?.let { if (it.isNotEmpty()) CityChooseActivity.local = it }
        supportFragmentManager.fragments.forEach {
            if (it.isAdded && it is LocationConsumer) it.consume(location)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stop()
    }

    companion object {
        var latestLocation: BDLocation? = null
    }
}
