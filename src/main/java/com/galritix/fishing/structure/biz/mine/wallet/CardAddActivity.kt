/*
 * Collects bank card details, checks them locally in a fixed order and sends them with the user
 * id. Success shows the server message, returns RESULT_OK and closes. Failure shows the message
 * and re-enables the confirm button, which is disabled for the length of the request.
 */
package com.galritix.fishing.structure.biz.mine.wallet

import android.app.Activity
import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_card_add.*

/**
 * 添加银行卡
 */
class CardAddActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_add)
        button_confirm.setOnClickListener {
            // The first failed check wins, one toast per tap, in this order: name, bank, branch,
            // card number format, phone format.
            when {
                input_name.text.isEmpty() -> toast("请输入持卡人姓名")
                input_bank.text.isEmpty() -> toast("请输入开户银行")
                input_branch.text.isEmpty() -> toast("请输入开户支行")
                // The card number must be 12 to 19 digits with nothing else; spaces or dashes
                // fail.
                !input_no.text.matches(Regex("\\d{12,19}")) -> toast("请输入正确的银行卡号")
                // The phone must be 11 digits starting with 1.
                !input_phone.text.matches(Regex("1\\d{10}")) -> toast("请输入正确的手机号码")
                else -> request()
            }
        }
    }

    private fun request() {
        // Keeps a second tap from sending the card again while the first request is still waiting.
        button_confirm.isClickable = false
        val req = BeanRequest(SCHEMA + "user/AddMyBankCard", Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            add("userid", getId(mContext!!))
            add("realname", input_name.text.toString())
            add("bankname", input_bank.text.toString())
            add("zhihang", input_branch.text.toString())
            add("bankno", input_no.text.toString())
            add("telphone", input_phone.text.toString())
        }
        CallServer.get().request(0, req, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val thin = response?.get() ?: return
                if (!thin.success) {
                    onFailed(what, response)
                    return
                }
                toast(thin.msg)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                // Re-enabled on every failure, including server-side ones passed on from
                // onSucceed.
                button_confirm.isClickable = true
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests tagged with this context in request().
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
