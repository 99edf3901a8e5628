// Stand-in for the Baidu Map SDK's place suggestions (com.baidu.mapapi.search.sug): the places of the stand-ins'
// table (com.baidu.mapapi.search.Places) in the option's city (any city without one) whose name, district or street
// holds the keyword, answered on the main thread after the call returns; none found gives no suggestion list.
package com.baidu.mapapi.search.sug

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.Places

class SuggestionSearch private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private var listener: OnGetSuggestionResultListener? = null

    fun setOnGetSuggestionResultListener(listener: OnGetSuggestionResultListener) {
        this.listener = listener
    }

    fun requestSuggestion(option: SuggestionSearchOption): Boolean {
        val keyword = option.keyword ?: throw IllegalArgumentException("keyword can not be null")
        val found = Places.suggest(option.city, keyword).map { SuggestionResult.SuggestionInfo(it.name, it.city, it.point) }
        val result = SuggestionResult(if (found.isEmpty()) null else found)
        main.post { listener?.onGetSuggestionResult(result) }
        return true
    }

    /** No answer reaches the listener after this. */
    fun destroy() {
        listener = null
        main.removeCallbacksAndMessages(null)
    }

    companion object {
        @JvmStatic
        fun newInstance() = SuggestionSearch()
    }
}

class SuggestionSearchOption {
    internal var city: String? = null
    internal var keyword: String? = null

    fun city(city: String?): SuggestionSearchOption {
        this.city = city
        return this
    }

    fun keyword(keyword: String?): SuggestionSearchOption {
        this.keyword = keyword
        return this
    }
}

class SuggestionResult internal constructor(val allSuggestions: List<SuggestionInfo>?) {

    class SuggestionInfo internal constructor(
            @JvmField val key: String,
            @JvmField val city: String,
            @JvmField val pt: LatLng)
}

interface OnGetSuggestionResultListener {
    fun onGetSuggestionResult(result: SuggestionResult?)
}
