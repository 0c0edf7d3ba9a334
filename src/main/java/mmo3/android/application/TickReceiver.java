/*
 * Runs on the clock-tick broadcast, which the system sends once a minute, and shows each
 * notification whose due time falls in the current minute. The due time is the application's first
 * run time plus the entry's offset, and it is compared field by field in the default calendar.
 */
package mmo3.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

final class TickReceiver extends BroadcastReceiver {

    final XYNotificationServer context;

    TickReceiver(XYNotificationServer xyNotificationServer) {
        context = xyNotificationServer;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        // Every entry is checked on each tick, so one broadcast can show several. For example, a
        // first run at 10:05 with an offset of 82800000 ms (23 hours) makes that entry due at
        // 09:05 the next day.
        for (int i = 0; i < context.notifications.length; i++) {
            NotificationInfo info = context.notifications[i];
            Date now = new Date();
            Date notificationTime = new Date(XYApplication.getInstance().getFirstRunTime() + info.offsetMillis);
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            int currentDay = c.get(Calendar.DAY_OF_YEAR);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentMinitue = c.get(Calendar.MINUTE);
            int currentYear = c.get(Calendar.YEAR);
            c.setTime(notificationTime);
            int notificationDay = c.get(Calendar.DAY_OF_YEAR);
            int notificationHour = c.get(Calendar.HOUR_OF_DAY);
            int notificationMinitue = c.get(Calendar.MINUTE);
            int notificationYear = c.get(Calendar.YEAR);
            // The year, the day of the year, the hour and the minute must all
            // match.
            if (currentYear == notificationYear && currentDay == notificationDay && currentHour == notificationHour && currentMinitue == notificationMinitue) {
                context.showNotification(info);
            }

        }
    }
}
