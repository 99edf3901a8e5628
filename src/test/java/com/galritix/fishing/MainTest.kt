/*
 * Robolectric tests of the main screen and the screens it opens: the spot tabs, city choice, trip
 * list, publish menu and my-page rows. Tests build MainActivity or another activity and reach the
 * spot lists through the fragment tree (tabs) or switch bottom tabs by tag (tab). They use waitFor
 * until the server's replies fill the lists. names() gives each list a fixed tall size so every
 * row has a view holder before it is read. Started screens are mostly checked through the intents
 * Robolectric records; a screen is run only where its result or its view is checked.
 */
package com.galritix.fishing

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.OperationsActivity
import com.baidu.location.BDLocation
import com.galritix.fishing.structure.bean.resp.TravelsResp
import com.galritix.fishing.structure.biz.fishPoint.FishPointActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointFragment
import com.galritix.fishing.structure.biz.fishPoint.FishPointPostActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointsActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointsFragment
import com.galritix.fishing.structure.biz.message.MessagesActivity
import com.galritix.fishing.structure.biz.mine.follow.FollowsActivity
import com.galritix.fishing.structure.biz.mine.info.InfoActivity
import com.galritix.fishing.structure.biz.mine.setting.SettingsActivity
import com.galritix.fishing.structure.biz.mine.wallet.WalletActivity
import com.galritix.fishing.structure.biz.trip.TravelActivity
import com.galritix.fishing.structure.biz.trip.TravelPostActivity
import com.galritix.fishing.structure.common.CityChooseActivity
import com.galritix.fishing.structure.common.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class MainTest : AppTest() {

    /**
     * The spot page holds one child list fragment per kind; sorting by the type argument gives the
     * fixed order that tests destructure as free, paid and nearest.
     */
    private fun tabs(activity: MainActivity): List<RecyclerView> {
        val main = activity.supportFragmentManager.fragments.filterIsInstance<FishPointFragment>().first()
        return main.childFragmentManager.fragments.filterIsInstance<FishPointsFragment>()
                .sortedBy { it.arguments!!.getInt("type") }
                .map { it.view!!.findViewById<RecyclerView>(R.id.list_view) }
    }

    /** The spot names a tab shows (its rows without the load-more footer), laid out tall enough for all. */
    private fun names(list: RecyclerView): List<String> {
        // An exact 20000 px height lays out every row of the seed data; the last adapter item, the
        // footer, is left out, and only the name before the two spaces is kept.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 20000)
        return (0 until list.adapter.itemCount - 1).map {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.content)?.text.toString().substringBefore("  ")
        }
    }

    /**
     * The current city is shown as the toolbar's back text.
     */
    private fun cityShown(activity: Activity) =
            activity.findViewById<Toolbar>(R.id.toolbar).backActionTextView!!.text.toString()

    /** The start: the city from the location in the toolbar, and each tab lists that city's spots of its kind. */
    @Test
    fun startShowsTheLocatedCitysSpotsByKind() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (free, paid, nearest) = tabs(activity)
        // More than one item in each means rows beyond the footer have arrived in all three tabs.
        waitFor { free.adapter.itemCount > 1 && paid.adapter.itemCount > 1 && nearest.adapter.itemCount > 1 }
        assertEquals("南京市", cityShown(activity))
        // The located city also goes into the shared latestLocation, which other screens read.
        assertEquals("南京市", MainActivity.latestLocation!!.city)
        // free and paid: newest first; a rejected spot (月牙湖) is not listed
        assertEquals(listOf("秦淮新河口", "八卦洲外江", "老山水库", "长江大桥下", "玄武湖东岸"), names(free))
        assertEquals(listOf("天生桥", "金牛湖西岸", "方山垂钓园"), names(paid))
        // nearest: every kind, by distance from the location
        assertEquals(listOf("玄武湖东岸", "长江大桥下", "秦淮新河口", "八卦洲外江", "老山水库", "方山垂钓园", "金牛湖西岸", "天生桥"), names(nearest))
        // a paid spot keeps its contact from all but its owner
        val paidRows = (0..2).map { paid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.content).text.toString() }
        // Row 0 is another user's spot and hides its number; row 1 is the signed-in user's own and
        // shows it.
        assertFalse(paidRows[0].contains("13800000002"))
        assertTrue(paidRows[1].contains("13800000001"))

        paid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FishPointActivity::class.java.name, started.component.className)
        // The check defaults to true, so a missing isMine extra fails rather than passing.
        assertEquals(false, started.getBooleanExtra("isMine", true))
    }

    /** A city chosen in CityChooseActivity, before the located city's lists come, goes into the toolbar and the tabs show its spots only. */
    @Test
    fun choosingACityRefreshesTheTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (free, paid, nearest) = tabs(activity)
        // Tapping the city text starts CityChooseActivity for result; the result is fed back
        // before any wait, while the located city's requests are still pending.
        activity.findViewById<Toolbar>(R.id.toolbar).backActionTextView!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CityChooseActivity::class.java.name, chooser.intent.component.className)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                Intent().putExtra("province", "江苏省").putExtra("city", "苏州市"))
        // All three tabs must show spots of the chosen city before the checks.
        waitFor { names(free).firstOrNull() == "金鸡湖东岸" && names(paid).isNotEmpty() && names(nearest).isNotEmpty() }
        // the located city's replies, had they not been cancelled, would have come by now
        Thread.sleep(300)
        // Idling after the sleep runs any reply that arrived meanwhile, so a late located-city
        // reply would change what the checks below see.
        ShadowLooper.idleMainLooper()
        assertEquals("苏州市", cityShown(activity))
        assertEquals(listOf("金鸡湖东岸", "东山太湖湾"), names(free))
        assertEquals(listOf("同里湖农庄", "阳澄湖渔港"), names(paid))
        assertEquals(listOf("东山太湖湾", "金鸡湖东岸", "阳澄湖渔港", "同里湖农庄"), names(nearest))
    }

    /** Provinces (the located city first), then the tapped province's cities; back returns to the provinces. */
    @Test
    fun cityChooserGoesFromProvincesToCities() {
        // withLocal true puts the located city first, ahead of the provinces.
        val controller = Robolectric.buildActivity(CityChooseActivity::class.java, Intent().putExtra("withLocal", true)).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        fun rows() = (0 until list.adapter.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.show)?.text?.toString() }
        waitFor { list.adapter.itemCount > 1 }
        assertEquals(listOf("南京市 (当前定位)", "江苏省", "浙江省", "上海市", "安徽省"), rows())

        // Position 2 is the second province, after the located entry; its cities replace the list.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { rows().firstOrNull() == "杭州市" }
        assertEquals(listOf("杭州市", "宁波市", "湖州市", "嘉兴市"), rows())
        // Back while cities show returns to the provinces without closing the screen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        waitFor { rows().firstOrNull() == "南京市 (当前定位)" }

        // back before a province's cities come: they stay out of the provinces
        val spinner = activity.findViewById<SwipeRefreshLayout>(R.id.refresh)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        activity.onBackPressed()
        // The spinner is forced on so the wait ends only once the late cities reply has been
        // handled; that reply must not bring its cities into the province list.
        spinner.isRefreshing = true // until the reply's handler stops it
        waitFor { !spinner.isRefreshing }
        assertEquals(5, list.adapter.itemCount)
        assertEquals(listOf("南京市 (当前定位)", "江苏省", "浙江省", "上海市", "安徽省"), rows())

        // Position 1 is the first province; then its second city is picked, and the result carries
        // both city and province.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { rows().firstOrNull() == "南京市" }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals("苏州市", result.getStringExtra("city"))
        assertEquals("江苏省", result.getStringExtra("province"))

        // the located entry answers at once
        val again = Robolectric.buildActivity(CityChooseActivity::class.java, Intent().putExtra("withLocal", true)).setup().get()
        again.findViewById<RecyclerView>(R.id.list_view).let { l ->
            waitFor { l.findViewHolderForAdapterPosition(0) != null }
            l.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        assertEquals("南京市", shadowOf(again).resultIntent.getStringExtra("city"))
        assertEquals("local", shadowOf(again).resultIntent.getStringExtra("province"))
    }

    /** The publish menu opens the spot post or the trip post with its location. */
    @Test
    fun operationsOpensThePostScreens() {
        // Each pass builds a new menu, because the menu finishes after one tap; both post screens
        // receive DEFAULT_LOCATION.
        val location = com.galritix.fishing.util.Location.DEFAULT_LOCATION
        for ((id, screen) in listOf(R.id.button_fish_point to FishPointPostActivity::class.java, R.id.button_travel to TravelPostActivity::class.java)) {
            val activity = Robolectric.buildActivity(OperationsActivity::class.java, Intent().putExtra("location", location)).setup().get()
            activity.findViewById<TextView>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component.className)
            assertEquals("南京市", started.getParcelableExtra<com.baidu.location.BDLocation>("location").city)
            assertTrue(activity.isFinishing)
        }
    }

    /**
     * Clicks a bottom tab, waits until the fragment with that tag is shown, and returns its view.
     */
    private fun tab(activity: MainActivity, tab: Int, tag: String): View {
        activity.findViewById<View>(tab).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.view!!
    }

    /** 行程 lists the open trips, newest first, for the user; a trip opens TravelActivity, which shows it. */
    @Test
    fun barOpensTheTripsAndATripItsDetail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // names() also serves here: a trip row has a content view and the list ends in a footer,
        // hence more than 3 items for 3 trips.
        val list = tab(activity, R.id.tab_travel, "travel").findViewById<RecyclerView>(R.id.list_view)
        waitFor { list.adapter.itemCount > 3 }
        assertFalse(activity.supportFragmentManager.findFragmentByTag("fishPoint")!!.isVisible)
        assertEquals(listOf("固城湖钓场一日游，两个座位，走高速。", "金牛湖农家乐钓场，中午在农家吃饭，不走高速。", "周六早上出发去石臼湖野钓鲫鱼，车上4个座位，钓具可以放后备箱。"), names(list))
        // the distance from the location to the meeting point; one can't join one's own trip (the second, 张三's)
        assertEquals("12.6km", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.distance).text.toString())
        // Row 0 is another user's trip and offers join; row 1 is the user's own and hides it.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.join).visibility)
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.join).visibility)

        // Opening a trip passes it whole as the trip extra; TravelActivity, built from that
        // intent, shows the seats left.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TravelActivity::class.java.name, started.component.className)
        assertEquals(3, started.getParcelableExtra<TravelsResp.Travel>("trip").ids)
        val travel = Robolectric.buildActivity(TravelActivity::class.java, started).setup().get()
        assertEquals("余2座", travel.findViewById<TextView>(R.id.rest).text.toString())
    }

    /** 发布 opens the publish menu with the location. */
    @Test
    fun publishOpensOperationsWithTheLocation() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The publish tab passes this location on, so the tap waits until it is set.
        waitFor { MainActivity.latestLocation != null }
        activity.findViewById<View>(R.id.tab_publish).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OperationsActivity::class.java.name, started.component.className)
        assertEquals("南京市", started.getParcelableExtra<BDLocation>("location").city)
    }

    /** 我的: each row starts its screen. */
    @Test
    fun eachMineRowStartsItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mine = tab(activity, R.id.tab_mine, "mine")
        // Messages and notices open the same screen, told apart by type 1 and 2; my spots also
        // receives the location.
        for ((id, screen) in listOf(R.id.info to InfoActivity::class.java, R.id.my_points to FishPointsActivity::class.java,
                R.id.follows to FollowsActivity::class.java, R.id.messages to MessagesActivity::class.java,
                R.id.notices to MessagesActivity::class.java, R.id.wallet to WalletActivity::class.java,
                R.id.settings to SettingsActivity::class.java)) {
            // Each click queues one intent, taken right away so every row's intent is checked in
            // turn.
            mine.findViewById<View>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component.className)
            when (id) {
                R.id.messages -> assertEquals(1, started.getIntExtra("type", 0))
                R.id.notices -> assertEquals(2, started.getIntExtra("type", 0))
                R.id.my_points -> assertEquals("南京市", started.getParcelableExtra<BDLocation>("location").city)
            }
        }
    }
}
