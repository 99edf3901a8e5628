/*
 * Each button opens its posting screen with the location extra copied through. This screen then
 * finishes, so Back skips it.
 */
package com.galritix.fishing.structure.biz

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointPostActivity
import com.galritix.fishing.structure.biz.trip.TravelPostActivity
import kotlinx.android.synthetic.main.activity_operations.*

/**
 * The publish choice: share a fish spot or start a trip, both with the "location" extra this screen got.
 */
class OperationsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operations)
        button_fish_point.setOnClickListener { open(FishPointPostActivity::class.java) }
        button_travel.setOnClickListener { open(TravelPostActivity::class.java) }
    }

    private fun open(clazz: Class<*>) {
        startActivity(Intent(mContext, clazz).apply {
            // Read as a plain Parcelable so the value passes through unchanged, including null.
            putExtra("location", intent.getParcelableExtra<Parcelable>("location"))
        })
        finish()
    }
}
