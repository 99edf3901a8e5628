/*
 * Shows a map centred on a location passed in by the caller, lets the user change it, and returns
 * the chosen point, address and city as a RESULT_OK result. onCreate reads the point, flags and
 * city from the launching intent and finishes at once if there is no point. After that, the shared
 * fields `point`, `addressCache` and `cityCache` can change in three ways: a map tap in edit mode,
 * followed by reverse geocoding for the city; a keyword suggestion picked from the list; or a city
 * chosen in CityChooseActivity, which is forward-geocoded to a new point. The toolbar action or a
 * suggestion tap packs those fields into the result and finishes.
 */
package com.galritix.fishing.structure.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.util.checkString

class PointLocationActivity : BaseActivity() {
    /**
     * The currently selected location, which launch requires. Suggestion taps, map taps and city
     * geocoding replace it, and it is returned as the "point" extra.
     */
    var point: LatLng? = null

    /**
     * When set, tapping the map moves the marker and the point.
     */
    private var edit: Boolean = false
    /**
     * When set, the search bar is visible and `suggestion` is created. Otherwise `suggestion`
     * stays null, so the text listeners' `suggestion?.` calls do nothing.
     */
    private var search: Boolean = false
    /**
     * Only selects which of the two input hints is shown.
     */
    private var isTo: Boolean = false
    /**
     * The city that scopes suggestion queries and city geocoding. It can differ from `cityCache`,
     * which a map tap overwrites with province plus city.
     */
    private var cityStr: String? = null
    private var suggestion: SuggestionSearch? = null

    private var suggestionAdapter: SuggestionAdapter? = null
    private val suggestions = ArrayList<SuggestionResult.SuggestionInfo>()

    /**
     * Only a suggestion pick sets this. A map tap or city choice leaves it as it was, so the
     * toolbar result may carry an empty or earlier address.
     */
    private var addressCache = ""
    var cityCache = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_point_location)

        // All extras are read before the null check, so the default city is applied even on a
        // launch that is about to finish.
        point = intent.getParcelableExtra("point")
        search = intent.getBooleanExtra("search", false)
        edit = intent.getBooleanExtra("edit", false)
        cityStr = intent.getStringExtra("city")
        // A missing or empty "city" extra falls back to a fixed default city name.
        if (TextUtils.isEmpty(cityStr)) {
            cityStr = "南京市"
        }
        cityCache = cityStr.checkString()
        isTo = intent.getBooleanExtra("isTo", false)

        // Without a starting point the map cannot be centred, so the screen closes without setting
        // a result.
        if (point == null) {
            finish()
            return
        }

        findViewById<EditText>(R.id.input_key).hint = if (isTo) "您要去哪儿" else "您从哪儿出发"
        findViewById<ConstraintLayout>(R.id.search_parent).visibility = if (search) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(cityStr)) {
            findViewById<TextView>(R.id.city).text = cityStr
        }

        findViewById<RecyclerView>(R.id.list_view).apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(mContext)
            // mContext comes from BaseActivity and is asserted non-null here.
            suggestionAdapter = SuggestionAdapter(mContext!!, suggestions).apply {
                setOnItemClickListener(object : OnItemClickListener<SuggestionResult.SuggestionInfo> {
                    override fun onClick(view: View, position: Int, item: SuggestionResult.SuggestionInfo) {
                        // Picking a suggestion returns at once with the same three extras as the
                        // toolbar action, skipping any further confirmation.
                        point = item.pt
                        addressCache = item.key
                        cityCache = item.city

                        with(Intent()) {
                            putExtra("point", point)
                            putExtra("address", addressCache)
                            putExtra("city", cityCache.checkString())
                            setResult(Activity.RESULT_OK, this)
                        }

                        finish()
                    }
                })
            }
            adapter = suggestionAdapter
        }

        if (search) {
            suggestion = SuggestionSearch.newInstance()
            suggestion?.setOnGetSuggestionResultListener(object : OnGetSuggestionResultListener {
                override fun onGetSuggestionResult(result: SuggestionResult?) {
                    // A non-empty result replaces the whole list. A null or empty result keeps the
                    // previous list on screen and only shows a toast.
                    if (result != null && result.allSuggestions != null && !result.allSuggestions.isEmpty()) {
                        suggestions.clear()
                        suggestions.addAll(result.allSuggestions)
                        suggestionAdapter?.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.list_view).visibility = if (suggestions.isEmpty()) View.GONE else View.VISIBLE
                    } else {
                        toast("找不到结果")
                    }
                }
            })
        }

        // The initial view uses zoom 12 with a single marker at the passed point.
        val baiduMap = findViewById<TextureMapView>(R.id.map).map
        val statusUpdate = MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder().target(point).zoom(12F).build())
        baiduMap.setMapStatus(statusUpdate)
        val option = MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)).position(point)
        baiduMap.addOverlay(option)

        if (edit) {
            baiduMap.setOnMapClickListener(
                    object : BaiduMap.OnMapClickListener {
                        override fun onMapPoiClick(poi: MapPoi?): Boolean {
                            return false
                        }

                        override fun onMapClick(latLng: LatLng?) {
                            if (latLng != null) {
                                // The map is cleared before the new marker is added, so only one
                                // marker is ever shown. Zoom 18 gives a closer view than the
                                // launch and city views at 12.
                                point = latLng

                                with(findViewById<TextureMapView>(R.id.map).map) {
                                    clear()
                                    val statusUpdate = MapStatusUpdateFactory.newMapStatus(
                                            MapStatus.Builder().target(point).zoom(18F).build())
                                    setMapStatus(statusUpdate)
                                    val marker = MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)).position(point)
                                    addOverlay(marker)
                                }

                                // Resolve the tapped point to its province and city
                                with(GeoCoder.newInstance()) {
                                    setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                                        override fun onGetGeoCodeResult(result: GeoCodeResult?) {}

                                        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                                            if (result != null) {
                                                // The two strings are concatenated with no
                                                // separator. The lookup is asynchronous, so a
                                                // confirmation made before it answers returns the
                                                // earlier cityCache.
                                                cityCache = result.addressDetail.province + result.addressDetail.city
                                            }
                                            // this GeoCoder has answered: release it
                                            this@with.destroy()
                                        }
                                    })
                                    // This queries the point just assigned from the tap.
                                    reverseGeoCode(ReverseGeoCodeOption().location(this@PointLocationActivity.point))
                                }
                            }
                        }
                    })
        }

        findViewById<Toolbar>(R.id.toolbar).setBackActionListener(object : Toolbar.ActionListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // Returns whatever the fields hold now. For example, after a map tap and before the
        // reverse geocode answers, the new point is paired with the old city.
        findViewById<Toolbar>(R.id.toolbar).setActionListener(object : Toolbar.ActionListener {
            override fun onClick(view: View) {
                with(Intent()) {
                    putExtra("point", point)
                    putExtra("address", addressCache)
                    putExtra("city", cityCache.checkString())
                    setResult(Activity.RESULT_OK, this)
                }

                finish()
            }

        })

        findViewById<TextView>(R.id.city).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Request code 200 is the one onActivityResult handles.
                startActivityForResult(Intent(mContext, CityChooseActivity::class.java),
                        200)
            }
        })

        findViewById<EditText>(R.id.input_key).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (text != null) {
                    val keyword = text.toString()
                    // Every non-empty edit sends a new query. Clearing the text sends nothing, so
                    // the last suggestion list stays visible.
                    if (keyword.isNotEmpty()) {
                        suggestion?.requestSuggestion(
                                with(SuggestionSearchOption()) {
                                    // Without a city the query is not city-scoped. This can happen
                                    // when a city choice returned an empty name.
                                    if (!TextUtils.isEmpty(cityStr)) {
                                        city(cityStr)
                                    }
                                    keyword(keyword)
                                })
                    }
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(R.id.input_key).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                val text = textView.text
                if (text.isNotEmpty()) {
                    suggestion?.requestSuggestion(
                            with(SuggestionSearchOption()) {
                                if (!TextUtils.isEmpty(cityStr)) {
                                    city(cityStr)
                                }
                                keyword(text.toString())
                            })
                }

                // Returns true so every editor action is consumed, even when the text is empty and
                // no query is sent.
                return true
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // TextureMapView needs its host's lifecycle forwarded to it. onPause and onDestroy below
        // do the same.
        findViewById<TextureMapView>(R.id.map).onResume()
    }

    override fun onPause() {
        super.onPause()

        findViewById<TextureMapView>(R.id.map).onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled chooser leaves city, point and map unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            200 -> {
                // cityStr is overwritten even when the extra is null. In that case the label and
                // cityCache keep their old values, but later queries go out unscoped.
                cityStr = data?.getStringExtra("city")
                if (!TextUtils.isEmpty(cityStr)) {
                    findViewById<TextView>(R.id.city).text = cityStr
                    cityCache = cityStr.checkString()

                    // A GeoCoder is created for each city choice and destroyed in its own
                    // callback.
                    val geoCoder = GeoCoder.newInstance()
                    geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                        override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                            if (result != null && result.location != null) {
                                point = result.location

                                with(findViewById<TextureMapView>(R.id.map).map) {
                                    clear()
                                    val statusUpdate = MapStatusUpdateFactory.newMapStatus(
                                            MapStatus.Builder().target(point).zoom(12F).build())
                                    setMapStatus(statusUpdate)
                                    val option = MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)).position(point)
                                    addOverlay(option)
                                }
                            }
                            // Destroyed after the first answer, whether or not a location was
                            // found.
                            geoCoder.destroy()
                        }

                        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {}
                    })

                    // The city name is passed as both city and address so that the geocoder
                    // resolves the city itself to a point. addressCache is not touched here.
                    geoCoder.geocode(GeoCodeOption().city(cityStr).address(cityStr))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        findViewById<TextureMapView>(R.id.map).onDestroy()
        // Null when search mode was off, in which case nothing is released.
        suggestion?.destroy()
    }
}
