/*
 * Starts a payment when the pay button is tapped. It disables the button, then picks the request
 * method on PayActivity from payType, flag and chosenTicket. The response listeners re-enable the
 * button on failure.
 */
package com.galritix.fishing.structure.common

import android.view.View
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import java.math.BigDecimal

internal class PayClickListener (private val activity: PayActivity): View.OnClickListener{

    override fun onClick(view: View) {
        // A zero or negative priceReal makes the tap do nothing; priceReal must be non-null, or
        // the !! throws.
        if (activity.priceReal!!.compareTo(BigDecimal.ZERO) <= 0) {
            return
        }

        // The button is disabled before any request, so repeated taps cannot send duplicate
        // requests while one is pending.
        activity.findViewById<TextView>(R.id.button_pay).text = "请求中..."
        activity.findViewById<TextView>(R.id.button_pay).isClickable = false

        when(activity.payType){

            /**
             * 支付宝支付
             */
            1->{
                    // With flag 0, a null chosenTicket fetches the payment SDK parameters and a
                    // chosen ticket calls requestTicketConsume instead; any other flag calls
                    // requestPointPay whatever the ticket.
                    if(activity.flag==0){
                        if (activity.chosenTicket == null) {
                            activity.requestAliPayParams()
                        } else {
                            activity.requestTicketConsume()
                        }
                    }else{
                        activity.requestPointPay()
                    }
            }
            /**
             * 微信支付
             */
            2->{
                    if(activity.flag==0){
                        if (activity.chosenTicket == null) {
                            activity.requestWxPayParams()
                        } else {
                            activity.requestTicketConsume()
                        }
                    }else{
                        activity.requestPointPay()
                    }
            }
            3->{
                // payType 3 asks for confirmation first: requestBuy runs only on 确定, and 取消
                // restores the button that was disabled above.
                StyledDialog.buildIosAlert("温馨提示", "确认支付？", object : MyDialogListener() {
                    override fun onFirst() {
                        activity.requestBuy()
                    }
                    override fun onSecond() {
                        activity.findViewById<TextView>(R.id.button_pay).text = "去支付"
                        activity.findViewById<TextView>(R.id.button_pay).isClickable = true
                    }
                }).setBtnText("确定","取消").setCancelable(true, true).show()
            }
            else->{
                // Any other payType, such as 0, leaves no method chosen, so the button is restored
                // and no request is sent.
                activity.toast("请选择支付方式")
                activity.findViewById<TextView>(R.id.button_pay).text = "去支付"
                activity.findViewById<TextView>(R.id.button_pay).isClickable = true
            }
        }
    }
}
