/*
 * Robolectric tests of the fish-spot screens: my-spots list, posting, detail, paying, gallery,
 * help and the map point picker, all run against the local API server that AppTest resets before
 * each test. Each test starts a screen with start(), drives its views by id, and uses waitFor
 * until server replies reach the main looper. It then checks either the views or the server's own
 * tables through spots(). Dialogs are answered with confirm() and pick(), which act on the latest
 * dialog, so each must come right after the click that opens it. Screens that open others are
 * checked through the intents Robolectric records.
 */
package com.galritix.fishing

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.ExifInterface
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import apistub.ApiServer
import apistub.fishPointReply
import apistub.int
import apistub.str
import com.baidu.mapapi.model.LatLng
import com.galritix.fishing.structure.bean.resp.FishPointsResp
import com.galritix.fishing.structure.biz.fishPoint.FishPointActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointPostActivity
import com.galritix.fishing.structure.biz.fishPoint.FishPointsActivity
import com.galritix.fishing.structure.biz.fishPoint.HelpActivity
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.PayActivity
import com.galritix.fishing.structure.common.PointLocationActivity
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
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

class FishPointsTest : AppTest() {

    /**
     * setup() runs create, start and resume, so the views exist and the first requests are sent;
     * their replies still need waitFor.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(type, intent).setup().get()
    /**
     * Only the latest toast is kept, so each check reads it right after the step that shows it.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Both act on the most recent dialog; pick(i) taps the list item at zero-based index i.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    private fun pick(i: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)
    /**
     * The server's live fishpoints table: rows removed here are gone for every later request in
     * the same test.
     */
    private fun spots() = ApiServer.store.table("fishpoints")
    /**
     * Builds the bean a screen receives by passing a store row through the server's reply shape
     * and CallServer.gson; throws NoSuchElementException if no row has that ids.
     */
    private fun spot(id: Int): FishPointsResp.FishPoint =
            CallServer.gson.fromJson(fishPointReply(spots().first { it.int("ids") == id }, null, null, 1), FishPointsResp.FishPoint::class.java)

    /**
     * With the height unspecified the list lays out every item, so each position gets a holder;
     * positions still without one are dropped, so the result may be shorter than itemCount.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.adapter.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Rows without a view of that id add nothing, so a footer row is skipped.
     */
    private fun texts(list: RecyclerView, id: Int) = rows(list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /** A small JPEG; with [gps] (latitude, longitude) written into its EXIF as a camera would. */
    private fun photo(dir: File, name: String, gps: Pair<Double, Double>? = null): String {
        val file = File(dir, "$name.jpg")
        // A blank 64 by 48 RGB image saved as JPEG is enough for the app to decode and compress.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // dms writes degrees, minutes and thousandths of seconds as EXIF rationals, truncating
        // each part: 32.0720 gives 32/1, 4/1 and about 19200/1000 (4.32 minutes, 19.2 seconds,
        // less float error). The refs are fixed to N and E, so the values are always read as north
        // and east.
        gps?.let { (lat, lng) ->
            fun dms(v: Double) = "${v.toInt()}/1,${((v % 1) * 60).toInt()}/1,${(((v % 1) * 60 % 1) * 60 * 1000).toInt()}/1000"
            // saveAttributes rewrites the file in place, so the returned path already carries the
            // tags.
            ExifInterface(file.path).apply {
                setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat))
                setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
                setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lng))
                setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E")
                saveAttributes()
            }
        }
        return file.path
    }

    /** My spots come in pages of 10, newest first; a delete confirmed goes to the server. */
    @Test
    fun mySpotsPageAndDelete() {
        val activity = start(FishPointsActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        // At least 10 items means the first page of 10 has arrived; the first six statuses mix
        // approved, rejected and pending spots.
        waitFor { list.adapter.itemCount >= 10 }
        assertEquals("滴水湖南岸", texts(list, R.id.content).first().substringBefore("  "))
        assertEquals(listOf("已通过", "已通过", "已通过", "已通过", "未通过", "审核中"), texts(list, R.id.status).take(6))
        // dragged to its end, the list asks for the next page
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        // A fixed 1000 px height makes the list shorter than its rows so it can scroll.
        list.layout(0, 0, 1080, 1000)
        val t = SystemClock.uptimeMillis()
        // Down at y 900, then moves to 0 and -9000, 10 ms apart at x 500, drag the content far
        // upward past its end.
        listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_MOVE to -9000f, MotionEvent.ACTION_UP to -9000f)
                .forEachIndexed { i, (action, y) -> list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 500f, y, 0)) }
        // 11 texts: the 10 of page one plus the single spot on page two.
        waitFor { texts(list, R.id.content).size == 11 }
        assertEquals("玄武湖东岸", texts(list, R.id.content).last().substringBefore("  "))

        // Row 0 is the newest spot, ids 11; only the confirmed dialog sends the delete, and the
        // store losing the row shows that it reached the server.
        rows(list)[0].findViewById<View>(R.id.action_delete).performClick()
        confirm()
        waitFor { spots().none { it.int("ids") == 11 } }
        assertEquals("淀山湖大桥", texts(list, R.id.content).first().substringBefore("  "))
    }

    /** A delete the server refuses puts the row back where it was, with the server's message. */
    @Test
    fun refusedDeleteRestoresTheRow() {
        val activity = start(FishPointsActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        waitFor { list.adapter.itemCount >= 10 }
        val before = texts(list, R.id.content)
        // With ids 10, the second row, removed from the store, the server refuses its delete; its
        // message comes as a toast and the list must match the snapshot taken before.
        spots().removeIf { it.int("ids") == 10 } // gone meanwhile (deleted elsewhere)
        rows(list)[1].findViewById<View>(R.id.action_delete).performClick()
        confirm()
        waitFor { toast() == "钓点不存在" }
        assertEquals(before, texts(list, R.id.content))
    }

    /** No spots, the empty picture. */
    @Test
    fun noSpotsShowsTheEmptyPicture() {
        // All of user 1's spots are removed before the screen starts, so its first request returns
        // none.
        spots().removeIf { it.int("userid") == 1 }
        val activity = start(FishPointsActivity::class.java)
        waitFor { activity.findViewById<View>(R.id.empty_parent).visibility == View.VISIBLE }
    }

    /** The checks of a post, in order. */
    @Test
    fun postChecksComeInOrder() {
        val activity = start(FishPointPostActivity::class.java)
        // Each click reports only the first check that fails, so fields are filled one at a time
        // in the order they are checked.
        activity.click(R.id.button_post)
        assertEquals("请输入钓点名称", toast())
        activity.findViewById<EditText>(R.id.input_name).setText("江心洲")
        // Turning on paid sharing is what makes a price required.
        activity.click(R.id.pay_parent)
        activity.click(R.id.button_post)
        assertEquals("请输入价格", toast())
        activity.click(R.id.input_price)
        // The price field opens a list dialog whose second item is 2.
        pick(1)
        assertEquals("2", activity.text(R.id.input_price))
        activity.click(R.id.button_post)
        assertEquals("请选择垂钓性质", toast())
        // Property and water options come from the server, so their dialogs are opened only after
        // both lists have arrived.
        waitFor { activity.properties.isNotEmpty() && activity.waters.isNotEmpty() }
        activity.click(R.id.property_parent)
        pick(0)
        assertEquals("野钓", activity.text(R.id.show_property))
        activity.click(R.id.button_post)
        assertEquals("请选择水域选项", toast())
        activity.click(R.id.water_parent)
        pick(1)
        assertEquals("湖泊", activity.text(R.id.show_water))
        activity.click(R.id.button_post)
        assertEquals("请至少上传3张钓点照片", toast())
    }

    /** Three photos, the geotagged one's location sets the city, and the post goes out to my spots. */
    @Test
    fun postWithAGeotaggedPhotoGoesOut() {
        // The photo picker path needs storage and camera granted before the first cell is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val dir = Files.createTempDirectory("photos").toFile()
        // Only the first photo carries GPS, at 32.0720 north, 118.7920 east.
        val paths = arrayListOf(photo(dir, "a", 32.0720 to 118.7920), photo(dir, "b"), photo(dir, "c"))
        val activity = start(FishPointPostActivity::class.java)
        val photos = activity.findViewById<RecyclerView>(R.id.photos)

        // The first cell of the photo grid starts the album for result with request 201; the
        // result is then fed back as the album would, with the three paths under its output key.
        rows(photos)[0].performClick()
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(201, album.requestCode)
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(Album.KEY_OUTPUT_IMAGE_PATH_LIST, paths))
        assertEquals("请选取钓点定位照片(点击照片左上角定位图标)", activity.text(R.id.show_hint))
        // The location icon shows only on a photo whose EXIF has GPS.
        val located = rows(photos).take(3).map { it.findViewById<View>(R.id.location).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), located)

        activity.findViewById<EditText>(R.id.input_name).setText("玄武湖北岸")
        activity.findViewById<EditText>(R.id.input_description).setText("早上鲫鱼口好")
        waitFor { activity.properties.isNotEmpty() && activity.waters.isNotEmpty() }
        activity.click(R.id.property_parent)
        pick(0)
        activity.click(R.id.water_parent)
        pick(1)
        activity.click(R.id.button_post)
        // With every field filled but no location photo chosen, the same hint comes as a toast.
        assertEquals("请选取钓点定位照片(点击照片左上角定位图标)", toast())

        // Tapping the icon takes that photo's coordinates: the map shows at once, and the city
        // arrives later from an asynchronous lookup.
        rows(photos)[0].findViewById<View>(R.id.location).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.map_parent).visibility)
        waitFor { activity.city != null }
        assertEquals("江苏省南京市", activity.city)
        // a photo gone before the post can't be compressed: the button comes back for another try
        val away = File(paths[2] + ".away")
        // The third file is missing only for this attempt and is renamed back before the second
        // post.
        File(paths[2]).renameTo(away)
        activity.click(R.id.button_post)
        // After the failure the button's text returns to the post label and it stays clickable.
        waitFor { activity.text(R.id.button_post) == "确认发布" }
        assertTrue(activity.findViewById<View>(R.id.button_post).isClickable)
        away.renameTo(File(paths[2]))
        activity.click(R.id.button_post)
        waitFor { spots().any { it.str("ddname") == "玄武湖北岸" } }
        val posted = spots().first { it.str("ddname") == "玄武湖北岸" }
        // The saved address is the city from the photo plus its district.
        assertEquals("江苏省南京市玄武区", posted.str("addressszdz"))
        // A new spot is saved pending review, with the chosen property and water.
        assertEquals(listOf("野钓", "湖泊", "审核中"), listOf(posted.str("cdxz"), posted.str("syxzstr"), posted.str("statestr")))
        assertEquals(6, ApiServer.store.files.size)
        // the store changes before the reply reaches the screen; the album's intent is still queued first
        waitFor { activity.isFinishing }
        // generateSequence drains the started intents until one names a component; that first one
        // must be the my-spots screen.
        val mine = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component != null }
        assertEquals(FishPointsActivity::class.java.name, mine.component.className)
        // Started with that same intent, its list must show the new spot on top, newest first.
        val list = start(FishPointsActivity::class.java, mine).findViewById<RecyclerView>(R.id.list_view)
        waitFor { texts(list, R.id.content).firstOrNull()?.startsWith("玄武湖北岸") == true }
    }

    /** The detail shows the spot and its comments; a comment added shows after the list is asked again. */
    @Test
    fun detailShowsCommentsAndAddsOne() {
        // spot(1) is passed as the point extra as a list would pass it, and isMine true marks it
        // as the user's own.
        val activity = start(FishPointActivity::class.java, Intent().putExtra("point", spot(1)).putExtra("isMine", true))
        val comments = activity.findViewById<RecyclerView>(R.id.comments_view)
        assertEquals("玄武湖东岸", activity.text(R.id.point_name))
        // Spot 1 has three comments in the seed, shown newest first.
        waitFor { comments.adapter.itemCount == 3 }
        assertEquals(listOf("东门外有停车场，步行五分钟。", "东门停车方便吗？", "上周去过，鲫鱼确实多，早上六点前口最好。"), texts(comments, R.id.tv_content))
        assertEquals("王五", texts(comments, R.id.tv_name)[1])
        assertEquals("13800000001", activity.text(R.id.contact))

        activity.findViewById<EditText>(R.id.input_comment).setText("周末去试试")
        activity.click(R.id.button_comment)
        // The count reaches 4 only after the comments are fetched again; the new one is on top,
        // under the signed-in user's name.
        waitFor { comments.adapter.itemCount == 4 }
        assertEquals("周末去试试", texts(comments, R.id.tv_content).first())
        assertEquals("张三", texts(comments, R.id.tv_name).first())
        // The input is empty after sending, so a second click is refused with a prompt.
        activity.click(R.id.button_comment)
        assertEquals("请输入评论内容", toast())
    }

    /** A paid spot not bought shows its price and no contact or map; bought through PayActivity, the contact and point show. */
    @Test
    fun paidSpotShowsContactOnceBought() {
        // Spot 13's contact becomes visible once its detail loads, unlike spot 16 below.
        val bought = start(FishPointActivity::class.java, Intent().putExtra("point", spot(13)))
        waitFor { bought.findViewById<View>(R.id.contact_parent).visibility == View.VISIBLE }
        assertEquals("13800000002", bought.text(R.id.contact))

        val activity = start(FishPointActivity::class.java, Intent().putExtra("point", spot(16)))
        // Before buying only the district-level address shows; the full address comes once bought.
        waitFor { activity.text(R.id.address) == "江苏省苏州市吴江区" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pay_parent).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.contact_parent).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.map_parent).visibility)
        assertEquals("¥35.00", activity.text(R.id.price))
        // Buy starts PayActivity for result, with type 1 and the spot's id under tripId.
        activity.click(R.id.button_buy)
        val payIntent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PayActivity::class.java.name, payIntent.intent.component.className)
        assertEquals(listOf(1, 16), listOf(payIntent.intent.getIntExtra("type", -1), payIntent.intent.getIntExtra("tripId", -1)))

        // PayActivity runs on its own with that intent; paying from the balance needs a
        // confirmation, and it finishes once the server accepts.
        val pay = start(PayActivity::class.java, payIntent.intent)
        pay.click(R.id.pay_balance)
        pay.click(R.id.button_pay)
        confirm()
        waitFor { pay.isFinishing }
        // The result comes back cancelled with no data, yet the detail still reloads and shows the
        // bought fields, so its refresh does not depend on the result code.
        shadowOf(activity).receiveResult(payIntent.intent, Activity.RESULT_CANCELED, null)
        waitFor { activity.findViewById<View>(R.id.contact_parent).visibility == View.VISIBLE }
        assertEquals("13800000003", activity.text(R.id.contact))
        assertEquals("江苏省苏州市吴江区同里湖西岸农庄", activity.text(R.id.address))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pay_parent).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.map_parent).visibility)
        activity.click(R.id.map_dummy)
        // Other intents in the queue are skipped until the one for PointLocationActivity, whose
        // point extra carries the spot's coordinates.
        val shown = generateSequence { shadowOf(activity).nextStartedActivity }
                .first { it.component?.className == PointLocationActivity::class.java.name }.getParcelableExtra<LatLng>("point")!!
        assertEquals(listOf(31.1602, 120.7031), listOf(shown.latitude, shown.longitude))
    }

    /** HelpActivity explains paid sharing and returns the choice. */
    @Test
    fun helpReturnsPay() {
        // Starts with pay false; the check box flips it, and confirm returns it with RESULT_OK and
        // finishes.
        val activity = start(HelpActivity::class.java, Intent().putExtra("pay", false))
        activity.click(R.id.check_box)
        activity.click(R.id.button_confirm)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("pay", false))
        assertTrue(activity.isFinishing)
    }

    /** The gallery opens at the given image and counts "n/m" as the pages turn. */
    @Test
    fun galleryCountsPages() {
        // Spot 1 has three images; position 1 shows as 2/3 because the indicator counts from one.
        val images = ArrayList(spot(1).imgs!!)
        val activity = start(GalleryActivity::class.java, Intent().putParcelableArrayListExtra("gallery", images).putExtra("position", 1))
        assertEquals("2/3", activity.text(R.id.indicator))
        // Setting the page directly updates the indicator without a swipe.
        activity.findViewById<ViewPager>(R.id.container).currentItem = 2
        assertEquals("3/3", activity.text(R.id.indicator))
    }

    /** In edit mode a tap on the map moves the point; the action returns it with its city. */
    @Test
    fun pointEditTapMovesThePoint() {
        val from = LatLng(32.06, 118.79)
        val activity = start(PointLocationActivity::class.java, Intent().putExtra("point", from).putExtra("edit", true))
        // The first child of the map view is the surface that takes touch.
        val surface = activity.findViewById<ViewGroup>(R.id.map).getChildAt(0)
        // 100 px right of centre at mid height, so the tapped point lies east of the start.
        val (x, y) = surface.width / 2f + 100 to surface.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms later make a tap; the point moves at once, while the city is
        // looked up asynchronously.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        val moved = activity.point!!
        assertTrue(moved.longitude > from.longitude)
        waitFor { activity.cityCache == "江苏省南京市" }
        // The toolbar's action text returns the moved point and the cached city as the result.
        activity.findViewById<Toolbar>(R.id.toolbar).getActionTextView()!!.performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(moved.longitude, result.getParcelableExtra<LatLng>("point")!!.longitude, 1e-9)
        assertEquals("江苏省南京市", result.getStringExtra("city"))
    }

    /** In search mode keywords give the city's places, and one picked returns its point, name and city. */
    @Test
    fun pointSearchReturnsASuggestion() {
        // Search mode limits suggestions to the city passed in, which is also what comes back as
        // city.
        val activity = start(PointLocationActivity::class.java, Intent().putExtra("point", LatLng(32.06, 118.79))
                .putExtra("search", true).putExtra("city", "南京市"))
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        // Every text change searches; a keyword with no match gives a toast instead of rows.
        activity.findViewById<EditText>(R.id.input_key).setText("不存在的地方")
        waitFor { toast() == "找不到结果" }
        activity.findViewById<EditText>(R.id.input_key).setText("玄武")
        waitFor { list.adapter.itemCount > 0 }
        assertEquals(listOf("珠江路地铁站", "玄武湖公园"), texts(list, R.id.show))
        // Tapping the second suggestion finishes with its name as address, the passed city, and
        // its point.
        rows(list)[1].performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals("玄武湖公园", result.getStringExtra("address"))
        assertEquals("南京市", result.getStringExtra("city"))
        assertEquals(32.0760, result.getParcelableExtra<LatLng>("point")!!.latitude, 1e-6)
    }
}
