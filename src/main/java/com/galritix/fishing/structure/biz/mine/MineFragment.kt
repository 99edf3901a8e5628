/*
 * Wires each row of the 我的 tab to a screen through open(). open() builds an explicit Intent from
 * the fragment's mContext, lets the caller add extras and starts the screen. The handlers are set
 * in onViewCreated because the synthetic view properties exist only after onCreateView has
 * inflated fragment_mine.
 */
package com.galritix.fishing.structure.biz.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galritix.fishing.R
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointsActivity
import com.galritix.fishing.structure.biz.message.MessagesActivity
import com.galritix.fishing.structure.biz.mine.follow.FollowsActivity
import com.galritix.fishing.structure.biz.mine.info.InfoActivity
import com.galritix.fishing.structure.biz.mine.setting.SettingsActivity
import com.galritix.fishing.structure.biz.mine.wallet.WalletActivity
import kotlinx.android.synthetic.main.fragment_mine.*

/**
 * The 我的 tab of MainActivity: a row for each of the user's screens.
 */
class MineFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! throws if a null inflater is passed. Passing false leaves attaching the view to
        // the container to the fragment machinery.
        return inflater!!.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        info.setOnClickListener { open(InfoActivity::class.java) }
        // Sends the location held in MainActivity.latestLocation at the moment of the click.
        my_points.setOnClickListener { open(FishPointsActivity::class.java) { putExtra("location", MainActivity.latestLocation) } }
        follows.setOnClickListener { open(FollowsActivity::class.java) }
        // Messages and notices open the same MessagesActivity; only the "type" extra, 1 or 2,
        // tells them apart.
        messages.setOnClickListener { open(MessagesActivity::class.java) { putExtra("type", 1) } }
        notices.setOnClickListener { open(MessagesActivity::class.java) { putExtra("type", 2) } }
        wallet.setOnClickListener { open(WalletActivity::class.java) }
        settings.setOnClickListener { open(SettingsActivity::class.java) }
    }

    // extras runs with the new Intent as its receiver, so callers can write putExtra directly; the
    // default empty lambda adds nothing.
    private fun open(clazz: Class<*>, extras: Intent.() -> Unit = {}) = startActivity(Intent(mContext, clazz).apply(extras))
}
