/*
 * Asks the Baidu location client for a single fix and hands it to the handler given at
 * construction. initLocation builds and configures the client on first use, then starts it. The
 * listener stops the client on the first result and passes that result to sendResult, which packs
 * the coordinates and an address string into a message. A later initLocation call starts the
 * stopped client again for another single fix.
 */
package com.fenvolio.myzx.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalrira.mobile.meipinjie.MYZXApplication;

/**
 * 定位管理：取一次百度定位，结果发给 handler
 * (what 301, obj "省,市,区", data 中 double "latitude"/"longitude"；定位不到时为 0,0 且 obj 为 "")
 */
public class BDLocationManager {
	private static final int LOCATION_RESULT = 301;

	private Handler mHandler;
	private LocationClient mLocationClient;

	public BDLocationManager(Handler handler) {
		mHandler = handler;
	}

	public void initLocation() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(MYZXApplication.getInstance().getContext());
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Stopping here keeps each start to one delivered result.
					mLocationClient.stop();
					sendResult(location);
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setProdName("MYZX");
			mLocationClient.setLocOption(option);
		}
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	private void sendResult(BDLocation location) {
		double latitude = location == null ? 0 : location.getLatitude();
		double longitude = location == null ? 0 : location.getLongitude();
		String address = "";
		// An address is built when any of the three parts is non-empty, and missing parts become
		// empty, e.g. province P, no city and district D give "P,,D".
		if (location != null && (StringUtils.isNotEmpty(location.getProvince())
				|| StringUtils.isNotEmpty(location.getCity())
				|| StringUtils.isNotEmpty(location.getDistrict()))) {
			address = part(location.getProvince()) + "," + part(location.getCity()) + ","
					+ part(location.getDistrict());
		}
		Message msg = mHandler.obtainMessage(LOCATION_RESULT, address);
		Bundle data = new Bundle();
		data.putDouble("latitude", latitude);
		data.putDouble("longitude", longitude);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private static String part(String s) {
		return s == null ? "" : s;
	}
}
