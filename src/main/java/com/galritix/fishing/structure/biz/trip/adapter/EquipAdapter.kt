/*
 * Shows equipment entries as RecyclerView rows, each with a name and a quantity. When showAction
 * is true, the minus and plus controls change the quantity directly on the Equip objects in mList
 * and then rebind that row. The list is shared with the caller, so whoever holds the same list
 * sees the edited quantities.
 */
package com.galritix.fishing.structure.biz.trip.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.structure.bean.resp.EquipsResp
import com.galritix.fishing.util.checkString

class EquipAdapter(private val mContext: Context, private val mList: List<EquipsResp.Equip>,
                   private val showAction:Boolean = false) : RecyclerView.Adapter<EquipAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_equip,parent, false))


    override fun getItemCount(): Int = mList.size


    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (holder == null) return
        // Uses holder.adapterPosition rather than position, and skips binding when it is out of
        // range, such as -1 for a row with no position.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0 || adapterPosition >= mList.size)   return

        val equip = mList[adapterPosition]

        holder.title?.text = equip.zbname.checkString()
        holder.count?.text = equip.shuliang.toString()

        holder.sub?.visibility = if (showAction) View.VISIBLE else View.GONE
        holder.add?.visibility = if (showAction) View.VISIBLE else View.GONE
        // Only the last row hides its divider: with 3 items, rows 0 and 1 show it and row 2 does
        // not.
        holder.divider?.visibility = if (adapterPosition < mList.size - 1) View.VISIBLE else View.GONE

        // quantity is kept within 0..99
        holder.sub?.setOnClickListener {
            // Each listener captures the equip and adapterPosition of this bind; notifyItemChanged
            // makes the row rebind so the count text refreshes.
            equip.shuliang -= 1
            if (equip.shuliang < 0) equip.shuliang = 0
            notifyItemChanged(adapterPosition)
        }
        holder.add?.setOnClickListener {
            equip.shuliang += 1
            // For example, at 99 a tap makes 100, which is set back to 99, and the row is still
            // notified.
            if (equip.shuliang > 99) equip.shuliang = 99
            notifyItemChanged(adapterPosition)
        }
    }


    /**
     * The views are nullable because findViewById gives null when item_equip has no view with that
     * id, and the binding skips null views with ?.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title:TextView? = itemView.findViewById(R.id.title)
        var count:TextView? = itemView.findViewById(R.id.count)
        var sub:View? = itemView.findViewById(R.id.sub)
        var add:View? = itemView.findViewById(R.id.add)
        var divider:View? = itemView.findViewById(R.id.divider)
    }

}
