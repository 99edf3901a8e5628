/*
 * Shows the signed-in user's masked phone number, asks for confirmation in a dialog, and on
 * confirm sends a GET request with the stored phone and user id to the "user/zhuxiaozhanghao"
 * endpoint. The isRequesting flag is set in request and cleared only on failure, so repeated
 * confirmations cannot fire a second request while one is pending. On success the activity shows
 * the server message and calls forceLogout. Requests are tagged with the context so that onDestroy
 * can cancel them.
 */
package com.galritix.fishing.structure.biz.mine.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.forceLogout
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response

class WithDrawActivity : BaseActivity() {

    /**
     * Read once in onCreate from the default preferences key "phone", where a missing value
     * becomes an empty string, and sent unchanged as the "phone" parameter.
     */
    private var phoneStr: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw)
        phoneStr = PreferenceManager.getDefaultSharedPreferences(mContext).getString("phone", "")
        // Masks only values of at least 11 characters, keeping the first three and the last four,
        // so "12345678901" becomes "123****8901". Shorter or empty values leave the view with its
        // layout text.
        if (!TextUtils.isEmpty(phoneStr) && phoneStr!!.length >= 11) {
            val prefix = phoneStr!!.substring(0, 3)
            val suffix = phoneStr!!.substring(phoneStr!!.length - 4)
            findViewById<TextView>(R.id.show).text =
                String.format("将%s所绑定的账号注销", String.format("%s****%s", prefix, suffix))
        }
        findViewById<TextView>(R.id.hint).text = "请注意，注销账号以下信息将被清空且无法找回\n1.行程信息\n2.实名认证\n3.个人隐私信息"
        findViewById<TextView>(R.id.button_with_draw).setOnClickListener {
            StyledDialog.buildIosAlert("温馨提示", "注销账号", object : MyDialogListener() {
                override fun onFirst() {
                    // Ignores the confirm tap while an earlier request is still pending.
                    if (isRequesting) return
                    request()
                }

                override fun onSecond() {}
            })
                .setBtnText("确定", "取消")
                .setCancelable(true, true).show()
        }
    }

    fun request() {
        isRequesting = true
        CallServer.get().request(
            0,
            BeanRequest(
                SCHEMA + "user/zhuxiaozhanghao",
                RequestMethod.GET,
                Thin::class.java
            )
                .setCancelSign(mContext)
                .addHeader("Authorization", "Basic <API_CREDENTIALS>")
                .add("phone", phoneStr)
                .add("userid", getId(mContext!!)),
            SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
                override fun onSucceed(what: Int, response: Response<Thin>?) {
                    // A missing body is routed to onFailed so the flag gets reset, and returning
                    // that Unit result ends onSucceed.
                    val thin = response?.get() ?: return onFailed(what, response)
                    if (!thin.success) {
                        onFailed(what, response)
                        return
                    }

                    toast(thin.msg)
                    forceLogout(mContext)
                }

                override fun onFailed(what: Int, response: Response<Thin>?) {
                    response?.get()?.msg?.let { toast(it) }
                    // The flag is cleared only here, so after a success it stays set while
                    // forceLogout runs.
                    isRequesting = false
                }
            })
        )
    }

    var isRequesting = false

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with this context through setCancelSign, so no callback
        // reaches the finished activity.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
