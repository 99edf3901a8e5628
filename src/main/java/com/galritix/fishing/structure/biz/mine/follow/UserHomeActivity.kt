/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them. The screen
 * closes at once when the userId extra is missing or negative, or equals the signed-in user's own
 * id. refresh(), run from onCreate and from pull-to-refresh, loads the profile, fills the views
 * and sets hasFollowed from the response. The follow button sends an add or a cancel request
 * chosen by hasFollowed. It changes the label right away, flips hasFollowed only on success and
 * puts the label back on failure. Both requests carry the context as cancel sign, and onDestroy
 * cancels them.
 */
package com.galritix.fishing.structure.biz.mine.follow

import android.os.Bundle
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.bean.resp.UserHomeResp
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
import kotlinx.android.synthetic.main.activity_user_home.*

/**
 * 她的主页
 */
class UserHomeActivity : BaseActivity(), Refreshable {

    // -1 means no user was passed; onCreate finishes the screen in that case.
    private var userId = -1
    // Chooses both the endpoint and the label for the follow button. It is set only from the
    // profile response and toggled only after a successful switch.
    private var hasFollowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_home)

        userId = intent.getIntExtra("userId", -1)
        // Rejects the signed-in user's own id, so this screen only shows other users.
        if (userId < 0 || userId == getId(mContext!!)) {
            finish()
            return
        }

        with(refresh) {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener { refresh() }
        }
        button_follow.setOnClickListener {
            attemptSwitchFollow()
        }
        button_message.setOnClickListener {

        }

        refresh()
    }

    override fun refresh() {
        requestInfo()
    }

    private fun attemptSwitchFollow() {
        // Stays unclickable until a callback runs, so only one switch is in flight at a time. The
        // label shows the target state at once: when hasFollowed is false, the label becomes
        // "取消关注" and user/Addguanzhu is called.
        button_follow.isClickable = false
        text_follow.text = if (hasFollowed) "关注" else "取消关注"
        val req = BeanRequest(SCHEMA + if (hasFollowed) "user/Cancelguanzhu" else "user/Addguanzhu", RequestMethod.GET, Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
            add("userid", getId(mContext!!))
            add("gzuserd", userId)
        }
        // what is 1 for this request, while the profile request uses 0.
        CallServer.get().request(1, req, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                response?.get()?.let {
                    // A reply with success false goes through onFailed, which shows its msg and
                    // restores the label.
                    if (!it.success) {
                        onFailed(what, response)
                    } else {
                        // The flip happens only here, so a failed or rejected call leaves the
                        // state as the server last reported it.
                        hasFollowed = !hasFollowed
                        button_follow.isClickable = true
                    }
                }
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.let { thin ->
                    thin.msg?.let {
                        toast(it)
                    }
                }
                button_follow.isClickable = true
                // Recomputed from the unchanged hasFollowed, which undoes the label set before the
                // request.
                text_follow.text = if (hasFollowed) "取消关注" else "关注"
            }
        }))
    }

    // Sends the signed-in user's id together with the viewed user's id, so the reply can report
    // whether the first follows the second.
    private fun requestInfo() {
        //请求参数
        //登陆用户id[userid]、查看用户id[zhuyerenuserid]
        val req = BeanRequest(SCHEMA + "user/GetGrzhuye", RequestMethod.GET, UserHomeResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
            add("userid", getId(mContext!!))
            add("zhuyerenuserid", userId)
        }
        CallServer.get().request(0, req, SlimResponseListener(mContext!!, object : ResponseListener<UserHomeResp> {
            override fun onSucceed(what: Int, response: Response<UserHomeResp>?) {
                response?.get()?.let {
                    if (!it.success) {
                        // A reply with success false is handled like a failure: its msg is toasted
                        // and the spinner stops.
                        onFailed(what, response)
                    } else {
                        it.data?.let {
                            if (!it.isEmpty()) {
                                // Only the first element of data is shown; an empty list leaves
                                // the views unchanged.
                                with(it[0]) {
                                    toolbar.setTbTitle(if (sex == 1) "她的主页" else "他的主页")
                                    Glide.with(mContext).load(uimage).apply(GLIDE_CONFIG_CIRCLE).into(portrait)
                                    name.text = uname.checkString()
                                    // The qualifier is needed because inside with(it[0]) the name
                                    // score means the item's field, which hides the view.
                                    this@UserHomeActivity.score.text = String.format("信用分: %s", score.checkString())
                                    age.text = String.format("年龄: %s", nl)
                                    fish_age.text = String.format("钓龄: %s", diaoling)
                                    car_info.text = String.format("%s (%s)\n车型: %s\n车牌号: %s", pinpaixinghao, carcolor, carstyle.checkString("不详"), chepaihao)
                                    var ownerStatus = czrzstr.checkString()
                                    // When the server returns "去认证", the screen shows "未认证"; any
                                    // other text is shown as it is. The same rule applies to the
                                    // real-name status.
                                    status_auth_owner.text = if (TextUtils.equals("去认证", ownerStatus)) "未认证" else ownerStatus
                                    var realStatus = smrzstr.checkString()
                                    status_auth_real.text = if (TextUtils.equals("去认证", realStatus)) "未认证" else realStatus
                                    trip_count.text = String.format("出行 (%d次)", cxcs)
                                    // Only the value 1 counts as followed; any other value sets
                                    // hasFollowed to false.
                                    hasFollowed = isguanzhu == 1
                                    text_follow.text = if (hasFollowed) "取消关注" else "关注"
                                }
                            }
                        }
                        refresh.isRefreshing = false
                    }
                }
            }

            override fun onFailed(what: Int, response: Response<UserHomeResp>?) {
                response?.get()?.msg?.let {
                    toast(it)
                }
                refresh.isRefreshing = false
            }
        }))
    }

    // Cancels any profile or follow request still tagged with this context.
    override fun onDestroy() {
        super.onDestroy()
        mContext?.let {
            CallServer.get().cancelBySign(it)
        }
    }
}
