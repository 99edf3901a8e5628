/*
 * Runs the settings screen. It shows the app version, opens sub-screens, and asks for logout
 * confirmation in a dialog. On creation it starts a silent update check and a request for the
 * web-page links, and results come back into the activity's fields and views. The isRequesting
 * flag keeps update checks from overlapping, and the four link fields stay null until the link
 * request succeeds. The emergency screen's result flows through onActivityResult into
 * requestSubmitContactPerson and default SharedPreferences. onDestroy cancels every request tagged
 * with mContext.
 */
package com.galritix.fishing.structure.biz.mine.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.H5Resp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.bean.resp.UpdateResp
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.util.forceLogout
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.getVersionName
import com.galritix.fishing.util.isAvailable
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Request
import com.yanzhenjie.nohttp.rest.Response
import android.net.Uri

class SettingsActivity : BaseActivity() {
    /**
     * Set true when an update request is sent and cleared by either listener callback, so a tap
     * during the startup check is simply ignored.
     */
    private var isRequesting = false
    /**
     * Filled only by a successful requestH5 response; until then the matching click handlers do
     * nothing.
     */
    private var h5Guide: Link? = null
    private var h5About: Link? = null
    private var h5Agreement: Link? = null
    private var h5Service: Link? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Starts with the local version name; a successful update response later overwrites it
        // with the server's versionCode.
        findViewById<TextView>(R.id.version).text = mContext!!.getVersionName()

        findViewById<ConstraintLayout>(R.id.safe_parent).setOnClickListener {
            startActivity(Intent(mContext, SafeActivity::class.java))
        }
        findViewById<ConstraintLayout>(R.id.emergency_parent).setOnClickListener {
            val i = Intent(mContext, EmergencyActivity::class.java)
            // Request code 200 is the one onActivityResult matches to read the contact extras.
            startActivityForResult(i, 200)
        }
        findViewById<ConstraintLayout>(R.id.guide_parent).setOnClickListener {
            h5Guide?.let {
                val i = Intent(mContext, LinkActivity::class.java)
                i.putExtra("link", it)
                startActivity(i)
            }
        }
        findViewById<ConstraintLayout>(R.id.update_parent).setOnClickListener {
            requestUpdate(false)
        }
        findViewById<ConstraintLayout>(R.id.agreement_parent).setOnClickListener {
            h5Agreement?.let {
                val i = Intent(mContext, LinkActivity::class.java)
                i.putExtra("link", it)
                startActivity(i)
            }
        }
        findViewById<ConstraintLayout>(R.id.service_parent).setOnClickListener {
            h5Service?.let {
                val i = Intent(mContext, LinkActivity::class.java)
                i.putExtra("link", it)
                startActivity(i)
            }
        }
        findViewById<ConstraintLayout>(R.id.about_parent).setOnClickListener {
            h5About?.let {
                val i = Intent(mContext, LinkActivity::class.java)
                i.putExtra("link", it)
                startActivity(i)
            }
        }
        findViewById<TextView>(R.id.button_exit).setOnClickListener {
            // The first button logs out through forceLogout, and the second only dismisses the
            // dialog.
            StyledDialog.buildIosAlert("温馨提示", "退出登录", object : MyDialogListener() {
                override fun onFirst() {
                    forceLogout(mContext)
                }

                override fun onSecond() {}
            }).setBtnText("确定", "取消").setCancelable(true, true).show()
        }
        // The startup check runs with silent set to true, so it only refreshes the version label
        // and shows no toast or dialog.
        requestUpdate(true)
        requestH5()
    }

    private fun requestH5() {
        val request: Request<H5Resp> = BeanRequest("${SCHEMA}user/Gett_waddress", RequestMethod.GET, H5Resp::class.java)
                .setCancelSign(mContext)
                .addHeader("Authorization", "Basic <AUTH_CREDENTIALS>")
        // Uses what=2; the same anonymous listener forwards server-side failures and empty link
        // lists to its own onFailed.
        CallServer.get().request(2, request, SlimResponseListener(mContext!!, object : ResponseListener<H5Resp> {
            override fun onSucceed(what: Int, response: Response<H5Resp>?) {
                // If the body cannot be read, nothing happens at all, not even a toast.
                response?.get()?.let { resp ->
                    if (!resp.success)
                        onFailed(what, response)
                    else resp.data?.let { links ->
                        if (links.isEmpty())
                            onFailed(what, response)
                        else links.forEach {
                            // Each link is routed by its ids value, and ids other than 23, 24, 25
                            // and 30 are dropped. If two links share an id, the later one in the
                            // list replaces the earlier.
                            when (it.ids) {
                                23 -> h5Agreement = it.shrink()
                                24 -> h5About = it.shrink()
                                25 -> h5Service = it.shrink()
                                30 -> h5Guide = it.shrink()
                            }
                        }
                    } ?: onFailed(what, response)
                }
            }

            override fun onFailed(what: Int, response: Response<H5Resp>?) {
                // A toast appears only when the parsed body carries a msg; transport failures
                // without a body stay silent.
                response?.get()?.msg?.let { msg -> toast(msg) }
            }
        }))
    }

    private fun requestUpdate(silent: Boolean) {
        // Returns early while a check is in flight, so a second call made before the first answers
        // is lost, not queued.
        if (isRequesting) return
        isRequesting = true

        val request: Request<UpdateResp> = BeanRequest("${SCHEMA}user/GetUpdateApp", RequestMethod.GET, UpdateResp::class.java)
                .setCancelSign(mContext)
                .addHeader("Authorization", "Basic <AUTH_CREDENTIALS>")
                .add("type", 0)
        // Uses what=0 and sends type=0 as a query value.
        CallServer.get().request(0, request, SlimResponseListener(mContext!!, object : ResponseListener<UpdateResp> {
            override fun onSucceed(what: Int, response: Response<UpdateResp>?) {
                response?.get()?.let { resp ->
                    if (!resp.success)
                        onFailed(what, response)
                    else {
                        resp.data?.let { data ->
                            if (!data.isEmpty()) {
                                // Only the first entry of the returned list is used; an empty list
                                // leaves the label and the dialog untouched.
                                data[0].versionCode.let { serverVersion ->
                                    findViewById<TextView>(R.id.version).text = serverVersion
                                    if (!silent) {
                                        val localVersionName = mContext!!.getVersionName()
                                        // This is a plain string equality test, not a version
                                        // ordering. "1.2.0" against "1.2" counts as different and
                                        // opens the dialog, so any mismatch in either direction
                                        // prompts an update.
                                        if (TextUtils.equals(serverVersion, localVersionName)) {
                                            toast("当前已是最新版本")
                                        } else {
                                            StyledDialog.buildIosAlert("温馨提示", "发现新版本, 立即前往应用宝更新", object : MyDialogListener() {
                                                override fun onFirst() {
                                                    // A non-null result from isAvailable is taken to
                                                    // mean the store package is installed. The market
                                                    // URI is then sent only to that package through
                                                    // setPackage.
                                                    if (mContext!!.isAvailable("com.tencent.android.qqdownloader") != null) {
                                                        val intent = Intent(Intent.ACTION_VIEW)
                                                        intent.data = Uri.parse("market://details?id=com.galritix.fishing")
                                                        intent.setPackage("com.tencent.android.qqdownloader")
                                                        // The new-task flag starts the store in its own
                                                        // task, not on top of this activity's stack.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                        startActivity(intent)
                                                    } else {
                                                        toast("您未安装应用宝")
                                                    }
                                                }

                                                override fun onSecond() {}
                                            }).setBtnText("确定", "取消").setCancelable(true, true).show()
                                        }
                                    }
                                }
                            }
                        }
                        // Reached on every successful response, including an empty or null data
                        // list, so the guard is released.
                        isRequesting = false
                    }
                } ?: onFailed(what, response)
            }

            override fun onFailed(what: Int, response: Response<UpdateResp>?) {
                response?.get()?.msg?.let { msg -> toast(msg) }
                // Releases the guard for transport failures and for unsuccessful bodies forwarded
                // from onSucceed.
                isRequesting = false
            }
        }))
    }

    private fun requestSubmitContactPerson(person: String, relation: String) {
        // No RequestMethod is passed here, so BeanRequest's default applies. The phone, the
        // relation under "gx" and the user id from getId are sent together.
        val request: Request<Thin> = BeanRequest("${SCHEMA}user/updatePhonejinji", Thin::class.java)
                .setCancelSign(mContext)
                .addHeader("Authorization", "Basic <AUTH_CREDENTIALS>")
                .add("phone", person).add("gx", relation).add("userid", mContext!!.getId())
        // Uses what=1, separate from the update (0) and link (2) requests.
        CallServer.get().request(1, request, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                response?.get()?.let { thin: Thin ->
                    if (!thin.success)
                        onFailed(what, response)
                    else {
                        // The contact phone is saved locally only after the server reports
                        // success, so a failed submission leaves the stored value unchanged.
                        PreferenceManager.getDefaultSharedPreferences(mContext)
                                .edit().putString("contact_person", person).apply()
                    }
                }
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                // Toasts the server's msg when one exists; otherwise the failure is silent.
                response?.get()?.let { thin: Thin -> thin.msg?.let { msg -> toast(msg) } }
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from the emergency screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                200 -> {
                    val contactPerson = data?.getStringExtra("contact_person")
                    val contactRelation = data?.getStringExtra("contact_relation")
                    // The server submission depends only on the phone being non-empty. The
                    // relation is written to preferences on its own, whatever the network result,
                    // so the two stored values can differ.
                    if (!TextUtils.isEmpty(contactPerson))
                        requestSubmitContactPerson(contactPerson!!, contactRelation!!)
                    if (!TextUtils.isEmpty(contactRelation))
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("contact_person_relation", contactRelation).apply()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mContext?.let {
            // Cancels all requests tagged through setCancelSign(mContext), so their listeners do
            // not touch views or toasts after the activity is gone.
            CallServer.get().cancelBySign(it)
        }
    }
}
