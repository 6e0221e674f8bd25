/*
 * Receives a request id, a status code and text.
 */
package com.fenvolio.myzx.http;

public interface HttpCallBack {
	public void httpCallBack(int requestID, int responseStatus,
			String returnStr);

}
