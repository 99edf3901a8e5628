/*
 * Lists TradeResp.Trade names in item_trade rows and shows the check image on rows whose hyname
 * matches checkedItem. setCheckedItem only stores the name without refreshing, so the caller must
 * rebind the rows for the mark to move. Row clicks pass the position and record to the listener
 * from setOnItemClickListener.
 */
package com.galritix.fishing.structure.biz.mine.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.TradeResp
import com.galritix.fishing.util.checkString

// 交易adapter

class TradeAdapter(private val mContext: Context,
                   private val mList: List<TradeResp.Trade>)
    : RecyclerView.Adapter<TradeAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text: TextView? = itemView.findViewById(R.id.text)
        var check: ImageView? = itemView.findViewById(R.id.check)
    }

    /**
     * Holds a name, not a position, so the mark follows the matching hyname, and every row with
     * that hyname shows it.
     */
    private var checkedItem: String? = null
    private var onItemClickListener: OnItemClickListener<TradeResp.Trade>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_trade, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // adapterPosition is -1 while the holder waits for layout; the check then returns
            // without binding.
            val currentPos = holder.adapterPosition
            if (currentPos < 0 || currentPos >= mList.size) {
                return
            }
            val item = mList[currentPos]
            holder.text?.text = item.hyname.checkString()

            // TextUtils.equals compares text and accepts nulls: a null hyname with no checked item
            // set counts as a match.
            holder.check?.visibility = if (TextUtils.equals(item.hyname, checkedItem)) View.VISIBLE else View.GONE

            holder.itemView.setOnClickListener {
                onItemClickListener?.onClick(it, currentPos, item)
            }
        }
    }

    fun setCheckedItem(checkedItem: String) {
        this.checkedItem = checkedItem
    }

    fun setOnItemClickListener(listener: OnItemClickListener<TradeResp.Trade>) {
        this.onItemClickListener = listener
    }
}
