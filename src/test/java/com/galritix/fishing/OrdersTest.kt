/*
 * Walks orders through their lifecycle against the API server's store. TripActivity opens an order
 * by id, PayActivity pays it by balance, ticket, Alipay or WeChat, CancelActivity cancels a join,
 * and a bottom sheet rates the driver. Each test acts on the screens and then reads the store's
 * orders, trips, users and tickets tables to check state codes and balances. Screens started for a
 * result are built by hand from the captured intent, and their results go back through
 * receiveResult, so the steps run in this order: capture, build, act, deliver. PaidPayTask shadows
 * PayTask so that the paid Alipay branch can run.
 */
package com.galritix.fishing

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import apistub.ApiServer
import apistub.int
import apistub.str
import com.alipay.sdk.app.PayTask
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.biz.OperationsActivity
import com.galritix.fishing.structure.biz.trip.CancelActivity
import com.galritix.fishing.structure.biz.trip.TripActivity
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.structure.common.PayActivity
import com.galritix.fishing.structure.common.WaitingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class OrdersTest : AppTest() {

    /**
     * These lookups return the store's live JSON rows, so reads see what the server changed and
     * addProperty edits what the server will serve next; first throws when no row has the id.
     */
    private fun order(id: Int) = ApiServer.store.table("orders").first { it.int("ids") == id }
    private fun trip(id: Int) = ApiServer.store.table("trips").first { it.int("ids") == id }
    /**
     * The balance is read as text, so comparisons are against its two-decimal string, such as
     * 472.87.
     */
    private fun balance(userid: Int) = ApiServer.store.table("users").first { it.int("userid") == userid }.str("balance")

    /**
     * isMine opens the order in the driver's view; the default is the passenger's view.
     */
    private fun openOrder(order: String, isMine: Boolean = false): TripActivity =
            Robolectric.buildActivity(TripActivity::class.java, Intent().putExtra("order", order).putExtra("isMine", isMine)).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * True only when the view is visible and its text matches exactly, which lets waitFor hold
     * until the reply that sets the buttons has arrived.
     */
    private fun shown(activity: Activity, id: Int, text: String) =
            activity.findViewById<TextView>(id).let { it.visibility == View.VISIBLE && it.text.toString() == text }

    /**
     * Clicks the positive button of the most recent AlertDialog, then runs queued main-thread work
     * so the click's effects happen before the next assertion.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * False when no alert has been shown yet, because of the null-safe call.
     */
    private fun alertShown() = ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true

    private fun pay(extras: Intent): PayActivity = Robolectric.buildActivity(PayActivity::class.java, extras).setup().get()

    /**
     * Order 1 of trip 1, one seat at 27.13, with type 0 and an order id; compare the type 1 spot
     * purchase in alipayPaidClosesThePayScreen, which has no order.
     */
    private fun payOrder1() = pay(Intent().putExtra("type", 0).putExtra("tripId", 1).putExtra("order", "1").putExtra("price", "27.13").putExtra("amount", 1))

    /**
     * View holders exist only for laid-out rows, so the list is measured at 1080 wide and up to
     * 1920 high and then laid out; without this findViewHolderForAdapterPosition returns null and
     * the !! fails.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The passenger's unpaid order pays from the balance; the server takes the fare and the order waits to start. */
    @Test
    fun passengerPaysOrderFromBalance() {
        val trip = openOrder("1")
        waitFor { shown(trip, R.id.button_right, "去付款") }
        assertEquals("待付款", text(trip, R.id.status))
        trip.findViewById<View>(R.id.button_right).performClick()
        // The pay screen is started for a result. The captured intent builds PayActivity and is
        // later handed back to TripActivity with receiveResult.
        val payIntent = shadowOf(trip).nextStartedActivityForResult
        assertEquals(PayActivity::class.java.name, payIntent.intent.component.className)

        val pay = pay(payIntent.intent)
        assertEquals("27.13元", text(pay, R.id.price))
        pay.findViewById<View>(R.id.pay_balance).performClick()
        pay.findViewById<View>(R.id.button_pay).performClick()
        confirm() // 确认支付？
        // 500.00 minus the 27.13 fare leaves the 472.87 checked next; state 2 is what the store
        // holds after a payment in each paying test here.
        waitFor { order(1).int("state") == 2 }
        assertEquals("472.87", balance(1))
        // A second alert follows the payment, and confirming it finishes the pay screen with
        // RESULT_OK.
        waitFor { alertShown() }
        confirm() // 车费暂由平台代管
        assertTrue(pay.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)

        // The status only changes after this result reaches TripActivity, since the pay screen
        // runs separately.
        shadowOf(trip).receiveResult(payIntent.intent, Activity.RESULT_OK, null)
        waitFor { text(trip, R.id.status) == "待出发" }
        assertTrue(shown(trip, R.id.button_left, "取消加入"))
    }

    /** The driver sees the passengers, signs in (paid passengers go along), signs out (fares reach the driver) and is offered to publish. */
    @Test
    fun driverSignsInAndOut() {
        val trip = openOrder("2", isMine = true)
        val passengers = trip.findViewById<RecyclerView>(R.id.passengers)
        // Both passengers must have loaded before row 0 is read.
        waitFor { passengers.adapter.itemCount == 2 && shown(trip, R.id.button_right, "签到出发") }
        assertEquals("王五", row(passengers, 0).findViewById<TextView>(R.id.name).text.toString())

        trip.findViewById<View>(R.id.button_right).performClick()
        waitFor { shown(trip, R.id.button_right, "签退") }
        assertEquals(1, trip(2).int("state"))
        assertEquals(5, order(2).int("state")) // not accepted: left behind, seat freed
        assertEquals(3, order(3).int("state"))

        trip.findViewById<View>(R.id.button_right).performClick()
        // the waiting dialog shown while the request runs is an AlertDialog too
        waitFor { trip(2).int("state") == 2 && alertShown() && ShadowAlertDialog.getLatestAlertDialog() !is WaitingDialog }
        // User 1 is the driver of order 2, so the same balance helper shows the fares arriving;
        // order 3 moves on to 9.
        assertEquals("516.56", balance(1))
        assertEquals(9, order(3).int("state"))
        confirm() // 去发布
        assertEquals(OperationsActivity::class.java.name, shadowOf(trip).nextStartedActivity.component.className)
    }

    /** After the trip the passenger rates the driver's level from the bottom sheet; none chosen is refused. */
    @Test
    fun passengerRates() {
        // Setting the state in the store before opening makes the server report 9, and in that
        // state the rate button shows.
        order(1).addProperty("state", 9)
        val trip = openOrder("1")
        // The level list must be loaded as well, or the sheet would have no rows to choose from.
        waitFor { shown(trip, R.id.button_right, "评价") && trip.levels.isNotEmpty() }
        trip.findViewById<View>(R.id.button_right).performClick()
        val sheet = trip.commentDialog!!
        sheet.findViewById<View>(R.id.done_button).performClick()
        assertEquals("请选择一个钓鱼级别", ShadowToast.getTextOfLatestToast())

        // Row 3 of the levels list is chosen, and the store then records levelid 4.
        row(sheet.findViewById(R.id.levels), 3).performClick()
        sheet.findViewById<View>(R.id.done_button).performClick()
        waitFor { order(1).int("state") == 11 }
        assertEquals(4, order(1).int("levelid"))
        waitFor { text(trip, R.id.status) == "已完成" && trip.findViewById<View>(R.id.button_right).visibility == View.GONE }
    }

    /** Cancelling a join asks a reason, refuses none, and gives the seats back to the trip. */
    @Test
    fun cancelledJoinNeedsReasonAndFreesSeats() {
        val trip = openOrder("1")
        waitFor { shown(trip, R.id.button_left, "取消加入") }
        trip.findViewById<View>(R.id.button_left).performClick()
        confirm() // 影响信用分
        // Confirming the credit warning starts CancelActivity for a result with flag 1.
        val cancelIntent = shadowOf(trip).nextStartedActivityForResult.intent
        assertEquals(1, cancelIntent.getIntExtra("flag", -1))

        val cancel = Robolectric.buildActivity(CancelActivity::class.java, cancelIntent).setup().get()
        val reasons = cancel.findViewById<RecyclerView>(R.id.list_view)
        // The four reasons must load first, so the refusal that follows comes from having no
        // choice, not from an empty list.
        waitFor { reasons.adapter.itemCount == 4 }
        cancel.findViewById<View>(R.id.button_submit).performClick()
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast())
        // The refused submit sent nothing, so order 1 is still at state 1.
        assertEquals(1, order(1).int("state"))

        row(reasons, 0).performClick()
        cancel.findViewById<View>(R.id.button_submit).performClick()
        waitFor { cancel.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).resultCode)
        assertEquals(5, order(1).int("state"))
        // trip 1's syrs reads 4 once the cancelled order's seats are returned.
        assertEquals(4, trip(1).int("syrs"))
    }

    /** Alipay answers unpaid and WeChat is not installed, so neither pays; a ticket worth the fare does. */
    @Test
    fun alipayAndWechatDoNotPayButTicketDoes() {
        val pay = payOrder1()
        pay.findViewById<View>(R.id.pay_alipay).performClick()
        pay.findViewById<View>(R.id.button_pay).performClick()
        // With the default PayTask the Alipay attempt fails, and the button is reset so the user
        // can try again.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertEquals("去支付", text(pay, R.id.button_pay))

        pay.findViewById<View>(R.id.pay_wechat).performClick()
        pay.findViewById<View>(R.id.button_pay).performClick()
        // The WeChat check happens before any request, so the toast is there at once with no wait.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals(1, order(1).int("state"))
        assertEquals("500.00", balance(1))

        val tickets = pay.findViewById<RecyclerView>(R.id.tickets)
        waitFor { tickets.adapter.itemCount == 1 } // the 10元 ticket does not cover 27.13
        row(tickets, 0).performClick()
        pay.findViewById<View>(R.id.button_pay).performClick()
        // Paying with the ticket marks it type -1 in the store and leaves the 500.00 balance
        // untouched.
        waitFor { order(1).int("state") == 2 }
        assertEquals(-1, ApiServer.store.table("tickets").first { it.int("ids") == 1 }.int("type"))
        assertEquals("500.00", balance(1))
    }

    /** Once Alipay has paid, a trip order's notice shows and closes the screen with OK; a spot's purchase closes it at once. */
    @Test
    @Config(shadows = [PaidPayTask::class])
    fun alipayPaidClosesThePayScreen() {
        // PaidPayTask replaces PayTask through @Config, so both payments in this test take the
        // paid path.
        val pay = payOrder1()
        pay.findViewById<View>(R.id.pay_alipay).performClick()
        pay.findViewById<View>(R.id.button_pay).performClick()
        waitFor { alertShown() }
        confirm()
        assertTrue(pay.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)

        // A type 1 pay has a tripId but no order id; the screen finishes by itself with no alert
        // to confirm.
        val spot = pay(Intent().putExtra("type", 1).putExtra("tripId", 16).putExtra("price", "35.00"))
        spot.findViewById<View>(R.id.pay_alipay).performClick()
        spot.findViewById<View>(R.id.button_pay).performClick()
        waitFor { spot.isFinishing }
    }

    /** The balance must cover the fare: short, the server refuses and nothing changes. */
    @Test
    fun shortBalanceIsRefused() {
        // The balance is cut below the 27.13 fare before the screen opens, so the server refuses
        // the payment.
        ApiServer.store.table("users").first { it.int("userid") == 1 }.addProperty("balance", "20.00")
        val pay = payOrder1()
        pay.findViewById<View>(R.id.pay_balance).performClick()
        pay.findViewById<View>(R.id.button_pay).performClick()
        confirm()
        waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertEquals(1, order(1).int("state"))
        assertEquals("20.00", balance(1))
    }

    /** An H5 link shows its content and title; sharing without WeChat says so. */
    @Test
    fun h5LinkOpensItsPage() {
        // The H5 link has a null url and carries its HTML as content, so the page comes from that
        // data rather than from a URL.
        val link = Link(Link.TYPE_H5, "关于我们", null, "<p>钓鱼出行</p>", true)
        val activity = Robolectric.buildActivity(LinkActivity::class.java, Intent().putExtra("link", link)).setup().get()
        // The content is loaded as data, so the shadow's last loadDataWithBaseURL holds it.
        assertEquals("<p>钓鱼出行</p>", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        assertEquals("关于我们", text(activity, R.id.toolbar_title))

        activity.findViewById<View>(R.id.toolbar_action_name).performClick()
        // The share dialog exists only after the toolbar action is clicked; the !! fails
        // otherwise.
        activity.shareDialog!!.findViewById<View>(R.id.share_session).performClick()
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
    }

    /** BD-09 to GCJ-02 for navigation apps, by the published conversion. */
    @Test
    fun translatesBaiduToMarsCoordinates() {
        // translate takes longitude first, then latitude; both results are compared within 1e-9.
        val gcj = TripActivity.translate(116.404, 39.915)
        assertEquals(116.39762729119315, gcj.longitude, 1e-9)
        assertEquals(39.90865673957631, gcj.latitude, 1e-9)
    }
}

/** Test-only: an Alipay that pays (the billing stand-in never does), so that the app's paid branch runs. */
@Implements(PayTask::class)
class PaidPayTask {
    /**
     * Robolectric routes PayTask.payV2 to this method, and the status map it returns sends the pay
     * screen into its paid branch, as alipayPaidClosesThePayScreen checks.
     */
    @Implementation
    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> = mapOf("resultStatus" to "9000")
}
