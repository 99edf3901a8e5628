/*
 * Shows a read-only cost breakdown built from the "cost" Parcelable extra and the "count"
 * Serializable extra, with one TextView per figure.
 */
package com.galritix.fishing.structure.biz.trip

import android.os.Bundle
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.CostCalcResp
import com.galritix.fishing.util.checkString
import kotlinx.android.synthetic.main.activity_price_info.*

// 费用明细
class PriceInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_price_info)
        val cost = intent.getParcelableExtra<CostCalcResp.Cost>("cost")
        // An absent extra, or one that isn't an Int, shows 0 riders.
        val amount = intent.getSerializableExtra("count") as? Int
        // Each price goes through checkString with "0" as its argument, including when cost itself
        // is missing and the field is therefore null.
        total.text = String.format("总费用: %s元", cost?.totalpeice.checkString("0"))
        other.text = String.format("其他费用(高速费): %s元", cost?.qitprice.checkString("0"))
        count.text = String.format("拼车人数: %d人", amount ?: 0)
        passenger.text = String.format("乘客支出: %s元/人", cost?.chengkezhichufeiyong.checkString("0"))
        driver.text = String.format("车主收益: %s元", cost?.chezhushouyifeiyong.checkString("0"))
    }
}
