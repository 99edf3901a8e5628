/*
 * Shows a checkbox preset from the boolean "pay" extra (false when the extra is missing). On
 * confirm it returns the checkbox state under the same "pay" key with RESULT_OK, then closes.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import kotlinx.android.synthetic.main.activity_help.*

/**
 * 有偿共享说明: 带入当前是否有偿(pay)，返回用户的选择(pay)
 */
class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        check_box.isChecked = intent.getBooleanExtra("pay", false)
        button_confirm.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("pay", check_box.isChecked))
            finish()
        }
    }
}
