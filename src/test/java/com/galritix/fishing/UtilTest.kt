/*
 * Exercises app utilities under Robolectric, using the application from RuntimeEnvironment. getH5
 * is called for two ids, and its H5Getter callbacks are collected into a map. forceLogout is
 * checked through the stored id and the next started activity. Toolbar is built from a hand-made
 * attribute set, and two adapters are made to create their row views.
 */
package com.galritix.fishing

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.mine.adapter.BrandAdapter
import com.galritix.fishing.structure.biz.trip.adapter.TripAdapter
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.H5Getter
import com.galritix.fishing.util.forceLogout
import com.galritix.fishing.util.getH5
import com.galritix.fishing.util.getId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class UtilTest : AppTest() {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current application instead of keeping
     * one from when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun getH5HandsTheLinkWithThatIdOrNull() {
        val links = HashMap<Int, Link?>()
        // Each callback stores its result under its own id, so the two requests may answer in
        // either order.
        for (id in listOf(31, 99)) getH5(id, app, 4, object : H5Getter {
            override fun get(link: Link?) { links[id] = link }
        })
        // A null link still adds an entry, so the size reaches 2 only once both callbacks have
        // run, including the one for the unknown id 99.
        waitFor { links.size == 2 }
        assertEquals("钓点发布说明", links[31]!!.title)
        assertTrue(links[31]!!.url!!.endsWith("h5_31.html"))
        assertNull(links[99])
    }

    @Test
    fun forceLogoutForgetsTheUserAndStartsOver() {
        forceLogout(app)
        assertEquals(-1, getId(app))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // Only the FLAG_ACTIVITY_CLEAR_TASK bit is tested, so other flags set on the intent do not
        // break the check.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun toolbarTakesItsAttributes() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.toolbarTitle, "银行卡")
                .addAttribute(R.attr.actionTitle, "添加").addAttribute(R.attr.showBack, "false").build()
        val toolbar = Toolbar(app, attrs)
        assertEquals("银行卡", toolbar.getTitleTextView()!!.text.toString())
        assertEquals("添加", toolbar.getActionTextViewReal()!!.text.toString())
        assertEquals(View.VISIBLE, toolbar.getActionTextView()!!.visibility)
        // With showBack set to "false", the back button is expected to be INVISIBLE, which keeps
        // its space, rather than GONE.
        assertEquals(View.INVISIBLE, toolbar.getActionBackButton()!!.visibility)
    }

    @Test
    fun rowsOfTheAdaptersNoScreenShowYetInflate() {
        // the screens use the other layouts; these two adapters have no screen in this app yet
        val parent = FrameLayout(app)
        // Rows are created for both view types 0 and 1, so the layout behind each of these two
        // types is inflated.
        BrandAdapter(app, emptyList()).run { onCreateViewHolder(parent, 0); onCreateViewHolder(parent, 1) }
        TripAdapter(app, emptyList()).onCreateViewHolder(parent, 0)
    }
}
