// Stand-in for the WeChat SDK's pay request (IWXAPI.sendReq of a PayReq, answered in WXPayEntryActivity.onResp): WeChat can't be reached here, so every request answers errCode -2 (cancelled, unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXPayService {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	/** Sends the pay request for prepayId and answers WeChat's errCode. */
	public static int pay(Context context, String prepayId) {
		return ERR_USER_CANCEL;
	}
}
