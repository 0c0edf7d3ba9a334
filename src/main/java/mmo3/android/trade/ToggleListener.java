/*
 * Flips the brightness toggle. While it is shown rather than hidden, the brightness slider is
 * active and MainActivity is told to dim; hiding it turns both off.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class ToggleListener implements ClickListener {
    final SettingsPage outer;

    ToggleListener(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void onClick(ClickableView widget) {
        this.outer.brightnessToggle.setHidden(!this.outer.brightnessToggle.hidden);
        this.outer.brightnessSlider.setActive(!this.outer.brightnessToggle.hidden);
        MainActivity.instance.setBrightnessDimmed(!this.outer.brightnessToggle.hidden);
    }
}
