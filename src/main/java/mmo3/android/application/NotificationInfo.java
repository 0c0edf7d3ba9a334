/*
 * Holds one scheduled notification: its offset in milliseconds from the first run time, its text,
 * its title and an icon that is always the app icon.
 */
package mmo3.android.application;

import com.lantenor.game.uc.R;

public final class NotificationInfo {

    public NotificationInfo(long offsetMillis, String message, String title) {
        this.offsetMillis = offsetMillis;
        this.message = message;
        this.title = title;
        icon = R.drawable.icon;
    }

    public long offsetMillis;
    public String message;
    public String title;
    public int icon;

}
