/*
 * Posts status-bar notifications that open an activity when tapped. setPendingIntent must be
 * called before sendNotification, since the stored pending intent is attached to each
 * notification. One Notification object is reused for every send.
 */
package com.fenvolio.myzx.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationEngine {

	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private PendingIntent m_PendingItent;
	private Context mContext;
	public static final int DOWNING = 0;
	public static final int DOWNED = 1;
	public static NotificationEngine mNotificationEngine;

	public NotificationEngine(Context context) {
		mContext = context;
		m_NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		m_Notification = new Notification();
	}

	public void setPendingIntent(Intent mIntent) {
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equal intent updates
		// the extras of the existing pending intent.
		m_PendingItent = PendingIntent.getActivity(mContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void sendNotification(NotificationEngine mNotificationEngine,
			int drawableId, String tickerText, String title, String message,
			int ID) {
		// An id of 0 keeps the icon from an earlier send.
		if (drawableId != 0) {
			m_Notification.icon = drawableId;
		}
		// The static field records the engine passed in; cleanNotification resets it to null,
		// while ckeanAllNotification leaves it set.
		NotificationEngine.mNotificationEngine = mNotificationEngine;
		m_Notification.tickerText = tickerText;
		// Auto-cancel removes the notification when the user taps it; posting again with the same
		// ID replaces the earlier one.
		m_Notification.flags = Notification.FLAG_AUTO_CANCEL;
		m_Notification.setLatestEventInfo(mContext, title, message,
				m_PendingItent);
		m_NotificationManager.notify(ID, m_Notification);
	}

	public void cleanNotification(int ID) {
		m_NotificationManager.cancel(ID);
		NotificationEngine.mNotificationEngine = null;
	}

	public void ckeanAllNotification() {
		m_NotificationManager.cancelAll();
	}

}
