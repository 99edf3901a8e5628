/*
 * Shows a list of CitiesResp.City in a RecyclerView, one item_simple row per city, with its city
 * name as the only text. Binding uses the holder's adapterPosition, and row clicks go to the
 * OnItemClickListener given to setOnItemClickListener, if one has been set.
 */
package com.galritix.fishing.structure.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.CitiesResp
import com.galritix.fishing.util.checkString

class CityAdapter(private val mContext: Context, private val mList: List<CitiesResp.City>) :
        RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener<CitiesResp.City>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CityAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_simple, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // Uses adapterPosition instead of the position argument and skips binding when it is
            // negative or past the end of mList.
            val index = it.adapterPosition
            if (index < 0 || index >= mList.size) {
                return
            }
            val city = mList[index]

            it.show?.text = city.city.checkString()

            // A new handler is set on every bind, capturing that bind's index and city. A click
            // made before any listener is set is ignored.
            it.itemView.setOnClickListener {
                mOnItemClickListener?.onClick(it, index, city)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<CitiesResp.City>) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Looks up the single show view once when the row is inflated, so binding only sets its text.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var show: TextView? = null

        init {
            show = v.findViewById(R.id.show)
        }
    }
}
