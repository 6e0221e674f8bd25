// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption).
package com.baidu.location;

/** Of the options, only "need address" changes what the stand-in client does. */
public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving, Hight_Accuracy, Device_Sensors
	}

	LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	boolean mIsNeedAddress;
	String mAddrType;
	String mCoorType;
	String mProdName;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setProdName(String prodName) {
		mProdName = prodName;
	}
}
