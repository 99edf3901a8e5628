// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing): there is no Alipay here, so payV2 never pays.
// It answers as Alipay does for an order that was not paid: resultStatus "4000" (订单支付失败) for an empty order
// string, else "6001" (用户中途取消).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        val (status, memo) = if (orderInfo.isNullOrEmpty()) "4000" to "订单支付失败" else "6001" to "用户中途取消"
        return mapOf("resultStatus" to status, "memo" to memo, "result" to "")
    }
}
