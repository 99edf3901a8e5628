/*
 * Shows WalletResp.Money records as item_money rows, filling title, date, price and a balance line
 * from each record. The price is tinted by lxtype with two colors parsed in the companion object.
 * A row click passes its position and record to the listener from setOnItemClickListener, which is
 * read at click time and so can be set before or after binding.
 */
package com.galritix.fishing.structure.biz.mine.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.WalletResp
import com.galritix.fishing.util.checkString

// 余额adapter

class MoneyAdapter(private val mContext: Context, private val mList: List<WalletResp.Money>) : RecyclerView.Adapter<MoneyAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView? = itemView.findViewById(R.id.title)
        var rest: TextView? = itemView.findViewById(R.id.rest)
        var date: TextView? = itemView.findViewById(R.id.date)
        var price: TextView? = itemView.findViewById(R.id.price)

    }
    private var mOnItemClickListener: OnItemClickListener<WalletResp.Money>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<WalletResp.Money>) {
        mOnItemClickListener = listener
    }

    /**
     * Parsed once for the class, so binding a row never re-parses the color strings.
     */
    companion object {
        val colorIn = Color.parseColor("#ff9500")
        val colorOut = Color.parseColor("#00a0e9")
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_money, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // Uses adapterPosition rather than the passed position. It is -1 while the holder
            // waits for layout, and the range check then returns, leaving the row's earlier
            // content in place.
            val currentPos = holder.adapterPosition
            if (currentPos < 0 || currentPos >= mList.size) {
                return
            }
            val item = mList[currentPos]
            holder.title?.text = item.reamk.checkString()
            holder.date?.text = item.cztime.checkString()
            holder.price?.text = item.price.checkString()
            // Exact text compare: an lxtype of "0" gives colorOut, and any other value, null
            // included, gives colorIn.
            holder.price?.setTextColor(if (TextUtils.equals("0", item.lxtype)) colorOut else colorIn)
            holder.rest?.text = String.format("余额: %s", item.totalprice.checkString())

            // Captures currentPos and item at bind time, so the click reports the values this row
            // was last bound with.
            holder.itemView.setOnClickListener {
                mOnItemClickListener?.onClick(it, currentPos, item)
            }
        }
    }
}
