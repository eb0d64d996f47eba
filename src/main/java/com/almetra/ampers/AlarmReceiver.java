/*
 * Turns a fired alarm into a notification for the app itself: it looks up the package's launch
 * intent, wraps it in a pending intent, and posts an auto-cancelling notification with the app's
 * icon and label.
 */
package com.almetra.ampers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Receives an alarm set by NativeDataHelper.createAlarm and posts a notification that opens the
 * game.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		Intent game = pm.getLaunchIntentForPackage(context.getPackageName());
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(pm))
				.setContentIntent(PendingIntent.getActivity(context, 0, game, 0))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every alarm posts under id 0, so a newer alarm replaces any of these notifications still
		// showing instead of adding another.
		nm.notify(0, notification);
	}
}
