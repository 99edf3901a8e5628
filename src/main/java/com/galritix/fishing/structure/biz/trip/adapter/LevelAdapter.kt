/*
 * Shows levels as single-choice CheckedTextView rows, and a row is checked when its position
 * equals select. A click only passes the view, the position and the Level to the registered
 * listener. The adapter never changes select itself, so the caller must set select and notify the
 * adapter for the check mark to move.
 */
package com.galritix.fishing.structure.biz.trip.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.LevelsResp
import com.galritix.fishing.util.checkString

class LevelAdapter(private val mContext: Context,
                   private val mList: List<LevelsResp.Level>) : RecyclerView.Adapter<LevelAdapter.ViewHolder>() {

    /**
     * The in projection lets a listener typed for a supertype of LevelsResp.Level be registered.
     */
    private var mOnItemClickListener: OnItemClickListener<in LevelsResp.Level>? = null
    /** Position of the checked item, -1 for none */
    var select: Int = -1


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_level,parent, false))


    override fun getItemCount(): Int = mList.size


    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (holder == null) return
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0 || adapterPosition >= mList.size)   return

        val level = mList[adapterPosition]
        holder.text?.text = level.content.checkString()
        // With select at -1 no row matches, so every row is unchecked.
        holder.text?.isChecked = adapterPosition == select
        // When no listener is set, a click does nothing.
        holder.itemView.setOnClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener?.onClick(it, adapterPosition, level)
            }
        }
    }


    /***************************************************************/
    /***********************   P U B L I C   ***********************/
    fun setOnItemClickListener(listener: OnItemClickListener<in LevelsResp.Level>) {
        this.mOnItemClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text:CheckedTextView? = itemView.findViewById(R.id.text)
    }

}
