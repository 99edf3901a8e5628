/*
 * Lists followed users in rows that share one layout, each with an avatar, a name, a score label
 * and a button. Three separate listeners can be set: one for the whole row, one for the avatar and
 * one for the button. Each listener receives the tapped view, the position and the follow entry
 * from the last bind. While a listener is unset, taps on its target do nothing.
 */
package com.galritix.fishing.structure.biz.mine.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.FollowsResp
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString

class FollowAdapter(private val mContext: Context, private val mList: MutableList<FollowsResp.Follow>) : RecyclerView.Adapter<FollowAdapter.ViewHolder>() {
  class ViewHolder : RecyclerView.ViewHolder {
    var cover: ImageView? = null
    var name: TextView? = null
    var score: TextView? = null
    var button: TextView? = null

    constructor(itemView: View) : super(itemView) {
      cover = itemView.findViewById(R.id.cover)
      name = itemView.findViewById(R.id.name)
      score = itemView.findViewById(R.id.score)
      button = itemView.findViewById(R.id.button)
    }
  }

  private var mOnItemClickListener: OnItemClickListener<in FollowsResp.Follow>? = null
  private var mOnItemCoverClickListener: OnItemClickListener<in FollowsResp.Follow>? = null
  /**
   * Unlike the other two listeners, this one is typed to accept a nullable Follow.
   */
  private var mOnItemButtonClickListener: OnItemClickListener<in FollowsResp.Follow?>? = null

  override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext).inflate(R.layout.item_follow, parent, false)
    return ViewHolder(view)
  }

  override fun getItemCount(): Int {
    return mList.size
  }

  override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
    holder?.let { it ->
      val p = it.adapterPosition
      if (p < 0 || p >= mList.size) {
        return
      }
      val follow = mList[p]
      // The avatar is loaded from uimage with the shared circle configuration.
      Glide.with(mContext).load(follow.uimage).apply(GLIDE_CONFIG_CIRCLE).into(it.cover)
      it.name?.text = checkString(follow.uname)
      // The score goes through checkString and is inserted into a fixed label. For example, a
      // score of "85" yields the label followed by 85.
      it.score?.text = String.format("信用分：%s", checkString(follow.score))
      // Every row gets the same fixed button text, whatever the entry holds.
      it.button?.text = "已关注"

      it.itemView.setOnClickListener{
        if (null != mOnItemClickListener) {
          mOnItemClickListener?.onClick(it, p, follow)
        }
      }

      // Setting a click listener makes the avatar clickable, so taps on it go to the cover
      // listener and not to the row listener. The same holds for the button below.
      it.cover?.setOnClickListener{
        if (null != mOnItemCoverClickListener) {
          mOnItemCoverClickListener?.onClick(it, p, follow)
        }
      }

      it.button?.setOnClickListener{
        if (null != mOnItemButtonClickListener) {
          mOnItemButtonClickListener?.onClick(it, p, follow)
        }
      }
    }
  }

  /**
   * Each setter replaces any earlier listener of its kind, since only one is held per kind.
   */
  fun setOnItemClickListener(listener: OnItemClickListener<in FollowsResp.Follow>) {
    mOnItemClickListener = listener
  }

  fun setOnItemCoverClickListener(listener: OnItemClickListener<in FollowsResp.Follow>) {
    mOnItemCoverClickListener = listener
  }

  fun setOnItemButtonClickListener(listener: OnItemClickListener<in FollowsResp.Follow?>) {
    mOnItemButtonClickListener = listener
  }
}
