/*
 * Checks the real name and ID number locally, then sends them with the user id. On success it
 * stores 0 under "auth_sm", the pending code AuthActivity shows as 审核中, and returns RESULT_OK so
 * AuthActivity fetches the record again. A "flag" extra of 1 changes only the toolbar title.
 */
package com.galritix.fishing.structure.biz.mine.auth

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
import kotlinx.android.synthetic.main.activity_auth_submit.*

/**
 * 提交实名认证 (flag 1: 审核失败后重新提交)
 */
class AuthSubmitActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_submit)
        if (intent.getIntExtra("flag", 0) == 1) toolbar.setTbTitle("重新认证")
        button_submit.setOnClickListener {
            when {
                input_name.text.isEmpty() -> toast("请输入真实姓名")
                // Accepts exactly 18 characters: 17 digits, then a digit or X/x. For example, 17
                // digits followed by "X" pass, while a 15-digit number fails.
                !input_card_no.text.matches(Regex("\\d{17}[\\dXx]")) -> toast("请输入正确的身份证号码")
                else -> request()
            }
        }
    }

    private fun request() {
        // Blocks repeat submits while the request is out. onFailed turns the button back on;
        // success closes the screen instead.
        button_submit.isClickable = false
        val req = BeanRequest(SCHEMA + "user/AddSmrz", Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            add("userid", getId(mContext!!))
            add("realName", input_name.text.toString())
            add("cardno", input_card_no.text.toString())
        }
        CallServer.get().request(0, req, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val thin = response?.get() ?: return
                if (!thin.success) {
                    // Server-side failures go through the same onFailed, so they also show the
                    // message and re-enable the button.
                    onFailed(what, response)
                    return
                }
                toast(thin.msg)
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("auth_sm", 0).apply()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                button_submit.isClickable = true
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests tagged with this context by setCancelSign in request().
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
