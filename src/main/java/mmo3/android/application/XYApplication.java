/*
 * Sets up the process-wide application. It keeps a static instance, clears the profile cache and
 * starts the notification service. It exits if a related package is already running in another
 * process, and it records the first run time once in the XY_SP shared preferences.
 */
package mmo3.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.List;

import mmo3.packet.ProfileCache;

public class XYApplication extends Application {
    private static XYApplication xyApplication;

    /**
     * Null until onCreate has run.
     */
    public static XYApplication getInstance() {
        return xyApplication;
    }

    /**
     * Returns -1 when no first run time has been stored yet.
     */
    public final long getFirstRunTime() {
        return getSharedPreferences("XY_SP", 0).getLong("FRIST_RUN_TIME", -1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        xyApplication = this;
        ProfileCache.clearCache();
        startService(new Intent(this, XYNotificationServer.class));
        // 判断是否多开
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        int i = 0;
        // Another process whose name contains either of two package fragments counts as a second
        // copy: a short toast is shown and the process ends at once.
        while (i < list.size()) {
            ActivityManager.RunningAppProcessInfo info = list.get(i);
            if (!info.processName.equals(getPackageName())) {
                if (info.processName.indexOf("com.lantenor.xyfy") != -1 || info.processName.indexOf("com.xiaomi.xyfy") != -1) {
                    Toast.makeText(this, "已啟動俠緣", 0).show();
                    System.exit(0);
                }
            }
            i++;
        }
        SharedPreferences pref = getSharedPreferences("XY_SP", 0);
        SharedPreferences.Editor editor = pref.edit();
        // FRIST_RUN defaults to true, so the time is written only on the very first start and
        // later starts keep it.
        boolean isFristRun = pref.getBoolean("FRIST_RUN", true);
        if (isFristRun) {
            editor.putBoolean("FRIST_RUN", false);
            editor.putLong("FRIST_RUN_TIME", System.currentTimeMillis());
            editor.commit();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("low money");
        System.out.println(" free memory = " + Runtime.getRuntime().freeMemory());
        System.out.println(" max memory = " + Runtime.getRuntime().maxMemory());
    }
}
