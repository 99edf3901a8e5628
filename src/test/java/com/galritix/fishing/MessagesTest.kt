package com.galritix.fishing

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import apistub.ApiServer
import apistub.int
import com.galritix.fishing.structure.biz.message.MessagesActivity
import com.galritix.fishing.structure.biz.trip.TripActivity
import com.galritix.fishing.structure.common.LoadMoreView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessagesTest : AppTest() {

    /** Type 1 lists user 1's notices 10 a page, newest first; tapping an unread order notice marks it read and opens the order. */
    @Test
    fun listsNoticesAndOpensAnUnreadOrder() {
        val activity = Robolectric.buildActivity(MessagesActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        // the load-more footer stands at position 0 until the rows arrive
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView.let { it != null && it !is LoadMoreView } }
        assertEquals(10 + 1, list.adapter.itemCount) // a page and the load-more footer
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("您加入李四行程的申请已通过，请准时到集合点", row.findViewById<TextView>(R.id.content).text.toString())

        row.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TripActivity::class.java.name, started.component.className)
        assertEquals("1", started.getStringExtra("order"))
        assertEquals(false, started.getBooleanExtra("isMine", true))
        waitFor { ApiServer.store.table("messages").first { it.int("nid") == 12 }.int("state") == 0 }
    }
}
