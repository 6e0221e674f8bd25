/*
 * Shows short on-screen messages through one shared Toast that is reused between calls.
 * getInstance creates the object once and takes the application context, which every later call
 * uses. Each show method first prepares the toast with initToastWithText or initToastWithView,
 * then sets gravity or view, then calls show. The createType field records which kind of toast is
 * held, so switching between text and a custom view cancels the old toast and builds a new one.
 */
package com.fenvolio.myzx.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.dalrira.mobile.meipinjie.MYZXApplication;

@SuppressLint("ShowToast")
public class MyToast { // 弹出吐司
	private static MyToast mToast;
	private static Context context;
	/**
	 * Holds "text" or "view" once a toast exists, naming which init method built it.
	 */
	private String createType = "";
	private Toast toast;
	public static final int TOAST_SUCCESS_VIEW = 0;
	public static final int TOAST_FAILED_VIEW = 1;
	public static final int TOAST_WAITING_VIEW = 2;

	public static MyToast getInstance() {
		if (mToast == null) {
			mToast = new MyToast();
			context = MYZXApplication.getInstance().getContext();
		}
		return mToast;
	}

	public void showText(int resId, int duration) {
		// getText keeps any styled spans in the resource string, unlike the getString call in the
		// positioned overload.
		CharSequence text = context.getResources().getText(resId);
		showText(text, duration);
	}

	public void showText(CharSequence cs, int duration) {
		initToastWithText(cs, duration);
		show();
	}

	public void showText(CharSequence cs, int duration, int gravity, int xOffset, int yOffset) {
		initToastWithText(cs, duration);
		// Gravity is set after init, so a reused text toast keeps the gravity of an earlier
		// positioned call until another positioned call changes it.
		toast.setGravity(gravity, xOffset, yOffset);
		show();
	}

	public void showText(int resId, int duration, int gravity, int xOffset, int yOffset) {
		CharSequence text = context.getString(resId);
		showText(text, duration, gravity, xOffset, yOffset);
	}

	public void showTextInCenter(CharSequence cs, int duration) {
		showText(cs, duration, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}

	public void showTextInCenter(int resId, int duration) {
		showText(resId, duration, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}

	public void showView(View view, int duration) {
		// The empty text only satisfies makeText; setView then replaces the layout that holds it.
		initToastWithView("", duration);
		toast.setView(view);
		show();
	}

	public void showViewInCenter(View view, int duration) {
		initToastWithView("", duration);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(view);
		show();
	}

	public void showIconViewInCenter(int showView, String text) {
		initToastWithView("", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(toastShowView(context, showView, text));

		show();

	}

	public View toastShowView(Context mContext, int showView, String text) {
		View view = View.inflate(mContext, R.layout.my_toast_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.toast_view_img);
		// Only TOAST_SUCCESS_VIEW and TOAST_FAILED_VIEW set an icon; any other value, including
		// TOAST_WAITING_VIEW, leaves the image from the layout unchanged.
		if (showView == TOAST_SUCCESS_VIEW) {
			iv.setBackgroundResource(R.drawable.success);
		} else if (showView == TOAST_FAILED_VIEW) {
			iv.setBackgroundResource(R.drawable.error);
		}
		TextView tv = (TextView) view.findViewById(R.id.toast_view_text);
		tv.setText(text);
		return view;
	}

	private void initToastWithText(CharSequence cs, int duration) {
		// A text toast is rebuilt when none exists or the current one was made for a custom view;
		// otherwise its text and duration are updated in place.
		if (toast == null || createType.equals("view")) {
			cancel();
			createType = "text";
			toast = Toast.makeText(context, cs, duration);
		} else {
			toast.setText(cs);
			toast.setDuration(duration);
		}
	}

	private void initToastWithView(CharSequence cs, int duration) {
		// When a view toast already exists it is kept as is, so the duration passed here is not
		// applied to it.
		if (toast == null || createType.equals("text")) {
			cancel();
			createType = "view";
			toast = Toast.makeText(context, cs, duration);
		}
	}

	public void cancel() {
		if (toast != null) {
			toast.cancel();
			// Clearing the field makes the next init call build a fresh toast.
			toast = null;
		}
	}

	public void show() {
		// Needs an init call first; right after cancel the field is null.
		toast.show();
	}
}
