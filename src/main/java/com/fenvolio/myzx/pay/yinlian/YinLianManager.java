package com.fenvolio.myzx.pay.yinlian;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

/**
 * 描述：银联支付；结果由银联插件交给 activity 的 onActivityResult
 * （请求码 PayManager.PAY_REQUEST_CODE_YL，extra "pay_result" 为 success/fail/cancel）
 */
public class YinLianManager {

	public void YLPay(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
}
