/*
 * Shows a two-level picker: a province list fetched from the server, then, after a province is
 * tapped, the cities of that province in the same list view. Tapping a city returns the city and
 * province names as result extras and finishes. The isCity flag decides which endpoint is called,
 * which adapter is attached and what Back does, and provinceStr carries the chosen province from
 * the first level to the city request and the result. When the "withLocal" extra is set, a
 * synthetic "local" entry leads the province list and returns the stored location at once.
 * Requests carry the context as cancel sign so onDestroy can drop any still pending.
 */
package com.galritix.fishing.structure.common

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.CitiesResp
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class CityChooseActivity : BaseActivity(), Refreshable {

  /**
   * From the "withLocal" extra; only when true and local is non-empty does the province list get
   * the extra entry whose province field is "local".
   */
  private var withLocal: Boolean = false
  private var cityAdapter: CityAdapter? = null
  private var provinceAdapter: CityAdapter? = null
  private val provinces = ArrayList<CitiesResp.City>()
  private val cities = ArrayList<CitiesResp.City>()
  /**
   * False shows provinces and true shows cities; it picks the URL, HTTP method, request what code
   * (0 or 1) and the adapter attached by initListView.
   */
  private var isCity: Boolean = false
  /**
   * Name of the tapped province, sent as the "province" parameter of the city request and returned
   * with the chosen city.
   */
  private var provinceStr: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_list)
    withLocal = intent.getBooleanExtra("withLocal", false)
    findViewById<ConstraintLayout>(R.id.content)
      .setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackgroundBase))
    findViewById<Toolbar>(R.id.toolbar).setTbTitle("选择城市")
    with(findViewById<SwipeRefreshLayout>(R.id.refresh)) {
      setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
      setOnRefreshListener { refresh() }
    }
    // Added before the first request so the entry shows while provinces load; a successful
    // province reply clears the list and adds it again.
    if (withLocal && !TextUtils.isEmpty(local)) {
      provinces.add(CitiesResp.City("local", "$local (当前定位)", "local"))
    }
    provinceAdapter = CityAdapter(mContext!!, provinces).apply {
      setOnItemClickListener(object : OnItemClickListener<CitiesResp.City> {
        override fun onClick(view: View, position: Int, item: CitiesResp.City) {
          // The local entry returns its label without the location suffix, and "local" as the
          // province.
          if (withLocal && TextUtils.equals("local", item.province)) {
            setResult(RESULT_OK, Intent().apply {
              putExtra("city", item.city?.replace(" (当前定位)", ""))
              putExtra("province", item.province)
            })
            finish()
          } else {
            // Cities are cleared before the switch so the previous province's cities don't show
            // while the new request runs.
            if (!TextUtils.isEmpty(item.city)) {
              provinceStr = item.city
              isCity = true
              cities.clear()
              initListView()
              refresh()
            }
          }
        }
      })
    }
    cityAdapter = CityAdapter(mContext!!, cities).apply {
      setOnItemClickListener(object : OnItemClickListener<CitiesResp.City> {
        override fun onClick(view: View, position: Int, item: CitiesResp.City) {
          if (!TextUtils.isEmpty(item.city)) {
            setResult(RESULT_OK, Intent().apply {
              putExtra("city", item.city)
              putExtra("province", provinceStr)
            })
            finish()
          }
        }
      })
    }
    with(findViewById<SwipeMenuRecyclerView>(R.id.list_view)) {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(mContext)
      itemAnimator = DefaultItemAnimator()
    }
    initListView()
    refresh()
  }

  override fun refresh() {
    request()
  }

  private fun request() {
    // Provinces come from a GET on area/GetProvince, cities from a POST on
    // area/GetCityByProvinceName with the province name as form parameter.
    val request = BeanRequest(
      url = SCHEMA + if (isCity) "area/GetCityByProvinceName" else "area/GetProvince",
      method = if (isCity) RequestMethod.POST else RequestMethod.GET,
      clazz = CitiesResp::class.java
    )
    // The context is the cancel sign that onDestroy passes to cancelBySign.
    request.setCancelSign(mContext)
    request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
    if (isCity) request.add("province", provinceStr)
    // The what code (1 for cities, 0 for provinces) travels back with the reply and selects which
    // list it fills.
    CallServer.get().request(
      if (isCity) 1 else 0, request,
      SlimResponseListener(mContext!!, object : ResponseListener<CitiesResp> {
        override fun onSucceed(what: Int, response: Response<CitiesResp>?) {
          response?.run {
            get()?.run {
              // A body with success false takes the failure path, so its msg is toasted.
              if (!success) onFailed(what, response)
              else {
                // the request's what, not the list shown now, tells whose reply this is
                if (what == 1) {
                  cities.clear()
                  modelList?.run {
                    if (isNotEmpty()) {
                      cities.addAll(this)
                    }
                  }
                  cityAdapter?.notifyDataSetChanged()
                } else {
                  // The province list is rebuilt from scratch, so the local entry is put back
                  // first to keep it at position 0.
                  provinces.clear()
                  if (withLocal && !TextUtils.isEmpty(local))
                    provinces.add(CitiesResp.City("local", "$local (当前定位)", "local"))
                  modelList?.run { if (isNotEmpty()) provinces.addAll(this) }
                  provinceAdapter?.notifyDataSetChanged()
                }
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
              }
            }
          }
        }

        override fun onFailed(what: Int, response: Response<CitiesResp>?) {
          response?.get()?.run { msg?.run { toast(this) } }
          findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }
      })
    )
  }

  /**
   * The single RecyclerView switches adapters; notifying redraws it with that level's current
   * data.
   */
  private fun initListView() {
    if (isCity) {
      findViewById<SwipeMenuRecyclerView>(R.id.list_view)
        .adapter = cityAdapter
      cityAdapter?.notifyDataSetChanged()
    } else {
      findViewById<SwipeMenuRecyclerView>(R.id.list_view)
        .adapter = provinceAdapter
      provinceAdapter?.notifyDataSetChanged()
    }
  }

  companion object {
    /**
     * Shared by every instance; it is the label of the local entry.
     */
    var local: String? = "南京市"
  }

  /**
   * From the city level, Back shows the kept province list again without a new request.
   */
  override fun onBackPressed() {
    if (isCity) {
      isCity = false
      initListView()
    } else super.onBackPressed()
  }

  override fun onDestroy() {
    super.onDestroy()
    mContext?.let { CallServer.get().cancelBySign(it) }
  }

}
