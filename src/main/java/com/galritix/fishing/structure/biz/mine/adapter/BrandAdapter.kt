/*
 * Shows a flat list of Dummy entries in a RecyclerView, where each entry's type() picks the row
 * layout and show() gives the only text the row displays. Title is the header kind of entry. A
 * listener set through setOnItemClickListener gets the tapped view, the row position and the
 * entry.
 */
package com.galritix.fishing.structure.biz.mine.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener

class BrandAdapter(private val mContext: Context, private val mList: List<Dummy>) : RecyclerView.Adapter<BrandAdapter.ViewHolder>() {

  /**
   * Implementations drive both the layout and the text: type() 0 selects the brand layout, and any
   * other value, such as Title's 1, selects the title layout.
   */
  interface Dummy {
    fun type(): Int
    fun show(): String
  }

  data class Title(var title: String) : Dummy {
    override fun show(): String {
      return title
    }

    /**
     * Equality and hashCode both depend only on title, so two Title entries with the same text are
     * treated as equal.
     */
    override fun equals(other: Any?): Boolean {
      return other is Title && TextUtils.equals(title, other.title)
    }

    override fun hashCode(): Int {
      return title.hashCode()
    }

    override fun type(): Int {
      return 1
    }
  }

  class ViewHolder : RecyclerView.ViewHolder {
    var text: TextView? = null

    constructor(itemView: View) : super(itemView) {
      text = itemView.findViewById(R.id.text)
    }
  }

  private var mOnItemClickListener: OnItemClickListener<in Dummy?>? = null

  override fun getItemViewType(position: Int): Int {
    return mList[position].type()
  }

  override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
    // For example, a Title entry reports view type 1, which is not 0, so it is inflated with the
    // title layout.
    val view = LayoutInflater.from(mContext).inflate(if (viewType == 0) R.layout.item_brand else R.layout.item_brand_title, parent, false)
    return ViewHolder(view)
  }

  override fun getItemCount(): Int {
    return mList.size
  }

  override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
    holder?.let {
      // The holder's adapter position is read and range-checked, so a holder whose position no
      // longer fits the list is left unbound instead of indexing past the end.
      val p = it.adapterPosition
      if (p < 0 || p >= mList.size) {
        return
      }
      val brand = mList[p]
      it.text?.text = brand.show()
      // The listener is called with p and the entry as they were captured at this bind.
      it.itemView.setOnClickListener {
        if (null != mOnItemClickListener) {
          mOnItemClickListener?.onClick(it, p, brand)
        }
      }
    }
  }

  fun setOnItemClickListener(listener: OnItemClickListener<in Dummy?>) {
    mOnItemClickListener = listener
  }
}
