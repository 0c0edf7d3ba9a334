/*
 * Handles clicks on the settings page: a sound plays first, then the widget's zOrder chooses the
 * action. Four high marker bits stand for radio-style button groups (flow rate, language, mission
 * trace, extract UI). For these, the pressed button is hidden, its siblings are shown, and the
 * value with the marker bit cleared is stored in GameState and saved. Plain values 1, 2, 3, 4, 5
 * and 7 open confirm dialogs or flip GameState and ScreenMetrics flags.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class SettingsClickListener implements ClickListener {
    final SettingsPage outer;

    SettingsClickListener(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void onClick(ClickableView widget) {
        SoundManager.playSound(R.raw.audio_11);
        // Bit 32768 marks a flow-rate button. The bit is not masked off here, but the byte cast
        // keeps only the low 8 bits: zOrder 32770 (32768 plus 2) stores 2.
        if ((widget.zOrder & 32768) != 0) {
            for (int i = 0; i < this.outer.flowRateButtons.length; i++) {
                this.outer.flowRateButtons[i].setHidden(false);
            }
            widget.setHidden(true);
            GameState.speedIndex = (byte) widget.zOrder;
            GameState.saveSettings();
        } else if ((widget.zOrder & 65536) != 0) {
            for (int i = 0; i < this.outer.languageButtons.length; i++) {
                this.outer.languageButtons[i].setHidden(false);
            }
            widget.setHidden(true);
            // & -65537 clears only bit 65536: zOrder 65539 gives language index 3.
            GameState.localeIndex = (byte) (widget.zOrder & -65537);
            GameState.applyLocale();
            GameState.saveMissionConfig();
        } else if ((widget.zOrder & 1048576) != 0) {
            for (int i = 0; i < this.outer.traceMissionButtons.length; i++) {
                this.outer.traceMissionButtons[i].setHidden(false);
            }
            widget.setHidden(true);
            // & -1048577 clears only bit 1048576, and applyLocale runs here as well before the
            // config is saved.
            GameState.followMode = (byte) (widget.zOrder & -1048577);
            GameState.applyLocale();
            GameState.saveMissionConfig();
        } else if ((widget.zOrder & 2097152) != 0) {
            for (int i = 0; i < this.outer.extractUiButtons.length; i++) {
                this.outer.extractUiButtons[i].setHidden(false);
            }
            widget.setHidden(true);
            // & -2097153 clears only bit 2097152; for example, zOrder 2097153 stores 1.
            GameState.extractUiIndex = (byte) (widget.zOrder & -2097153);
            GameState.saveMissionConfig();
        } else {
            switch (widget.zOrder) {
                case 1: {
                    SettingsPage settingsPage = this.outer;
                    PopupDialog popupDialog = new PopupDialog((byte) 0);
                    popupDialog.setText(MainActivity.instance.getString(R.string.sure));
                    String string = MainActivity.instance.getString(R.string.tip_reset_to_init);
                    popupDialog.addText(string, 4);
                    // The reset happens later, and only if ResetDialogCallback sees a widget with
                    // zOrder 8000.
                    DialogButtonAction dialogButtonAction = new ResetDialogCallback(settingsPage);
                    popupDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), dialogButtonAction);
                    popupDialog.show();
                    return;
                }
                case 2:
                    // Each flag toggle hides its widget while the flag is true, so the widget's
                    // hidden state mirrors the flag.
                    GameState.lockScreen = !GameState.lockScreen;
                    this.outer.lockScreenToggle.setHidden(GameState.lockScreen);
                    GameState.saveMissionConfig();
                    return;
                case 3:
                    // Cases 3, 5 and 7 call applyBounds(null) after flipping their ScreenMetrics
                    // flag instead of saving the mission config.
                    ScreenMetrics.flagOne = !ScreenMetrics.flagOne;
                    this.outer.expandMapToggle.setHidden(ScreenMetrics.flagOne);
                    SettingsPage.applyBounds(null);
                    return;
                case 4: {
                    SettingsPage settingsPage = this.outer;
                    PopupDialog popupDialog = new PopupDialog((byte) 0);
                    popupDialog.setText(MainActivity.instance.getString(R.string.set_bounds));
                    popupDialog.refreshContent();
                    // The selection from this dialog reaches applyBounds through
                    // BoundsDialogCallback.
                    DialogButtonAction dialogButtonAction = new BoundsDialogCallback(settingsPage);
                    popupDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), dialogButtonAction);
                    popupDialog.show();
                    return;
                }
                case 5:
                    ScreenMetrics.flagTwo = !ScreenMetrics.flagTwo;
                    this.outer.componentScaleToggle.setHidden(ScreenMetrics.flagTwo);
                    SettingsPage.applyBounds(null);
                    return;
                case 7:
                    ScreenMetrics.flagThree = !ScreenMetrics.flagThree;
                    this.outer.textScaleToggle.setHidden(ScreenMetrics.flagThree);
                    SettingsPage.applyBounds(null);
                    return;
                default:
                    return;
            }
        }
    }
}
