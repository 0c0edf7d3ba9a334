/*
 * Shows each slider value in the settings page's audio value label and passes it to SoundManager
 * as the effect volume; for example, 7 shows "7" and sets volume 7.
 */
package mmo3.android.trade;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ProgressCallback;

final class OpacitySliderListener extends ProgressCallback {
    final SettingsPage outer;

    OpacitySliderListener(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void applyValue(int i) {
        this.outer.audioValueLabel.setPlainText(Integer.toString(i));
        SoundManager.setEffectVolume(i);
    }
}
