/*
 * Calls WXPayService.pay with the order's tn and turns the returned code into one PAY_RESULT_CODE
 * message that carries a status text for the handler.
 */
package com.fenvolio.myzx.pay.weixin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenvolio.myzx.json.Order;
import com.fenvolio.myzx.pay.PayManager;
import com.tencent.mm.sdk.openapi.WXPayService;

/**
 * 描述：微信支付（order.tn 为预支付交易单号），结果以 PAY_RESULT_CODE 发给 handler
 */
public class WXPayManager {

	public void WXPay(Activity activity, Handler handler, Order order) {
		int errCode = WXPayService.pay(activity, order.tn);
		Message msg = handler.obtainMessage();
		msg.what = PayManager.PAY_RESULT_CODE;
		// Only ERR_OK and ERR_USER_CANCEL get their own texts; every other code, known or not,
		// reports failure.
		if (errCode == WXPayService.ERR_OK) {
			msg.obj = "支付成功";
		} else if (errCode == WXPayService.ERR_USER_CANCEL) {
			msg.obj = "支付已取消";
		} else {
			msg.obj = "支付失败";
		}
		handler.sendMessage(msg);
	}
}
