/*
 * Exercises viewing, joining and posting trips against the API server's store. TravelActivity
 * shows a trip, and ApplyJoinActivity joins it with a seat count and equipment picked in
 * EquipmentsActivity. PriceInfoActivity shows the cost split, and TravelPostActivity posts a trip
 * through a form, photos, a distance page in a WebView and a cost step. Trips are read from the
 * store and parsed with the app's own gson, so screens get the same object a server reply would
 * give. Screens launched for a result are captured, built by hand and answered with receiveResult,
 * and timed steps advance the main looper's clock with idle.
 */
package com.galritix.fishing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import apistub.ApiServer
import apistub.int
import apistub.str
import com.baidu.mapapi.model.LatLng
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.CostCalcResp
import com.galritix.fishing.structure.bean.resp.EquipsResp
import com.galritix.fishing.structure.bean.resp.TravelsResp
import com.galritix.fishing.structure.biz.mine.auth.AuthActivity
import com.galritix.fishing.structure.biz.mine.auth.AuthSubmitActivity
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.biz.mine.setting.PhoneModifyActivity
import com.galritix.fishing.structure.biz.trip.ApplyJoinActivity
import com.galritix.fishing.structure.biz.trip.BackTimeHandler
import com.galritix.fishing.structure.biz.trip.EquipmentsActivity
import com.galritix.fishing.structure.biz.trip.LaunchTimeHandler
import com.galritix.fishing.structure.biz.trip.PriceInfoActivity
import com.galritix.fishing.structure.biz.trip.TravelActivity
import com.galritix.fishing.structure.biz.trip.TravelPostActivity
import com.galritix.fishing.structure.biz.trip.TravelPostActivityLaunchTimeListener
import com.galritix.fishing.structure.biz.trip.TravelPostActivityBackTimeListener
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.net.CallServer
import com.yanzhenjie.album.Album
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class TripsTest : AppTest() {

    /**
     * setup creates, starts and resumes the activity and returns the instance.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(type, intent).setup().get()
    /**
     * Parsing with CallServer.gson keeps field mapping the same as for server replies; first
     * throws when no trip has the id.
     */
    private fun trip(id: Int): TravelsResp.Travel =
            CallServer.gson.fromJson(ApiServer.store.table("trips").first { it.int("ids") == id }, TravelsResp.Travel::class.java)
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes the next started intent off the shadow's queue, so each call returns a new one.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    private fun row(list: RecyclerView, i: Int): View {
        // Waits for the adapter to bind the row, because a holder exists only once the row is laid
        // out.
        waitFor { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Advances the main looper's clock by the given seconds and runs the delayed tasks that fall
     * due, such as the distance timeout in postSteps.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Trip 3 of 李四: details, the images open the gallery, the publisher his page, the price the details, H5 33 the rules. */
    @Test
    fun tripDetail() {
        val travel = start(TravelActivity::class.java, Intent().putExtra("trip", trip(3)))
        // Trip 3 is read from the store as seeded and shown without changes.
        assertEquals("余2座", travel.text(R.id.rest))
        assertEquals("出发时间:2030-06-01 06:00", travel.text(R.id.begin))
        assertEquals("是否高速: 是", travel.text(R.id.high_way))
        assertEquals("南京市栖霞区仙林大学城地铁站 ", travel.text(R.id.gather))

        // Row 1 of the images is tapped, so the gallery must open at position 1.
        row(travel.findViewById(R.id.images), 1).performClick()
        travel.started().let { assertEquals(GalleryActivity::class.java.name, it.component.className); assertEquals(1, it.getIntExtra("position", 0)) }
        travel.click(R.id.cover)
        travel.started().let { assertEquals(UserHomeActivity::class.java.name, it.component.className); assertEquals(2, it.getIntExtra("userId", 0)) }
        travel.click(R.id.price)
        travel.started().let {
            assertEquals(PriceInfoActivity::class.java.name, it.component.className)
            // The price click passes the trip's cost object, whose chengkezhichufeiyong is 64.61
            // for trip 3.
            assertEquals("64.61", it.getParcelableExtra<CostCalcResp.Cost>("cost").chengkezhichufeiyong)
        }
        // The click is repeated until an activity start is recorded, because the hint may not
        // start LinkActivity on the first clicks.
        waitFor { travel.click(R.id.hint); shadowOf(travel).peekNextStartedActivity() != null }
        travel.started().let {
            assertEquals(LinkActivity::class.java.name, it.component.className)
            assertTrue(it.getParcelableExtra<Link>("link").url!!.endsWith("h5_33.html"))
        }

        // The rules box must be ticked before joining; joinRules checks the refusal without it.
        travel.click(R.id.checkbox)
        travel.click(R.id.button_join)
        val join = shadowOf(travel).nextStartedActivityForResult
        assertEquals(ApplyJoinActivity::class.java.name, join.intent.component.className)
        // An OK result that carries the trip makes TravelActivity finish and return that trip as
        // its own result.
        shadowOf(travel).receiveResult(join.intent, Activity.RESULT_OK, Intent().putExtra("trip", trip(3)))
        assertTrue(travel.isFinishing)
        assertEquals(3, shadowOf(travel).resultIntent.getParcelableExtra<TravelsResp.Travel>("trip").ids)
    }

    /** User 1 joins trip 3 with 2 seats and one 鱼竿 chosen in EquipmentsActivity: the server's seats drop by 2. */
    @Test
    fun joinWithTwoSeatsAndOneEquipment() {
        val apply = start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(3)))
        waitFor { apply.findViewById<View>(R.id.button_join).visibility == View.VISIBLE }
        // The equipment row may not react until the join screen's data has loaded, so the click is
        // repeated until a start is recorded.
        waitFor { apply.click(R.id.equip_parent); shadowOf(apply).peekNextStartedActivity() != null }
        val pick = shadowOf(apply).nextStartedActivityForResult
        val equipments = start(EquipmentsActivity::class.java, pick.intent)
        // One unit of the first listed equipment is added, which the order later stores as 鱼竿x1.
        row(equipments.findViewById(R.id.list_view), 0).findViewById<View>(R.id.add).performClick()
        // The toolbar action sets the picker's result, which is then passed back to
        // ApplyJoinActivity by hand.
        equipments.findViewById<Toolbar>(R.id.toolbar).getActionTextView()!!.performClick()
        shadowOf(apply).receiveResult(pick.intent, shadowOf(equipments).resultCode, shadowOf(equipments).resultIntent)
        assertEquals("1", (row(apply.findViewById(R.id.list_view), 0).findViewById<TextView>(R.id.count)).text.toString())

        // Trip 3 has 2 seats left, so joining with 2 brings its syrs to 0.
        apply.findViewById<EditText>(R.id.input_amount).setText("2")
        apply.click(R.id.button_join)
        waitFor { apply.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(apply).resultCode)
        assertEquals(0, ApiServer.store.table("trips").first { it.int("ids") == 3 }.int("syrs"))
        val order = ApiServer.store.table("orders").last()
        // The newest order row records the user, route 3, 2 seats and the equipment as name x
        // count.
        assertEquals(listOf(1, 3, 2, "鱼竿x1"), listOf(order.int("userid"), order.int("routeid"), order.int("renshu"), order.str("zblist")))
    }

    /** + and − change the quantities (never below 0) and the whole list comes back. */
    @Test
    fun equipmentsResult() {
        // The quantities start at 0 and 1: the minus button on 0 stays at 0, and the plus button
        // on 1 gives 2.
        val equips = arrayListOf(EquipsResp.Equip(1, "鱼竿", 1, 0), EquipsResp.Equip(2, "钓箱", 2, 1))
        val activity = start(EquipmentsActivity::class.java, Intent().putExtra("equips", equips))
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        row(list, 0).findViewById<View>(R.id.sub).performClick()
        row(list, 1).findViewById<View>(R.id.add).performClick()
        activity.findViewById<Toolbar>(R.id.toolbar).getActionTextView()!!.performClick()
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<EquipsResp.Equip>("equips")
        // Both entries come back, including the one left at 0.
        assertEquals(listOf(0, 2), result.map { it.shuliang })
    }

    @Test
    fun priceInfo() {
        // The four cost strings map in order to the total, other, passenger and driver labels
        // checked below, and count fills the people line.
        val activity = start(PriceInfoActivity::class.java, Intent()
                .putExtra("cost", CostCalcResp.Cost("135.66", "58.14", "27.13", "108.53")).putExtra("count", 4))
        assertEquals(listOf("总费用: 135.66元", "其他费用(高速费): 58.14元", "拼车人数: 4人", "乘客支出: 27.13元/人", "车主收益: 108.53元"),
                listOf(R.id.total, R.id.other, R.id.count, R.id.passenger, R.id.driver).map { activity.text(it) })
    }

    /** Fills in the form, waits for the distance page, the high-way cost and the cost, then posts with two photos. */
    @Test
    fun postTripWithTwoPhotos() {
        val post = start(TravelPostActivity::class.java)
        fillIn(post)
        // Storage and camera permissions are granted first, so tapping the photo cell can start
        // the album for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        row(post.findViewById(R.id.photos), 0).performClick()
        val album = shadowOf(post).nextStartedActivityForResult
        val photos = arrayListOf(photo("a"), photo("b"))
        // The album's result is delivered as two temporary JPEG paths under
        // Album.KEY_OUTPUT_IMAGE_PATH_LIST.
        shadowOf(post).receiveResult(album.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(Album.KEY_OUTPUT_IMAGE_PATH_LIST, photos))

        val web = post.findViewById<WebView>(R.id.web_view)
        shadowOf(web).performSuccessfulPageLoadClientCallbacks() // the page loads
        // With the page loaded, next starts the distance step, and the wait below holds until the
        // WebView has loaded a URL.
        post.click(R.id.button_next)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        // Five seconds of looper time let the distance and high-way cost steps finish before the
        // post button shows.
        idle(5)
        waitFor { post.findViewById<View>(R.id.button_post).visibility == View.VISIBLE }
        assertEquals("高速费用: 58.14元", post.text(R.id.high_way_cost))
        assertEquals("乘客支出: 27.13元/人  车主收益: 108.53元", post.text(R.id.cost_share))
        // The seat count is locked during the cost step; postSteps shows that going back unlocks
        // it.
        assertEquals(false, post.findViewById<View>(R.id.input_amount).isEnabled)

        post.click(R.id.button_post)
        waitFor { post.isFinishing }
        val row = ApiServer.store.table("trips").last()
        // The new trip is the store's last row, and ddimgs has one entry for each of the two
        // photos.
        assertEquals(listOf(1, "南京市鼓楼区鼓楼地铁站1号口", "南京市溧水区石臼湖北岸", 4, "27.13", "黑坑", 2),
                listOf(row.int("userid"), row.str("jihedian"), row.str("muidididididian"), row.int("syrs"),
                        row.str("chengkezhichufeiyong"), row.str("cdxx"), row.getAsJsonArray("ddimgs").size()))
        // The second image's imgslar names a file the server stored, which shows the upload
        // reached it.
        assertTrue(ApiServer.store.files.containsKey(row.getAsJsonArray("ddimgs")[1].asJsonObject.str("imgslar")))
    }

    /** A return time not after the departure is refused, and the departure is asked again. */
    @Test
    fun returnTimeBeforeDepartureRefused() {
        val post = start(TravelPostActivity::class.java)
        // The handlers are called directly with time strings, so no picker dialog is involved.
        LaunchTimeHandler(TravelPostActivityLaunchTimeListener(post)).handle("2030-07-01 18:00")
        BackTimeHandler(TravelPostActivityBackTimeListener(post)).handle("2030-07-01 06:00")
        assertEquals("返程时间需晚于出发时间", toast())
        assertEquals("出发时间", post.text(R.id.launch))
        // After the refusal launchTime is cleared and the label goes back to its placeholder text.
        assertEquals(null, post.launchTime)
    }

    /** Joining: ticked rules box, navigation by the installed map app or none, the app's seat checks, phone and auth first. */
    @Test
    fun joinRules() {
        val travel = start(TravelActivity::class.java, Intent().putExtra("trip", trip(3)))
        travel.click(R.id.button_join)
        assertEquals("请阅读并同意取消规则说明", toast())
        // With no map app installed the screen shows a toast and opens the Google Maps market
        // page.
        travel.startNavigation()
        assertEquals("您未安装支持的导航应用", toast())
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"), travel.started().data)
        // Once com.baidu.BaiduMap is installed the Baidu direction URI is used, with the
        // destination taken from trip 3.
        shadowOf(travel.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        travel.startNavigation()
        assertTrue(travel.started().data.toString().startsWith("baidumap://map/direction?destination=latlng:118.92,32.105|name:南京市栖霞区仙林大学城地铁站"))

        val apply = start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(3)))
        // An empty count is refused before any request, and 3 is more than trip 3's 2 free seats.
        apply.findViewById<EditText>(R.id.input_amount).setText("")
        apply.click(R.id.button_join)
        assertEquals("加入人数不合法", toast())
        apply.findViewById<EditText>(R.id.input_amount).setText("3")
        apply.click(R.id.button_join)
        assertEquals("剩余座位不足", toast())

        // User 3 is not authenticated, so the join screen starts AuthActivity as soon as it opens.
        signIn(3) // no real-name auth
        assertEquals(AuthActivity::class.java.name, start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(3))).started().component.className)
        // With auth_sm set to 1 the user goes to AuthSubmitActivity with flag 1 instead.
        ApiServer.store.table("users").first { it.int("userid") == 3 }.addProperty("auth_sm", 1)
        signIn(3)
        start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(3))).started().let {
            assertEquals(AuthSubmitActivity::class.java.name, it.component.className)
            assertEquals(1, it.getIntExtra("flag", 0))
        }
        // An empty telphone sends the user to PhoneModifyActivity before anything else.
        ApiServer.store.table("users").first { it.int("userid") == 3 }.addProperty("telphone", "")
        signIn(3)
        assertEquals(PhoneModifyActivity::class.java.name, start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(3))).started().component.className)
    }

    /** The server's score check refuses a low score (the screen closes, never offering to join), and it refuses a second application; the button comes back. */
    @Test
    fun joinRefusedByServer() {
        // A 2.5 score makes the server refuse at once, so the screen closes without showing the
        // join button.
        ApiServer.store.table("users").first { it.int("userid") == 1 }.addProperty("score", "2.5")
        val apply = start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(3)))
        waitFor { apply.isFinishing }
        assertEquals("您的信用积分不足，暂不能加入行程", toast())
        assertTrue(apply.findViewById<View>(R.id.button_join).visibility != View.VISIBLE)

        ApiServer.store.table("users").first { it.int("userid") == 1 }.addProperty("score", "4.8")
        val again = start(ApplyJoinActivity::class.java, Intent().putExtra("trip", trip(1))) // user 1 has joined trip 1
        again.findViewById<EditText>(R.id.input_amount).setText("1")
        again.click(R.id.button_join)
        waitFor { toast() == "您已加入该行程" }
        // The refused second join leaves trip 1's syrs at 3.
        assertEquals(3, ApiServer.store.table("trips").first { it.int("ids") == 1 }.int("syrs"))
    }

    /** Next checks the form first; a distance page that never loads gives the button back; back leaves the cost step. */
    @Test
    fun postSteps() {
        val post = start(TravelPostActivity::class.java)
        // With an empty form, next stops at the first missing field, the meeting point.
        post.click(R.id.button_next)
        assertEquals("请选择集合地", toast())

        fillIn(post)
        post.click(R.id.button_next)
        // Photos are checked after the form fields.
        assertEquals("请上传集合地、目的地或车辆信息图片", toast())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        row(post.findViewById(R.id.photos), 0).performClick()
        shadowOf(post).receiveResult(shadowOf(post).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(Album.KEY_OUTPUT_IMAGE_PATH_LIST, arrayListOf(photo("c"))))
        post.click(R.id.button_next)
        val web = post.findViewById<WebView>(R.id.web_view)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals("计算中...", post.text(R.id.button_next))
        // The page never loaded, so 15 seconds of looper time bring the timeout toast and restore
        // the next button's label.
        idle(15)
        assertEquals("获取高速费用超时", toast())
        assertEquals("下一步", post.text(R.id.button_next))

        // This time the page load succeeds, so the second next reaches juli_2.html.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        post.click(R.id.button_next)
        waitFor { shadowOf(web).lastLoadedUrl!!.endsWith("juli_2.html") }
        idle(5)
        waitFor { post.findViewById<View>(R.id.button_post).visibility == View.VISIBLE }
        // The first back leaves the cost step and unlocks the seat count; the second asks whether
        // to discard the edit.
        post.findViewById<Toolbar>(R.id.toolbar).getActionBackButton()!!.performClick()
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.button_next).visibility)
        assertEquals(true, post.findViewById<View>(R.id.input_amount).isEnabled)
        post.findViewById<Toolbar>(R.id.toolbar).getActionBackButton()!!.performClick()
        assertEquals("是否确定放弃编辑？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    /** Meeting point and destination as PointLocationActivity returns them, times, 4 seats, high way, 黑坑 and 湖泊. */
    private fun fillIn(post: TravelPostActivity) {
        // Both pickers are started for a result; the search extra and the isTo extra tell the
        // meeting point from the destination.
        post.click(R.id.gather_parent)
        val gather = shadowOf(post).nextStartedActivityForResult
        assertEquals(true, gather.intent.getBooleanExtra("search", false))
        // LatLng takes latitude first, then longitude.
        shadowOf(post).receiveResult(gather.intent, Activity.RESULT_OK, Intent().putExtra("point", LatLng(32.0586, 118.7837))
                .putExtra("address", "南京市鼓楼区鼓楼地铁站1号口").putExtra("city", "南京市"))
        post.click(R.id.aim_parent)
        val aim = shadowOf(post).nextStartedActivityForResult
        assertEquals(true, aim.intent.getBooleanExtra("isTo", false))
        shadowOf(post).receiveResult(aim.intent, Activity.RESULT_OK, Intent().putExtra("point", LatLng(31.4960, 118.9550))
                .putExtra("address", "南京市溧水区石臼湖北岸").putExtra("city", "南京市"))
        LaunchTimeHandler(TravelPostActivityLaunchTimeListener(post)).handle("2030-07-01 06:00")
        BackTimeHandler(TravelPostActivityBackTimeListener(post)).handle("2030-07-01 18:00")
        post.findViewById<EditText>(R.id.input_amount).setText("4")
        post.click(R.id.yes)
        // The property click is repeated until its dialog shows; item 1 becomes 黑坑, as the
        // assertion below checks.
        waitFor { post.click(R.id.property_parent); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Resetting clears the recorded alert, so the next latest alert is the water dialog and
        // not the property one.
        ShadowAlertDialog.reset()
        waitFor { post.click(R.id.water_parent); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(listOf("黑坑", "湖泊"), listOf(post.text(R.id.show_property), post.text(R.id.show_water)))
    }

    /**
     * Writes a 40×30 JPEG to a temporary file and returns its path, so the album result points at
     * a real image.
     */
    private fun photo(name: String): String = File.createTempFile("trip_$name", ".jpg").apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.absolutePath
}
