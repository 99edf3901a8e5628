/*
 * Fetches the user's real-name verification record and shows its status, the masked ID number and
 * a button to submit or resubmit. The fetched state is kept in the state field, which the button
 * reads to open AuthSubmitActivity in resubmit mode. The same state is saved under the "auth_sm"
 * preference. When the submit screen returns RESULT_OK with request code 200, the record is
 * fetched again, so the view and the preference are rebuilt from the server after each submission.
 */
package com.galritix.fishing.structure.biz.mine.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.AuthInfoResp
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_auth.*

/**
 * 实名认证状态
 */
class AuthActivity : BaseActivity() {

    // -1 means there is no record; request() overwrites it with the server's state.
    private var state = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        button_auth.setOnClickListener {
            val intent = Intent(mContext, AuthSubmitActivity::class.java)
            // Flag 1 is sent only after a failed review (state 1), which makes AuthSubmitActivity
            // retitle itself 重新认证.
            intent.putExtra("flag", if (state == 1) 1 else 0)
            startActivityForResult(intent, 200)
        }
        request()
    }

    private fun request() {
        val req = BeanRequest(SCHEMA + "user/GetSmrz", RequestMethod.GET, AuthInfoResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            add("userid", getId(mContext!!))
        }
        CallServer.get().request(0, req, SlimResponseListener(mContext!!, object : ResponseListener<AuthInfoResp> {
            override fun onSucceed(what: Int, response: Response<AuthInfoResp>?) {
                // A null body returns without touching the views.
                val resp = response?.get() ?: return
                if (!resp.success) {
                    onFailed(what, response)
                    return
                }
                // Only the first record is used. A missing or empty list leaves info null, so
                // state falls back to -1 and the name and ID fields get null text.
                val info = resp.data?.firstOrNull()
                state = info?.state ?: -1
                // 0 审核中, 1 审核失败, 2 已认证
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("auth_sm", state).apply()
                setResult(Activity.RESULT_OK)
                status.text = when (state) {
                    0 -> "审核中"
                    1 -> "审核失败"
                    2 -> "已认证"
                    else -> "未认证"
                }
                status.setTextColor(Color.parseColor(if (state == 2) "#00a0e9" else "#ff9500"))
                name.text = info?.realName
                // An ID longer than 8 characters keeps its first four and last four around ten
                // asterisks; an 18-character number gives 4 + 10 + 4 = 18 characters. An ID of 8
                // or fewer characters is shown whole.
                card_no.text = info?.cardno?.let { if (it.length > 8) it.substring(0, 4) + "**********" + it.substring(it.length - 4) else it }
                // The button shows only when there is no record (-1) or the last review failed
                // (1); it is hidden while pending (0) or verified (2).
                button_auth.visibility = if (state == -1 || state == 1) View.VISIBLE else View.GONE
                button_auth.text = if (state == 1) "重新认证" else "去认证"
            }

            override fun onFailed(what: Int, response: Response<AuthInfoResp>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 200) request()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests tagged with this same context by setCancelSign in request().
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
