/*
 * Confirms the user owns the phone number stored on the device before they set a password. The
 * number is read once with getPhone and shown masked. what 0 asks the server to send a code to
 * that number, and what 1 checks the typed code against it. Only a passing check opens
 * PasswordSetActivity; this screen then finishes, so Back does not return to it.
 */
package com.galritix.fishing.structure.biz.mine.setting.password

import android.content.Intent
import android.os.Bundle
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.getPhone
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_phone_check.*

/**
 * 验证已绑定的手机号, 通过后设置密码
 */
class PhoneCheckActivity : BaseActivity() {

    private var phoneStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_check)
        phoneStr = getPhone(mContext!!)
        // For 11 or more characters, shows the first three and last four around four asterisks;
        // for example, 13800001234 becomes 138****1234. Shorter values show 未添加手机号码.
        phone.text = if (phoneStr.length >= 11) String.format("%s****%s", phoneStr.substring(0, 3), phoneStr.substring(phoneStr.length - 4)) else "未添加手机号码"

        button_code.setOnClickListener {
            request(0, BeanRequest(SCHEMA + "user/SendYzm", Thin::class.java).add("phone", phoneStr))
        }
        button_next.setOnClickListener {
            // The only local check before verifying is that a code was typed.
            if (input_code.text.isEmpty()) {
                toast("请输入验证码")
                return@setOnClickListener
            }
            request(1, BeanRequest(SCHEMA + "user/CheckYzm", Thin::class.java).add("phone", phoneStr).add("code", input_code.text.toString()))
        }
    }

    private fun request(what: Int, req: com.yanzhenjie.nohttp.rest.Request<Thin>) {
        req.setCancelSign(mContext).addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        CallServer.get().request(what, req, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val thin = response?.get() ?: return
                if (!thin.success) {
                    onFailed(what, response)
                    return
                }
                toast(thin.msg)
                // A successful code send (what 0) only shows the server message.
                if (what == 1) {
                    startActivity(Intent(mContext, PasswordSetActivity::class.java))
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
