// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), fed by Android's LocationManager and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * start() and requestLocation() each hand the registered listeners one fix on the main looper: the
 * newest last known location of the gps, network and passive providers, with its address from
 * Geocoder.getFromLocation when the option asks for one. With no fix the listeners get 0,0 and no
 * address. Coordinates stay as Android gives them (WGS84), whatever coordinate type is asked.
 * <p>
 * A run or test sets the fix through the LocationManager (Robolectric: ShadowLocationManager
 * setLastKnownLocation / simulateLocation), and the address through the Geocoder the client uses:
 * sGeocoder when it is set (e.g. a Geocoder whose ShadowGeocoder has setFromLocation), else a new one.
 */
public class LocationClient {
	static Geocoder sGeocoder;

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		postFix();
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		postFix();
		return 0;
	}

	public void stop() {
		mStarted = false;
	}

	private void postFix() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		Location best = null;
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : PROVIDERS) {
				try {
					Location location = manager.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				} catch (RuntimeException e) {
					// provider unknown here, or no permission: ask the next one
				}
			}
		}
		if (best == null) {
			return new BDLocation(0, 0, null, null, null);
		}
		Address address = null;
		if (mOption.mIsNeedAddress && Geocoder.isPresent()) {
			Geocoder geocoder = sGeocoder != null ? sGeocoder : new Geocoder(mContext, Locale.CHINA);
			try {
				List<Address> found = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (IOException e) {
				address = null;
			} catch (IllegalArgumentException e) {
				address = null;
			}
		}
		if (address == null) {
			return new BDLocation(best.getLatitude(), best.getLongitude(), null, null, null);
		}
		String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
		return new BDLocation(best.getLatitude(), best.getLongitude(), address.getAdminArea(), city,
				address.getSubLocality());
	}
}
