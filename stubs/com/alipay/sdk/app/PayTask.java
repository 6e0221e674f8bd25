// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask): billing can't be reached here, so every order answers resultStatus 6001 (cancelled, unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Pays orderInfo; blocks, so call it off the main thread. Answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
