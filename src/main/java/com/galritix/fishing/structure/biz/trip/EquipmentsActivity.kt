/*
 * Shows the equipment list passed in as the "equips" extra and returns it as RESULT_OK when the
 * toolbar action is tapped. The adapter is given the activity's own list rather than a copy. The
 * result carries that same list, so whatever the adapter sets on its items is what the caller
 * receives.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.EquipsResp
import com.galritix.fishing.structure.biz.trip.adapter.EquipAdapter
import com.galritix.fishing.structure.common.Toolbar
import kotlinx.android.synthetic.main.activity_equipments.*

// 选择装备: 调整数量后返回
class EquipmentsActivity : BaseActivity() {

    private val equips = ArrayList<EquipsResp.Equip>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipments)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("equips") as? List<EquipsResp.Equip>)?.let { equips.addAll(it) }
        list_view.setHasFixedSize(true)
        list_view.layoutManager = LinearLayoutManager(mContext)
        list_view.itemAnimator = DefaultItemAnimator()
        list_view.adapter = EquipAdapter(mContext!!, equips, true)
        toolbar.setActionListener(object : Toolbar.ActionListener {
            override fun onClick(v: View) {
                // The list arrives as Serializable but goes back as a Parcelable ArrayList, so the
                // caller must read it with the parcelable getter. Leaving by back sets no result.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("equips", equips))
                finish()
            }
        })
    }
}
