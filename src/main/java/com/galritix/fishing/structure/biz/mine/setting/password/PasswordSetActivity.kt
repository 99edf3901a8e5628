/*
 * Lets a user set a new password. The confirm button runs client-side checks on the two input
 * fields and, if they pass, posts the stored phone and the new password to "user/UpdateUserPass".
 * While the request is pending the button is unclickable and relabeled, and onFailed restores
 * both. A success keeps the button disabled, records the phone in preferences and shows a
 * non-cancelable dialog whose button finishes the activity. Requests carry the context as cancel
 * sign so that onDestroy drops any still in flight.
 */
package com.galritix.fishing.structure.biz.mine.setting.password

import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.getPhone
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response

class PasswordSetActivity : BaseActivity() {

    /**
     * Set only after both inputs pass validation, and read by request when it builds the POST
     * body.
     */
    private var newPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_set)
        findViewById<TextView>(R.id.button_confirm).setOnClickListener { attemptModify() }
    }

    private fun attemptModify() {
        // The returns below sit inside inline with blocks, so they leave attemptModify itself and
        // stop the request from being sent.
        with(findViewById<EditText>(R.id.input_password).text.toString()) {
            when {
                this.isEmpty() -> {
                    toast("请设置密码")
                    findViewById<EditText>(R.id.input_password).requestFocus()
                    return
                }
                // Length counts characters, so "abc1234" (7) is rejected and "abc12345" (8) moves
                // on to the repeat check.
                this.length < 8 -> {
                    toast("密码过短, 请设置至少8位密码")
                    findViewById<EditText>(R.id.input_password).requestFocus()
                    return
                }
                else -> {
                    with(findViewById<EditText>(R.id.input_repeat).text.toString()) {
                        when {
                            this.isEmpty() -> {
                                toast("请再次输入密码")
                                findViewById<EditText>(R.id.input_repeat).requestFocus()
                                return
                            }
                            // Compares the repeat text with a fresh read of the first field. On a
                            // mismatch, focus stays where it was.
                            !(this.equals(findViewById<EditText>(R.id.input_password).text.toString())) -> {
                                toast("两次输入不一致")
                                return
                            }
                            else -> {
                                newPassword = this
                                request()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun request() {
        // Disabling the button blocks a second submit until onFailed re-enables it.
        findViewById<TextView>(R.id.button_confirm).isClickable = false
        findViewById<TextView>(R.id.button_confirm).text = "请求中..."
        CallServer.get().request(
            0,
            BeanRequest(
                SCHEMA + "user/UpdateUserPass",
                RequestMethod.POST,
                Thin::class.java
            )
                .setCancelSign(mContext)
                .addHeader("Authorization", "Basic <API_CREDENTIALS>")
                .add("telephone", getPhone(mContext!!))
                .add("pass", newPassword),
            SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
                override fun onSucceed(what: Int, response: Response<Thin>?) {
                    val thin = response?.get() ?: return
                    if (!thin.success) {
                        onFailed(what, response)
                        return
                    }

                    findViewById<TextView>(R.id.button_confirm).text = "设置成功"
                    // save the login data, without the password
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("last_command", CallServer.gson.toJson(hashMapOf(
                            "third" to false,
                            "phone" to getPhone(mContext!!)
                        )))
                        .apply()
                    // Back press and outside touch cannot close this dialog, so the activity
                    // closes only through onFirst.
                    StyledDialog
                        .buildIosAlert("温馨提示", "密码设置成功", object : MyDialogListener() {
                            override fun onFirst() {
                                finish()
                            }

                            override fun onSecond() {}
                        })
                        .setBtnText("我知道了")
                        .setCancelable(false, false).show()
                }

                override fun onFailed(what: Int, response: Response<Thin>?) {
                    response?.get()?.msg?.let { toast(it) }
                    // Restores the idle label and clickability so the user can edit the inputs and
                    // submit again.
                    findViewById<TextView>(R.id.button_confirm).isClickable = true
                    findViewById<TextView>(R.id.button_confirm).text = "确认"
                }
            })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with this context through setCancelSign, so its callbacks
        // do not touch views after destruction.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
