/*
 * Shows each SuggestionInfo's key as one row and reports a row tap, with its position and item, to
 * a single optional listener. The list is held by reference, so the owner mutates it and then
 * calls notifyDataSetChanged.
 */
package com.galritix.fishing.structure.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.baidu.mapapi.search.sug.SuggestionResult
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener

class SuggestionAdapter(private val mContext: Context, private val mList: List<SuggestionResult.SuggestionInfo>) :
        RecyclerView.Adapter<SuggestionAdapter.ViewHolder>() {
    /**
     * The `in` projection also accepts a listener typed for a supertype of SuggestionInfo.
     */
    private var mOnItemClickListener: OnItemClickListener<in SuggestionResult.SuggestionInfo>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.item_simple, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (holder != null) {
            // adapterPosition is bounds-checked. NO_POSITION (-1) or a shrunken list returns early
            // and leaves the row showing its previous content.
            val index = holder.adapterPosition
            if (index < 0 || index >= mList.size) return
            val item = mList[index]

            holder.show?.text = item.key
            // The click listener is replaced on each bind and captures that bind's index and item.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mOnItemClickListener?.onClick(view, index, item)
                }
            })
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<in SuggestionResult.SuggestionInfo>) {
        this.mOnItemClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, and nullable in case the layout lacks the view.
         */
        var show: TextView? = null

        init {
            show = itemView.findViewById(R.id.show)
        }
    }
}
