/*
 * On a tap in the post's image grid, opens GalleryActivity with the whole image list and the
 * tapped position, as a request for a result with code 204 that the owning activity receives.
 */
package com.galritix.fishing.structure.biz.trip

import android.content.Intent
import android.view.View
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.ItemImageAdapter

class TravelPostActivityImageClickListener(private val list: ArrayList<*>, private val owner: TravelPostActivity) : OnItemClickListener<ItemImageAdapter.Dummy> {
    override fun onClick(view: View, position: Int, item: ItemImageAdapter.Dummy) {
        owner.startActivityForResult(Intent(owner.mContext, GalleryActivity::class.java).apply {
            putExtra("gallery", list)
            putExtra("position", position)
        }, 204)
    }
}
