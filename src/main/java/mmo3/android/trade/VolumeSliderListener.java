/*
 * Divides each slider value by ten to get a brightness, so 7 gives 0.7. The value is always stored
 * in dimBrightness, but it is applied at once only while the brightness toggle is shown.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.IntListener;
import game.main.MainActivity;

final class VolumeSliderListener implements IntListener {
    final SettingsPage outer;

    VolumeSliderListener(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void onValue(int i) {
        if (!this.outer.brightnessToggle.hidden) {
            MainActivity.instance.setBrightness(((float) i) / 10.0f);
        }
        MainActivity.instance.dimBrightness = ((float) i) / 10.0f;
    }
}
