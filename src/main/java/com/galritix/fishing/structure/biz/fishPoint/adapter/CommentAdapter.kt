/*
 * Shows a fixed list of comments in a RecyclerView, each row inflated from one layout with avatar,
 * name, time and text. Binding reads the comment at the holder's adapter position, loads the
 * avatar as a circle with Glide, fills the texts and routes avatar taps to the listener set
 * through setOnItemCoverClickListener. Binding the last row asks an Appendable context to load
 * more.
 */
package com.galritix.fishing.structure.biz.fishPoint.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.Appendable
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.CommentsResp
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.getId

/**
 * 评论列表适配器
 */
class CommentAdapter(private val mContext: Context, private val mList: List<CommentsResp.Comment>, private val isMine: Boolean = false) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    private var mOnItemCoverClickListener: OnItemClickListener<CommentsResp.Comment>? = null
    /**
     * Read once at construction; later comparisons use this value.
     */
    private var myId = mContext.getId()


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Rows by someone else get type 0 unless isMine; e.g. isMine false and fbzid differing
        // from myId gives 0, otherwise 1. Both types use the same layout.
        return if (position !in 0 until mList.size) {
            super.getItemViewType(position)
        } else if (!isMine && mList[position].fbzid != myId) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // Uses the holder's adapter position; an unbound holder yields a value outside the
            // range and is skipped.
            val adapterPosition = it.adapterPosition
            if (adapterPosition !in 0 until mList.size) {
                return@let
            }
            val comment = mList[adapterPosition]
            Glide.with(mContext).load(comment.uimage).apply(GLIDE_CONFIG_CIRCLE).into(it.cover)

            it.name?.text = comment.uname.checkString()
            it.date?.text = comment.pltime.checkString()
            it.content?.text = comment.plconent.checkString()

            // Captures the position at bind time; with no listener set, taps do nothing.
            it.cover?.setOnClickListener { view -> mOnItemCoverClickListener?.onClick(view, adapterPosition, comment) }

            // With 10 comments, binding index 9 triggers append, and it does so again on every
            // rebind of that row.
            if (adapterPosition >= mList.size - 1
                    && mContext is Appendable) {
                mContext.append(Uri.EMPTY)
            }
        }
    }

    /**
     * 设置item封面的点击事件
     * @param listener 实现 [OnItemClickListener] 的监听对象方法
     */
    fun setOnItemCoverClickListener(listener: OnItemClickListener<CommentsResp.Comment>?) {
        // Replaces any earlier listener; null clears it.
        this.mOnItemCoverClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Lookups may return null; bind guards each view with safe calls.
         */
        var cover = itemView.findViewById<ImageView?>(R.id.iv_cover)
        var name = itemView.findViewById<TextView?>(R.id.tv_name)
        var date = itemView.findViewById<TextView?>(R.id.tv_date)
        var content = itemView.findViewById<TextView?>(R.id.tv_content)
    }
}
