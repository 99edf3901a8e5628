/*
 * Shows a fixed list of passengers in a RecyclerView, one item_passenger row each, and passes taps
 * on four row views to listeners supplied by the caller. onCreateViewHolder inflates a row, and
 * ViewHolder looks up its child views once. onBindViewHolder fills those views from the passenger
 * at the holder's adapter position and attaches new click handlers each time. The setters can run
 * at any time, because each click reads the current listener field.
 */
package com.galritix.fishing.structure.biz.trip.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.PassengersResp
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString

class PassengerAdapter(private val mContext: Context, private val mList: List<PassengersResp.Passenger>) :
        RecyclerView.Adapter<PassengerAdapter.ViewHolder>() {

    private var mOnCoverListener: OnItemClickListener<PassengersResp.Passenger>? = null
    private var mOnCallListener: OnItemClickListener<PassengersResp.Passenger>? = null
    private var mOnAcceptListener: OnItemClickListener<PassengersResp.Passenger>? = null
    private var mOnRejectListener: OnItemClickListener<PassengersResp.Passenger>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_passenger, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (holder == null) {
            return
        }
        // Uses adapterPosition instead of the position argument. Binding stops if that value is
        // outside the list, such as NO_POSITION (-1) or an index past the end after the list
        // shrank, and the row keeps its old content.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition !in 0..(mList.size - 1)) {
            return
        }
        val passenger = mList[adapterPosition]
        Glide.with(mContext).load(passenger.uimage).apply(GLIDE_CONFIG_CIRCLE).into(holder.cover)
        holder.name?.text = passenger.uname.checkString()
        holder.score?.text = String.format("信用分: %s", passenger.score.checkString())
        holder.equips?.run {
            // The equipment line is hidden when zblist is null or empty, so the row shows no blank
            // line.
            visibility = if (TextUtils.isEmpty(passenger.zblist)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        holder.equips?.text = passenger.zblist.checkString()
        holder.phone?.run {
            val phone = passenger.telphone.checkString()
            // An empty phone string is replaced by a fixed placeholder text.
            text = if (TextUtils.isEmpty(phone)) "不详" else phone
        }
        holder.amount?.text = passenger.renshu.toString()
        // Accept/reject actions are only offered while the request is pending
        holder.actionParent?.run {
            visibility = if (passenger.state == 0) View.VISIBLE else View.GONE
        }
        holder.status?.text = passenger.statestr.checkString()
        // Colour is chosen by state: 0, 1, 2 and 10 give colorOrange; 3, 9 and 11 give colorBlue;
        // any other value gives colorMute.
        holder.status?.setTextColor(when (passenger.state) {
            0, 1, 2, 10 -> TripAdapter.colorOrange
            3, 9, 11 -> TripAdapter.colorBlue
            else -> TripAdapter.colorMute
        })
        // Each lambda captures adapterPosition and the passenger from this bind. A listener that
        // is still null makes the tap do nothing.
        holder.cover?.setOnClickListener { mOnCoverListener?.onClick(it, adapterPosition, passenger) }
        holder.phone?.setOnClickListener { mOnCallListener?.onClick(it, adapterPosition, passenger) }
        holder.accept?.setOnClickListener { mOnAcceptListener?.onClick(it, adapterPosition, passenger) }
        holder.reject?.setOnClickListener { mOnRejectListener?.onClick(it, adapterPosition, passenger) }
    }

    fun setOnCoverListener(listener: OnItemClickListener<PassengersResp.Passenger>) {
        mOnCoverListener = listener
    }

    fun setOnCallListener(listener: OnItemClickListener<PassengersResp.Passenger>) {
        mOnCallListener = listener
    }

    fun setOnAcceptListener(listener: OnItemClickListener<PassengersResp.Passenger>) {
        mOnAcceptListener = listener
    }

    fun setOnRejectListener(listener: OnItemClickListener<PassengersResp.Passenger>) {
        mOnRejectListener = listener
    }

    /**
     * A view is null if item_passenger lacks its id, and binding skips null views through safe
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cover: ImageView? = itemView.findViewById(R.id.cover)
        var name: TextView? = itemView.findViewById(R.id.name)
        var score: TextView? = itemView.findViewById(R.id.score)
        var status: TextView? = itemView.findViewById(R.id.status)
        var equips: TextView? = itemView.findViewById(R.id.equips)
        var phone: TextView? = itemView.findViewById(R.id.phone)
        var amount: TextView? = itemView.findViewById(R.id.amount)
        var actionParent: View? = itemView.findViewById(R.id.action_parent)
        var accept: View? = itemView.findViewById(R.id.accept)
        var reject: View? = itemView.findViewById(R.id.reject)
    }
}
