/*
 * Turns accelerometer readings into a screen angle of 0, 90, 180 or 270 and tells the listener
 * only when that angle changes. The constructor starts listening at once. For an Activity context
 * it also ties listening to that activity: resume registers, pause unregisters, and destroy
 * unregisters and removes the lifecycle callbacks.
 */
package com.fenvolio.myzx.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * 用加速度传感器判断手机的朝向：0 竖直, 90 向右横放, 180 倒置, 270 向左横放（顺时针转过的角度）。
 * 随所在 Activity 的 resume/pause 注册和注销传感器，Activity 销毁后停止。
 */
public class MySensorManager implements SensorEventListener, Application.ActivityLifecycleCallbacks {

	public interface OnScreenChangeListener {
		void onScreenChanged(int screen);
	}

	private SensorManager sensorManager;
	private Sensor sensor;
	private Activity activity;
	private OnScreenChangeListener listener;
	/**
	 * Last reported angle, starting at 0, so an upright first reading calls no listener.
	 */
	private int screen = 0;

	public MySensorManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		register();
		if (context instanceof Activity) {
			activity = (Activity) context;
			activity.getApplication().registerActivityLifecycleCallbacks(this);
		}
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	private void register() {
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void unregister() {
		if (sensor != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		// Lying flat (gravity mostly on z) says nothing about the orientation.
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		// Angle of the gravity vector in the screen plane, e.g. values (0, 9.8, z) give x 0 and y
		// -9.8, atan2(9.8, 0) is 90, so degree is 0.
		int degree = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		// Wraps the angle into 0..359, e.g. -90 becomes 270.
		degree = (degree % 360 + 360) % 360;
		// Rounds to the nearest quarter turn: 50 gives 95/90*90 = 90, and 330 gives 360, which
		// becomes 0.
		int newScreen = ((degree + 45) / 90 * 90) % 360;
		if (newScreen != screen) {
			screen = newScreen;
			if (listener != null) {
				listener.onScreenChanged(screen);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onActivityResumed(Activity a) {
		if (a == activity) {
			register();
		}
	}

	@Override
	public void onActivityPaused(Activity a) {
		if (a == activity) {
			unregister();
		}
	}

	@Override
	public void onActivityDestroyed(Activity a) {
		if (a == activity) {
			unregister();
			// After the activity is destroyed, its lifecycle is no longer followed.
			activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}
	}

	@Override
	public void onActivityCreated(Activity a, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity a) {
	}

	@Override
	public void onActivityStopped(Activity a) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle outState) {
	}
}
