/*
 * Routes an Order to Alipay, WeChat Pay or UnionPay by its pt value, after checking the fields
 * each one needs. A failed check is reported through the caller's Handler as a message with what
 * set to PAY_RESULT_CODE and a text obj; otherwise the matching manager held by this instance
 * takes over. A pt outside 0 to 2 does nothing and sends no message.
 */
package com.fenvolio.myzx.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.fenvolio.myzx.json.Order;
import com.fenvolio.myzx.pay.alipay.AliPayManager;
import com.fenvolio.myzx.pay.weixin.WXPayManager;
import com.fenvolio.myzx.pay.yinlian.YinLianManager;
import com.fenvolio.myzx.util.StringUtils;

import java.util.List;

/**
 * 描述：支付管理类
 */
public class PayManager {

	public static final int PAY_RESULT_CODE = 100;
	public static final int PAY_REQUEST_CODE_YL = 10;
	public static final int PAY_REQUEST_CODE_ALI = 101;

	private AliPayManager aliPayManager = new AliPayManager();
	private WXPayManager wxPayManager = new WXPayManager();
	private YinLianManager ylManager = new YinLianManager();

	/**
	 * 描述：支付管理
	 */
	public void pay(Activity activity, Handler handler, Order order) {

		//支付宝支付
		if (order.pt == 0) {
			// Alipay needs only a non-empty amount a.
			if (StringUtils.isEmpty(order.a)) {
				Message msg = handler.obtainMessage();
				msg.what = PAY_RESULT_CODE;
				msg.obj = "订单金额为空，交易失败";
				handler.sendMessage(msg);
			} else {
				aliPayManager.aliPay(activity, handler, order);
			}

			//微信支付
		} else if (order.pt == 1) {
			Message msg = handler.obtainMessage();
			msg.what = PAY_RESULT_CODE;
			// WeChat is checked for installation first, then a non-empty tn is required; the
			// message is obtained up front but sent only on failure.
			if (!getInstalledApps(activity)) {
				msg.obj = "请安装微信";
				handler.sendMessage(msg);
			} else if (StringUtils.isEmpty(order.tn)) {
				msg.obj = "交易流水号为空，交易失败";
				handler.sendMessage(msg);
			} else {
				wxPayManager.WXPay(activity, handler, order);
			}

			//银联支付
		} else if (order.pt == 2) {
			if (StringUtils.isEmpty(order.tn)) {
				Message msg = handler.obtainMessage();
				msg.what = PAY_RESULT_CODE;
				msg.obj = "交易流水号为空，交易失败";
				handler.sendMessage(msg);
			} else {
				// UnionPay receives only tn and a fixed mode string, without the handler.
				ylManager.YLPay(activity, order.tn, "00");
			}
		}
	}

	/**
	 * 描述：查看是否安装微信
	 */
	private boolean getInstalledApps(Context context) {

		// Scans every installed package for the WeChat package name and does not stop at the first
		// match.
		List <PackageInfo> pakageinfos = context.getPackageManager()
				.getInstalledPackages(0);
		boolean isInstall = false;
		for (int j = 0; j < pakageinfos.size(); j++) {
			String pak = pakageinfos.get(j).packageName;
			if ("com.tencent.mm".equals(pak)) {
				isInstall = true;
			}
		}
		return isInstall;
	}
}
