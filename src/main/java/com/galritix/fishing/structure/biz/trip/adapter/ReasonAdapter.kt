/*
 * Shows each reason's cancel text as a single-choice row, with a check mark only on the row whose
 * index equals select. A tap only reports the reason to the listener. The caller must update
 * select and refresh the rows to move the check mark.
 */
package com.galritix.fishing.structure.biz.trip.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.ReasonsResp
import com.galritix.fishing.util.checkString

class ReasonAdapter(private val mContext: Context, private val mList: List<ReasonsResp.Reason>) :
        RecyclerView.Adapter<ReasonAdapter.ViewHolder>() {

    /**
     * The initial value -1 checks no row, because bound positions are never negative.
     */
    var select: Int = -1

    private var mOnItemClickListener: OnItemClickListener<ReasonsResp.Reason>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_reason, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (holder == null) {
            return
        }
        val adapterPosition = holder.adapterPosition
        if (adapterPosition !in 0..(mList.size - 1)) {
            return
        }
        val reason = mList[adapterPosition]
        holder.show?.text = reason.cancel.checkString()
        holder.checkbox?.isChecked = (select == adapterPosition)

        holder.itemView.setOnClickListener { mOnItemClickListener?.onClick(it, adapterPosition, reason) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<ReasonsResp.Reason>) {
        mOnItemClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var show: TextView? = itemView.findViewById(R.id.show)
        /**
         * This id comes from the com.hss01248.dialog library's R class. If item_reason does not
         * use it, the view is null and no check state is shown.
         */
        var checkbox: CheckedTextView? = itemView.findViewById(com.hss01248.dialog.R.id.checkbox)
    }
}
