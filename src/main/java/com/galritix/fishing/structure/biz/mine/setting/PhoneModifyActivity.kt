/*
 * Binds a new phone number with two requests that share request(). what 0 asks the server to send
 * a code to the typed number; what 1 sends that number with the code and user id to rebind it.
 * Both buttons check the number first. Only a successful what 1 stores the number under the
 * "phone" preference, returns RESULT_OK and closes; a successful code request just shows the
 * server message.
 */
package com.galritix.fishing.structure.biz.mine.setting

import android.app.Activity
import android.os.Bundle
import android.preference.PreferenceManager
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_phone_modify.*

/**
 * 绑定手机号: 新号码收到的验证码确认后绑定
 */
class PhoneModifyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_modify)

        button_code.setOnClickListener {
            val phone = input_phone.text.toString()
            // Requires 11 digits starting with 1; "1234" or a number starting with 2 is rejected
            // before any request is made.
            if (!phone.matches(Regex("1\\d{10}"))) {
                toast("请输入正确的手机号码")
                return@setOnClickListener
            }
            request(0, BeanRequest(SCHEMA + "user/SendYzm", Thin::class.java).add("phone", phone))
        }
        button_confirm.setOnClickListener {
            val phone = input_phone.text.toString()
            // The checks run in order and stop at the first failure, so an empty code is reported
            // only once the number is valid.
            when {
                !phone.matches(Regex("1\\d{10}")) -> toast("请输入正确的手机号码")
                input_code.text.isEmpty() -> toast("请输入验证码")
                else -> request(1, BeanRequest(SCHEMA + "user/UpdatePhone", Thin::class.java)
                        .add("userid", getId(mContext!!)).add("phone", phone).add("code", input_code.text.toString()))
            }
        }
    }

    private fun request(what: Int, req: com.yanzhenjie.nohttp.rest.Request<Thin>) {
        // Both requests get their cancel sign and header here, so the callers only build the URL
        // and parameters.
        req.setCancelSign(mContext).addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        CallServer.get().request(what, req, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val thin = response?.get() ?: return
                if (!thin.success) {
                    onFailed(what, response)
                    return
                }
                toast(thin.msg)
                if (what == 1) {
                    // The number saved is read from the input field again when the response
                    // arrives.
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putString("phone", input_phone.text.toString()).apply()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests tagged with this context in request().
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
