/*
 * Shows each slider value in the settings page's music value label and passes the same number to
 * SoundManager as the music volume.
 */
package mmo3.android.trade;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ProgressCallback;

final class ScaleSliderListener extends ProgressCallback {
    final SettingsPage outer;

    ScaleSliderListener(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void applyValue(int i) {
        this.outer.musicValueLabel.setPlainText(Integer.toString(i));
        SoundManager.setMusicVolume(i);
    }
}
