// Stand-in for the UnionPay plug-in (com.unionpay.UPPayAssistEx): billing can't be reached here, so every payment answers "cancel" (unpaid). Starting no screen, it hands that answer to the paying activity's onActivityResult as the plug-in does: request code 10, RESULT_OK, String extra "pay_result" = "cancel", posted on the main looper (onActivityResult is called by reflection).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	/** The plug-in's own request code for its answer. */
	private static final int REQUEST_CODE = 10;

	/** Starts paying order tn in mode ("00" production, "01" test); 0 means the plug-in took it. */
	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		final Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot answer the payment", e);
				}
			}
		});
		return 0;
	}
}
