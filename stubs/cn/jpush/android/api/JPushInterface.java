// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service here; a run or test sends the notification-opened broadcast itself.
package cn.jpush.android.api;

public class JPushInterface {
	/** Broadcast action when the user opens a notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** String extra of that broadcast: the message's extra fields as JSON. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** Nothing to configure: the stand-in has no service to log from. */
	public static void setDebugMode(boolean debug) {
	}
}
