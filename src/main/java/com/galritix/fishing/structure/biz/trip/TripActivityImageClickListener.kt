/*
 * When an item is tapped, opens GalleryActivity with the whole list under "gallery" and the tapped
 * position under "position". The owning TripActivity starts it for a result with request code 204.
 */
package com.galritix.fishing.structure.biz.trip

import android.content.Intent
import android.view.View
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.ItemImageAdapter

class TripActivityImageClickListener(private val list: ArrayList<*>, private val activity: TripActivity) : OnItemClickListener<ItemImageAdapter.Dummy> {

	override fun onClick(view: View, position: Int, item: ItemImageAdapter.Dummy) {
		val intent = Intent(activity.mContext, GalleryActivity::class.java)
		intent.putExtra("gallery", list)
		intent.putExtra("position", position)
		activity.startActivityForResult(intent, 204)
	}
}
