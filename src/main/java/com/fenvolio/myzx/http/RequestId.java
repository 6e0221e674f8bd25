/*
 * Request ids passed back through HttpCallBack identify callers.
 */
package com.fenvolio.myzx.http;

public class RequestId {
	
	public static final int ID_DOWNLOAD_APK = 1019;  
}
