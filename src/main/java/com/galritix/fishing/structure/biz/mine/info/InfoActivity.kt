/*
 * Shows the user's profile and lets them change age, gender and trade, then saves all three in one
 * request. requestInfo fills both the views and the ageStr, genderFlag and tradeStr fields from
 * the first user record. requestSave sends only those fields, so values the user never touched are
 * sent back as loaded. Trade is picked in TradesActivity, which is started with the current value
 * under "last" and read back from "trade" in onActivityResult. A successful save returns RESULT_OK
 * and closes the screen.
 */
package com.galritix.fishing.structure.biz.mine.info

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.bean.resp.UserResp
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_info.*

/**
 * 个人信息: 年龄、性别、行业
 */
class InfoActivity : BaseActivity() {

    var agePicker: OptionsPickerView<String>? = null
    // Holds 81 entries, "10" through "90" in steps of one.
    val ages = ArrayList<String>().apply { for (i in 10..90) add(i.toString()) }
    var ageStr: String? = null
    var genderPicker: OptionsPickerView<String>? = null
    // The index order matches the sex codes used in requestInfo: 0 is 男, 1 is 女.
    val genders = arrayListOf("男", "女")
    // This is the sex code requestSave sends; it stays 0 until the server value arrives.
    var genderFlag = 0
    var hintDialog: Dialog? = null
    private var tradeStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        toolbar.setBackActionListener(BackClickListener(this))
        toolbar.setActionListener(object : Toolbar.ActionListener {
            override fun onClick(v: View) {
                requestSave()
            }
        })
        age.setOnClickListener(AgeClickListener(this))
        gender.setOnClickListener(GenderClickListener(this))
        trade.setOnClickListener {
            startActivityForResult(Intent(mContext, TradesActivity::class.java).putExtra("last", tradeStr), 200)
        }

        requestInfo()
    }

    private fun requestInfo() {
        val req = BeanRequest(SCHEMA + "user/GetUserInfo", RequestMethod.GET, UserResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            add("userid", getId(mContext!!))
        }
        CallServer.get().request(0, req, SlimResponseListener(mContext!!, object : ResponseListener<UserResp> {
            override fun onSucceed(what: Int, response: Response<UserResp>?) {
                val resp = response?.get() ?: return
                // A missing or empty data list is treated as a failure, so the [0] below always
                // has a record to read.
                if (!resp.success || resp.data.isNullOrEmpty()) {
                    onFailed(what, response)
                    return
                }
                with(resp.data!![0]) {
                    Glide.with(mContext).load(uimage).apply(GLIDE_CONFIG_CIRCLE).into(portrait)
                    name.text = uname.checkString()
                    // ageStr keeps the raw server value, which is what requestSave sends, apart
                    // from the text shown in the view.
                    ageStr = nl
                    age.text = nl.checkString("请选择")
                    genderFlag = sex
                    // Any code other than 1 is shown as 男.
                    gender.text = if (sex == 1) "女" else "男"
                    tradeStr = hangye
                    trade.text = hangye.checkString("请选择")
                }
            }

            override fun onFailed(what: Int, response: Response<UserResp>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    private fun requestSave() {
        val req = BeanRequest(SCHEMA + "user/UpdateUserInfo", Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            add("userid", getId(mContext!!))
            // If nothing was loaded or chosen, a null ageStr or tradeStr is passed as it is.
            add("nl", ageStr)
            add("sex", genderFlag)
            add("hangye", tradeStr)
        }
        // what is 1 here and 0 for the load; the listener receives this value back.
        CallServer.get().request(1, req, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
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
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // A result without a "trade" string leaves the current trade unchanged.
            data?.getStringExtra("trade")?.let {
                tradeStr = it
                trade.text = it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests tagged with this context by both requestInfo and requestSave.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
