/*
 * Shows the account security screen from values stored in the default shared preferences. onCreate
 * wires a click on each row to open another screen, then calls injectData, which reads phone,
 * auth_sm and login_type. injectData masks the phone number, sets and colors the verification
 * status text, and hides the password and withdraw rows when login_type is 1. The phone screen is
 * always started for a result with request code 200, and the verification screen is too unless
 * authFlag is 1. onActivityResult reruns injectData only when one of these returns RESULT_OK.
 */
package com.galritix.fishing.structure.biz.mine.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.biz.mine.auth.AuthActivity
import com.galritix.fishing.structure.biz.mine.auth.AuthSubmitActivity
import com.galritix.fishing.structure.biz.mine.setting.password.PhoneCheckActivity

class SafeActivity : BaseActivity() {

    /**
     * 获取手机号码
     */
    private var phoneStr: String? = null

    /**
     * 获取审核结果
     */
    private var authFlag: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe)

        findViewById<ConstraintLayout>(R.id.phone_parent).setOnClickListener {
            val intent = Intent(mContext, PhoneModifyActivity::class.java)
            startActivityForResult(intent, 200)
        }

        // Only authFlag 1 opens AuthSubmitActivity with extra flag 1, and nothing waits for its
        // result. Every other value, including the default -1, starts AuthActivity for a result.
        findViewById<ConstraintLayout>(R.id.auth_parent).setOnClickListener {
            //未认证可以跳转到认证页面
            if (authFlag == 1) { //审核失败
                val intent = Intent(mContext, AuthSubmitActivity::class.java)
                intent.putExtra("flag", 1)
                startActivity(intent)
            } else {
                val intent = Intent(mContext, AuthActivity::class.java)
                startActivityForResult(intent, 200)
            }
        }

        findViewById<ConstraintLayout>(R.id.password_parent).setOnClickListener {
            val intent = Intent(mContext, PhoneCheckActivity::class.java)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.withdraw_parent).setOnClickListener {
            val intent = Intent(mContext, WithDrawActivity::class.java)
            startActivity(intent)
        }

        injectData()
    }

    /**
     * 注入数据
     */
    private fun injectData() {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        // Missing keys give "" and -1, and -1 falls to the else branches of both status lookups.
        phoneStr = sp.getString("phone", "")
        authFlag = sp.getInt("auth_sm", -1)

        findViewById<TextView>(R.id.auth).text = when (authFlag) {
            0 -> "审核中"
            1 -> "审核失败"
            2 -> "已认证"
            else -> "去审核"
        }

        //待审核，审核失败：#ff9500
        //已认证 #00a0e9
        findViewById<TextView>(R.id.auth)
                .setTextColor(Color.parseColor(

                        when (authFlag) {
                            0 -> "#ff9500"
                            1 -> "#ff9500"
                            2 -> "#00a0e9"
                            else -> "#ff9500"
                        }
                ))

        if (!TextUtils.isEmpty(phoneStr)) {
            // The first 3 and last 4 characters are kept, so "12345678901" becomes "123****8901".
            // A value shorter than 11 characters leaves the phone text as the layout set it.
            if (phoneStr!!.length >= 11) {
                findViewById<TextView>(R.id.phone)
                        .text = String.format("%s****%s", phoneStr!!.substring(0, 3), phoneStr!!.substring(phoneStr!!.length - 4))
            }
        } else {
            findViewById<TextView>(R.id.phone).text = "未添加手机号码"
        }

        //login_type 为 1 时隐藏 password_parent 和 withdraw_parent
        if (sp.getInt("login_type", 0) == 1) {
            findViewById<ConstraintLayout>(R.id.password_parent).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.withdraw_parent).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled returns leave the shown data unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 200) {
            injectData()
        }
    }


}
