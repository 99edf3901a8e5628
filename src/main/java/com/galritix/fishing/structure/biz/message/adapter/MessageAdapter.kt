/*
 * Shows a fixed list of messages in a RecyclerView, inflating item_message per row and filling its
 * content and date text. Content text is dark when a message's state is 0 and light otherwise. A
 * row tap goes to the listener set through setOnItemClickListener. Each tap reads the listener
 * field at that moment, so the listener may be set before or after binding.
 */
package com.galritix.fishing.structure.biz.message.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.MessagesResp
import com.galritix.fishing.util.checkString

class MessageAdapter(
        private val mContext: Context,
        private val mList: List<MessagesResp.Message>
): RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private var mOnItemClickListener: OnItemClickListener<in MessagesResp.Message>? = null

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Nullable lookup, so a layout without this id leaves the field null and binding skips it.
         */
        var content = itemView.findViewById<TextView?>(R.id.content)

        var date = itemView.findViewById<TextView?>(R.id.date)

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (holder == null)
            return
        // Uses the holder's own position rather than the position argument. Out-of-range values
        // such as -1 (no position) leave the row unbound.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0 || adapterPosition >= mList.size)
            return
        val message = mList[adapterPosition]
        holder.content?.text = message.fbcontent.checkString()
        holder.content?.setTextColor(ContextCompat.getColor(mContext,
                if (message.state == 0)
                    R.color.colorContentDark
                else
                    R.color.colorTitleLight))
        holder.date?.text = message.fbtime.checkString()
        // The click reports the position and message captured at bind time, not re-read at tap
        // time.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener?.onClick(v, adapterPosition, message)
            }
        })
    }

    fun setOnItemClickListener(listener: OnItemClickListener<in MessagesResp.Message>) {
        mOnItemClickListener = listener
    }



}
