/*
 * Keeps at most one dialog in a static field. Each show first dismisses and drops the previous
 * one, then builds a titleless dialog from the waiting_dialog layout and shows it. cancelDialog is
 * the one way to close it from code.
 */
package com.fenvolio.myzx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.util.StringUtils;

/**
 * One modal waiting dialog at a time: a spinner with an optional message.
 */
public class WaitingDialog {
	private static Dialog mDialog;

	public static void show(Context context, String message, boolean cancelable) {
		// Clears any earlier dialog so it is not left open with no reference to it.
		cancelDialog();
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.waiting_dialog);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView text = (TextView) mDialog.findViewById(R.id.tv);
		text.setText(message);
		text.setVisibility(StringUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	public static void cancelDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
