/*
 * Runs as a background service that shows fixed reminder notifications at set offsets after the
 * first run. Starting it registers a TickReceiver for the clock-tick broadcast. That receiver
 * reads this service's notifications array and calls showNotification for each entry that falls
 * due.
 */
package mmo3.android.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lantenor.game.uc.MainActivity;
import com.lantenor.game.uc.R;

public class XYNotificationServer extends Service {

    /**
     * Offsets in milliseconds after the first run: 23 hours, 25 hours, 167 hours and 169 hours.
     */
    protected final NotificationInfo[] notifications = {
            new NotificationInfo(
                    82800000L,
                    "糟糕，你被别人偷袭了！快去检查是否有被爆掉东西。",
                    "侠缘"),
            new NotificationInfo(
                    90000000L,
                    "你有新请求：美女主播@你为好友，快进入游戏查看私信吧！",
                    "侠缘"),
            new NotificationInfo(
                    601200000L,
                    "糟糕，你被别人偷袭了！快去检查是否有被爆掉东西。",
                    "侠缘"),
            new NotificationInfo(
                    608400000L,
                    "你有新请求：美女主播@你为好友，快进入游戏查看私信吧！",
                    "侠缘"),
    };

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        System.out.println("onStartNaviteNofite");
        IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
        registerReceiver(new TickReceiver(this), filter);
        new Thread(new RandomDelayTask(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected final void showNotification(NotificationInfo notificationInfo) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();//当前时间  
        String message = notificationInfo.title;
        // The entry's message is both the ticker text and the body, and its title is the heading.
        Notification notification = new Notification(R.drawable.icon, notificationInfo.message, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;
        notification.setLatestEventInfo(getApplicationContext(), message, notificationInfo.message, contentIntent);
        // Id 0 is shared, so a new notification replaces one still showing. FLAG_AUTO_CANCEL
        // removes it when tapped, and CLEAR_TOP with SINGLE_TOP brings back an existing activity
        // instead of stacking a new one.
        notificationManager.notify(0, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass call runs onStart and so registers the receiver; START_REDELIVER_INTENT
        // has the system restart the service with its last intent if it is killed.
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }
}
