/*
 * Builds an order string from the Order's fields and runs the payment SDK's blocking pay call on a
 * new thread. It then sends the handler a PAY_RESULT_CODE message whose obj is a user-facing text
 * chosen from the result's status.
 */
package com.fenvolio.myzx.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fenvolio.myzx.json.Order;
import com.fenvolio.myzx.pay.PayManager;

/**
 * 描述：支付宝支付，结果以 PAY_RESULT_CODE 发给 handler
 */
public class AliPayManager {

	public void aliPay(final Activity activity, final Handler handler, Order order) {
		final String orderInfo = "out_trade_no=\"" + order.o + "\"&subject=\"" + order.n
				+ "\"&body=\"" + order.n + "\"&total_fee=\"" + order.a
				+ "\"&notify_url=\"" + order.r + "\"";
		// 支付宝的支付调用会阻塞，不能在主线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = handler.obtainMessage();
				msg.what = PayManager.PAY_RESULT_CODE;
				msg.obj = getResultMsg(getResultStatus(result));
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String getResultStatus(String result) {
		String key = "resultStatus={";
		// Extracts the text between resultStatus={ and the next }: for
		// resultStatus={6001};memo=... it returns 6001, and a null result or missing marker gives
		// an empty status.
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}

	private String getResultMsg(String status) {
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("8000".equals(status)) {
			return "支付结果确认中";
		} else if ("6001".equals(status)) {
			return "支付已取消";
		} else if ("6002".equals(status)) {
			return "网络连接出错，支付失败";
		}
		// Any other status, including an empty one, is reported as a failure.
		return "支付失败";
	}
}
