/*
 * Flips one sound toggle and drives both sound rows from its new hidden state. The two labels, the
 * music and audio sliders and their value labels are all set active to match, and SoundManager is
 * enabled the same way. A hidden toggle therefore means sound on and every sound control active.
 */
package mmo3.android.trade;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

final class ToggleGroupListener implements ClickListener {
    final SettingsPage outer;
    final ClickableView toggle;
    final TextLabel panelA;
    final TextLabel panelB;

    ToggleGroupListener(SettingsPage settingsPage, ClickableView clickableView, TextLabel textLabel, TextLabel textLabel2) {
        this.outer = settingsPage;
        this.toggle = clickableView;
        this.panelA = textLabel;
        this.panelB = textLabel2;
    }

    @Override
    public final void onClick(ClickableView widget) {
        this.toggle.setHidden(!this.toggle.hidden);
        this.panelA.setActive(this.toggle.hidden);
        this.outer.musicSlider.setActive(this.toggle.hidden);
        this.outer.musicValueLabel.setActive(this.toggle.hidden);
        this.panelB.setActive(this.toggle.hidden);
        this.outer.audioSlider.setActive(this.toggle.hidden);
        this.outer.audioValueLabel.setActive(this.toggle.hidden);
        SoundManager.setEnabled(this.toggle.hidden);
    }
}
