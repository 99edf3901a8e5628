/*
 * Drives the account screens under Robolectric against the ApiServer stub, and checks what each
 * screen sent by reading and editing its in-memory tables (users, codes, updates, follows). Most
 * tests act as user 1, with phone 13800000001 and balance 500.00, as the masked phone and balances
 * asserted below show; one test switches to user 3 with signIn. Helpers start an activity through
 * setup(), type and click by view id, answer the latest dialog and read the latest toast. waitFor
 * is given the conditions that only hold once a server reply has been handled.
 */
package com.galritix.fishing

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import apistub.ApiServer
import apistub.int
import apistub.str
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.mine.auth.AuthActivity
import com.galritix.fishing.structure.biz.mine.auth.AuthSubmitActivity
import com.galritix.fishing.structure.biz.mine.follow.FollowsActivity
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.biz.mine.info.InfoActivity
import com.galritix.fishing.structure.biz.mine.info.TradesActivity
import com.galritix.fishing.structure.biz.mine.setting.EmergencyActivity
import com.galritix.fishing.structure.biz.mine.setting.PhoneModifyActivity
import com.galritix.fishing.structure.biz.mine.setting.SafeActivity
import com.galritix.fishing.structure.biz.mine.setting.SettingsActivity
import com.galritix.fishing.structure.biz.mine.setting.WithDrawActivity
import com.galritix.fishing.structure.biz.mine.setting.password.PasswordSetActivity
import com.galritix.fishing.structure.biz.mine.setting.password.PhoneCheckActivity
import com.galritix.fishing.structure.biz.mine.wallet.CardAddActivity
import com.galritix.fishing.structure.biz.mine.wallet.CardsActivity
import com.galritix.fishing.structure.biz.mine.wallet.WalletActivity
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.structure.common.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {

    /**
     * setup() runs the activity through create, start, resume and becoming visible, so its views
     * and listeners are ready when it returns.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(type, intent).setup().get()
    /**
     * Reads the stub's current row for that user. first throws once the row is gone, so the
     * deregister test checks with none instead.
     */
    private fun user(id: Int = 1) = ApiServer.store.table("users").first { it.int("userid") == id }
    /**
     * Text of the most recent toast, or null if none was shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the button's listener runs from a message
    }
    /**
     * Clicks entry i in the latest dialog's list, as used by the age, gender and relation pickers.
     */
    private fun pick(i: Int) = shadowOf(dialog()).clickOnItem(i)
    /**
     * The code the stub stored for that phone; this throws if no code was sent to it.
     */
    private fun code(phone: String) = ApiServer.store.table("codes").first { it.str("phone") == phone }.str("code")!!
    /**
     * Returns the view at position i once it is a real row, so list contents are checked only
     * after they load.
     */
    private fun row(list: RecyclerView, i: Int): View {
        // the load-more footer stands at position 0 until the rows arrive
        waitFor { list.findViewHolderForAdapterPosition(i)?.itemView.let { it != null && it !is LoadMoreView } }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun infoSavesAgeGenderAndTradeAndShowsThemAgain() {
        // InfoActivity starts from the stored profile: name 张三, age 35 and trade IT互联网. It passes
        // the trade to TradesActivity as "last".
        val info = start(InfoActivity::class.java)
        waitFor { info.text(R.id.name) == "张三" }
        assertEquals("35", info.text(R.id.age))
        info.click(R.id.age)
        pick(info.ages.indexOf("40"))
        info.click(R.id.gender)
        // Gender item 1 is stored as sex 1 and shown as 女 when the screen opens again.
        pick(1)
        info.click(R.id.trade)
        val trades = shadowOf(info).nextStartedActivityForResult
        assertEquals("IT互联网", trades.intent.getStringExtra("last"))
        // The trade result is fed back by hand, because TradesActivity itself is not running here.
        shadowOf(info).receiveResult(trades.intent, Activity.RESULT_OK, Intent().putExtra("trade", "教育"))
        // The toolbar action saves, and the screen finishes only after the save reply, hence the
        // wait.
        info.findViewById<Toolbar>(R.id.toolbar).getActionTextView()!!.performClick()
        waitFor { info.isFinishing }
        assertEquals(listOf("40", 1, "教育"), listOf(user().str("nl"), user().int("sex"), user().str("hangye")))

        val again = start(InfoActivity::class.java)
        waitFor { again.text(R.id.trade) == "教育" }
        assertEquals(listOf("40", "女"), listOf(again.text(R.id.age), again.text(R.id.gender)))
        // Leaving through the back button asks for confirmation, and confirming finishes the
        // screen.
        again.findViewById<Toolbar>(R.id.toolbar).getActionBackButton()!!.performClick()
        confirm()
        assertTrue(again.isFinishing)
    }

    @Test
    fun tradesCheckOneAndReturnIt() {
        // With last 金融, row 1 is checked. Tapping row 2 and going back returns 教育 as the result.
        val trades = start(TradesActivity::class.java, Intent().putExtra("last", "金融"))
        val list = trades.findViewById<RecyclerView>(R.id.list_view)
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.check).visibility)
        assertEquals(10, list.adapter.itemCount)
        row(list, 2).performClick()
        trades.onBackPressed()
        assertEquals("教育", shadowOf(trades).resultIntent.getStringExtra("trade"))
    }

    @Test
    fun settingsVersionUpdateLinksEmergencyAndLogout() {
        val settings = start(SettingsActivity::class.java)
        // The installed version reads 1.0.1 and the stub offers a newer one, so tapping update
        // shows a dialog. Confirming then toasts 您未安装应用宝, since that package is not installed
        // here.
        waitFor { settings.text(R.id.version) == "1.0.1" }
        settings.click(R.id.update_parent)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        confirm()
        assertEquals("您未安装应用宝", toast())
        // Lowering every update row to 1.0.0 puts the installed version ahead, so the second check
        // toasts 当前已是最新版本.
        ApiServer.store.table("updates").forEach { it.addProperty("versionCode", "1.0.0") }
        settings.click(R.id.update_parent)
        waitFor { toast() == "当前已是最新版本" }

        for ((row, title) in listOf(R.id.guide_parent to "新手指南", R.id.agreement_parent to "用户协议",
                R.id.service_parent to "服务条款", R.id.about_parent to "关于我们")) {
            // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the
            // following line takes the same one.
            waitFor { settings.click(row); shadowOf(settings).peekNextStartedActivity() != null } // once the links arrived
            val link = shadowOf(settings).nextStartedActivity
            assertEquals(LinkActivity::class.java.name, link.component.className)
            assertEquals(title, link.getParcelableExtra<Link>("link").title)
        }

        settings.click(R.id.emergency_parent)
        val emergency = shadowOf(settings).nextStartedActivityForResult
        assertEquals(EmergencyActivity::class.java.name, emergency.intent.component.className)
        // The contact returned by EmergencyActivity is saved to the server fields jinjilianxiren
        // and jinjilianxirenguanxi, and to the contact_person preference.
        shadowOf(settings).receiveResult(emergency.intent, Activity.RESULT_OK,
                Intent().putExtra("contact_person", "张小红").putExtra("contact_relation", "朋友"))
        waitFor { user().str("jinjilianxiren") == "张小红" }
        assertEquals("朋友", user().str("jinjilianxirenguanxi"))
        val prefs = PreferenceManager.getDefaultSharedPreferences(settings)
        waitFor { prefs.getString("contact_person", "") == "张小红" }

        // Exit with confirmation leaves no userid, which reads as -1, and starts MainActivity.
        settings.click(R.id.button_exit)
        confirm()
        assertEquals(-1, prefs.getInt("userid", -1))
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component.className)
    }

    @Test
    fun emergencyNeedsARelation() {
        val emergency = start(EmergencyActivity::class.java)
        // A name alone is refused locally with a toast and the screen stays open. Relation item 2
        // is 朋友.
        emergency.type(R.id.input_person, "张小红")
        emergency.click(R.id.button_modify)
        assertEquals("请选择紧急联系人与您的关系", toast())
        assertFalse(emergency.isFinishing)
        emergency.click(R.id.relation)
        pick(2)
        emergency.click(R.id.button_modify)
        assertTrue(emergency.isFinishing)
        val result = shadowOf(emergency).resultIntent
        assertEquals(listOf("张小红", "朋友"), listOf(result.getStringExtra("contact_person"), result.getStringExtra("contact_relation")))
    }

    @Test
    fun safeShowsPhoneAndAuthAndOpensTheScreens() {
        val safe = start(SafeActivity::class.java)
        // User 1's phone 13800000001 shows masked as 138****0001, and an authenticated user gets
        // 已认证 in #00a0e9.
        assertEquals("138****0001", safe.text(R.id.phone))
        assertEquals("已认证", safe.text(R.id.auth))
        assertEquals(Color.parseColor("#00a0e9"), safe.findViewById<TextView>(R.id.auth).currentTextColor)
        for ((row, screen) in listOf(R.id.phone_parent to PhoneModifyActivity::class.java, R.id.auth_parent to AuthActivity::class.java,
                R.id.password_parent to PhoneCheckActivity::class.java, R.id.withdraw_parent to WithDrawActivity::class.java)) {
            safe.click(row)
            assertEquals(screen.name, shadowOf(safe).nextStartedActivity.component.className)
        }
        // commit writes synchronously, so the next SafeActivity reads login_type 1 and auth_sm 1
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(safe).edit().putInt("login_type", 1).putInt("auth_sm", 1).commit()
        val third = start(SafeActivity::class.java)
        // With these two values, the password and withdraw rows are hidden. The auth row then
        // opens AuthSubmitActivity with flag 1 instead of AuthActivity.
        assertEquals(View.GONE, third.findViewById<View>(R.id.password_parent).visibility)
        assertEquals(View.GONE, third.findViewById<View>(R.id.withdraw_parent).visibility)
        third.click(R.id.auth_parent)
        val submit = shadowOf(third).nextStartedActivity
        assertEquals(AuthSubmitActivity::class.java.name, submit.component.className)
        assertEquals(1, submit.getIntExtra("flag", 0))
    }

    @Test
    fun phoneModifyBindsANewPhone() {
        val modify = start(PhoneModifyActivity::class.java)
        // With a valid code the new number is accepted, so both the phone preference and the
        // server row take it.
        modify.type(R.id.input_phone, "13900000009")
        modify.click(R.id.button_code)
        waitFor { toast() == "验证码已发送" }
        modify.type(R.id.input_code, code("13900000009"))
        modify.click(R.id.button_confirm)
        waitFor { modify.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(modify).resultCode)
        assertEquals("13900000009", PreferenceManager.getDefaultSharedPreferences(modify).getString("phone", ""))
        assertEquals("13900000009", user().str("telphone"))
    }

    @Test
    fun phoneCodeAndBindingRules() {
        val modify = start(PhoneModifyActivity::class.java)
        // A seven-digit number is refused before any request, so the toast is checked without
        // waiting.
        modify.type(R.id.input_phone, "1380000")
        modify.click(R.id.button_code)
        assertEquals("请输入正确的手机号码", toast())
        modify.type(R.id.input_phone, "13800000002")
        // A code that is not the stored one gets 验证码错误 from the server. Even a correct code fails
        // for 13800000002, which is already bound.
        modify.type(R.id.input_code, "000000")
        modify.click(R.id.button_confirm)
        waitFor { toast() == "验证码错误" }
        modify.click(R.id.button_code)
        waitFor { toast() == "验证码已发送" }
        modify.type(R.id.input_code, code("13800000002"))
        modify.click(R.id.button_confirm)
        waitFor { toast() == "该手机号已被绑定" }
        assertFalse(modify.isFinishing)
    }

    @Test
    fun phoneCheckThenPasswordSetRefusesSevenCharacters() {
        val check = start(PhoneCheckActivity::class.java)
        // The check screen sends the code to the signed-in user's own phone, so the code is read
        // for 13800000001.
        assertEquals("138****0001", check.text(R.id.phone))
        check.click(R.id.button_code)
        waitFor { toast() == "验证码已发送" }
        check.type(R.id.input_code, code("13800000001"))
        check.click(R.id.button_next)
        waitFor { check.isFinishing }
        assertEquals(PasswordSetActivity::class.java.name, shadowOf(check).nextStartedActivity.component.className)

        val set = start(PasswordSetActivity::class.java)
        // Seven characters are refused locally. Eight are saved, and the button text turns to
        // 设置成功.
        set.type(R.id.input_password, "1234567")
        set.type(R.id.input_repeat, "1234567")
        set.click(R.id.button_confirm)
        assertEquals("密码过短, 请设置至少8位密码", toast())
        set.type(R.id.input_password, "12345678")
        set.type(R.id.input_repeat, "12345678")
        set.click(R.id.button_confirm)
        waitFor { set.text(R.id.button_confirm) == "设置成功" }
        assertEquals("12345678", user().str("password"))
        // the password goes in the request's body, and the phone keeps it nowhere
        assertTrue(ApiServer.log.any { it.startsWith("POST /bgapi/user/UpdateUserPass") })
        assertFalse(ApiServer.log.any { it.contains("12345678") })
        assertFalse(PreferenceManager.getDefaultSharedPreferences(set).all.values.any { it.toString().contains("12345678") })
    }

    @Test
    fun deregisterRemovesTheAccountAndLogsOut() {
        val withDraw = start(WithDrawActivity::class.java)
        // Confirming deregistration deletes user 1 on the stub, clears userid and restarts at
        // MainActivity.
        assertEquals("将138****0001所绑定的账号注销", withDraw.text(R.id.show))
        withDraw.click(R.id.button_with_draw)
        confirm()
        waitFor { ApiServer.store.table("users").none { it.int("userid") == 1 } }
        waitFor { shadowOf(withDraw).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(withDraw).getInt("userid", -1))
    }

    @Test
    fun authSubmitPutsItUnderReview() {
        // User 3 starts unauthenticated, so AuthActivity shows 未认证 and opens the submit form with
        // flag 0.
        signIn(3)
        val auth = start(AuthActivity::class.java)
        waitFor { auth.text(R.id.status) == "未认证" }
        auth.click(R.id.button_auth)
        val submitIntent = shadowOf(auth).nextStartedActivityForResult.intent
        assertEquals(0, submitIntent.getIntExtra("flag", -1))

        val submit = start(AuthSubmitActivity::class.java, submitIntent)
        submit.type(R.id.input_name, "王五")
        // A 17-character ID number is refused locally; 18 characters ending in X are accepted.
        submit.type(R.id.input_card_no, "32050219960101123")
        submit.click(R.id.button_submit)
        assertEquals("请输入正确的身份证号码", toast())
        submit.type(R.id.input_card_no, "32050219960101123X")
        submit.click(R.id.button_submit)
        waitFor { submit.isFinishing }
        // After submitting, auth_sm is 0 both locally and on the server. AuthActivity shows this
        // as 审核中 and hides its auth button.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(submit).getInt("auth_sm", -1))
        assertEquals(listOf(0, "王五"), listOf(user(3).int("auth_sm"), user(3).str("realname")))

        // A result with no data is enough for AuthActivity to reload its status.
        shadowOf(auth).receiveResult(submitIntent, Activity.RESULT_OK, null)
        waitFor { auth.text(R.id.status) == "审核中" }
        assertEquals(View.GONE, auth.findViewById<View>(R.id.button_auth).visibility)
    }

    @Test
    fun cardAddedThenWithdrawnTo() {
        // Withdrawing 100.00 to the newly added card takes user 1's balance from 500.00 to 400.00.
        val cards = start(CardsActivity::class.java, Intent().putExtra("price", "100.00"))
        val list = cards.findViewById<RecyclerView>(R.id.list_view)
        assertEquals("中国工商银行", row(list, 0).findViewById<TextView>(R.id.title).text.toString())
        cards.findViewById<Toolbar>(R.id.toolbar).getActionTextView()!!.performClick()
        val add = shadowOf(cards).nextStartedActivityForResult
        assertEquals(CardAddActivity::class.java.name, add.intent.component.className)

        // CardAddActivity runs on its own here, and its OK result is then fed to the card list by
        // hand.
        val form = start(CardAddActivity::class.java)
        listOf(R.id.input_name to "张三", R.id.input_bank to "招商银行", R.id.input_branch to "南京河西支行",
                R.id.input_no to "6225880000001111", R.id.input_phone to "13800000001").forEach { form.type(it.first, it.second) }
        form.click(R.id.button_confirm)
        waitFor { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)

        shadowOf(cards).receiveResult(add.intent, Activity.RESULT_OK, null)
        // The new card appears after the existing one, at position 1.
        waitFor { list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.title)?.text?.toString() == "招商银行" }
        row(list, 1).performClick()
        confirm()
        waitFor { cards.isFinishing }
        assertEquals("400.00", user().str("balance"))
    }

    /** 我的钱包: the entries and the balance; 提现 hands the balance to the bank cards, and after a withdraw the new balance shows. */
    @Test
    fun walletListsTheEntriesAndWithdrawsTheBalance() {
        val wallet = start(WalletActivity::class.java)
        val list = wallet.findViewById<RecyclerView>(R.id.list_view)
        // Reads row 0, the newest entry: 充值 before the withdraw and 提现 after it.
        fun entry(id: Int) = row(list, 0).findViewById<TextView>(id).text.toString()
        assertEquals("充值", entry(R.id.title))
        assertEquals("余额: 500.00元", wallet.text(R.id.rest))
        wallet.findViewById<Toolbar>(R.id.toolbar).getActionTextView()!!.performClick()
        val withdraw = shadowOf(wallet).nextStartedActivityForResult
        assertEquals(CardsActivity::class.java.name, withdraw.intent.component.className)
        // The wallet hands the whole balance to the card list as the withdraw amount.
        assertEquals("500.00", withdraw.intent.getStringExtra("price"))

        val cards = start(CardsActivity::class.java, withdraw.intent)
        row(cards.findViewById(R.id.list_view), 0).performClick()
        confirm()
        waitFor { cards.isFinishing }
        shadowOf(wallet).receiveResult(withdraw.intent, Activity.RESULT_OK, null)
        // Both the header and the top entry must update, since the wallet reloads after the
        // result.
        waitFor { wallet.text(R.id.rest) == "余额: 0.00元" && entry(R.id.title) == "提现" }
        assertEquals("-500.00", entry(R.id.price))
        // Each entry shows the balance left after it, here 0.00.
        assertEquals("余额: 0.00", entry(R.id.rest))
    }

    @Test
    fun withdrawOverTheBalanceIsRefused() {
        // 600.00 exceeds the 500.00 balance, so the server refuses, the screen stays open and the
        // balance is unchanged.
        val cards = start(CardsActivity::class.java, Intent().putExtra("price", "600.00"))
        row(cards.findViewById(R.id.list_view), 0).performClick()
        confirm()
        waitFor { toast() == "余额不足" }
        assertFalse(cards.isFinishing)
        assertEquals("500.00", user().str("balance"))
        assertTrue(start(CardsActivity::class.java).isFinishing) // no price
    }

    @Test
    fun followsListAndOpenTheUserPage() {
        val follows = start(FollowsActivity::class.java)
        // User 1 follows 李四, who is user 2, and that row opens UserHomeActivity with userId 2.
        val row = row(follows.findViewById(R.id.list_view), 0)
        assertEquals("李四", row.findViewById<TextView>(R.id.name).text.toString())
        row.performClick()
        val home = shadowOf(follows).nextStartedActivity
        assertEquals(UserHomeActivity::class.java.name, home.component.className)
        assertEquals(2, home.getIntExtra("userId", -1))
    }

    @Test
    fun userPageFollowAndUnfollow() {
        // Following user 3 adds a follows row (userid 1, gzuserid 3) and flips the label to 取消关注.
        // Tapping again deletes the row.
        val home = start(UserHomeActivity::class.java, Intent().putExtra("userId", 3))
        waitFor { home.text(R.id.name) == "王五" }
        assertEquals("关注", home.text(R.id.text_follow))
        home.click(R.id.button_follow)
        waitFor { ApiServer.store.table("follows").any { it.int("userid") == 1 && it.int("gzuserid") == 3 } }
        // The button becomes clickable again only after the follow reply, so waiting for it puts
        // the second tap after the first reply.
        waitFor { home.findViewById<View>(R.id.button_follow).isClickable }
        assertEquals("取消关注", home.text(R.id.text_follow))
        home.click(R.id.button_follow)
        waitFor { ApiServer.store.table("follows").none { it.int("userid") == 1 && it.int("gzuserid") == 3 } }

        // Opening one's own page (userId 1) or a page with no userId finishes at once.
        assertTrue(start(UserHomeActivity::class.java, Intent().putExtra("userId", 1)).isFinishing)
        assertTrue(start(UserHomeActivity::class.java).isFinishing)
    }
}
