/*
 * Applies one tap on a settings option button. The button's zOrder names its option group with one
 * flag bit and carries the chosen value in the lower bits. The matching group's buttons are all
 * reset, the tapped one is marked, the value is written to a static GameState setting and the
 * settings are saved. Bit 16384 instead opens the battle chat editor, and a zOrder of exactly 1
 * asks to confirm a reset.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.ChatInfo;

final class OptionToggleListener implements ClickListener {
    final SettingsScreen panel;
    OptionToggleListener(SettingsScreen panelA) {
        panel = panelA;
    }
    @Override
    public final void onClick(ClickableView item) {
        // A high flag bit selects the option group, the remaining bits carry the chosen value.
        int z = item.zOrder;
        // The click sound plays for every tap, even when no branch below matches.
        SoundManager.playSound(R.raw.audio_11);
        // The bits are tested in this order and the first set one wins; 16384 is tested only after
        // all the group bits.
        if ((z & 32768) != 0) {
            // Clearing the whole group before marking the pressed button leaves one button
            // marked (hidden is the option's marked look, as applyOptions sets it).
            for (int i = 0; i < panel.screenOptions[0].length; i++) {
                panel.screenOptions[0][i].setHidden(false);
            }
            item.setHidden(true);
            // Here -32769 is the complement of 32768, so only the value bits remain. Example: z =
            // 32769 (flag 32768 plus 1) gives 1, which the next step turns into 2, so screenMode
            // ends as 0 or 2 only.
            GameState.screenMode = (byte) (z & -32769);
            if (GameState.screenMode != 0) {
                GameState.screenMode = 2;
            }
            GameState.saveSettings();
        } else if ((z & 131072) != 0) {
            for (int i2 = 0; i2 < panel.screenOptions[1].length; i2++) {
                panel.screenOptions[1][i2].setHidden(false);
            }
            item.setHidden(true);
            GameState.teamPlayerInfo = (byte) (z & -131073);
            GameState.saveSettings();
        } else if ((z & 262144) != 0) {
            for (int i3 = 0; i3 < panel.screenOptions[2].length; i3++) {
                panel.screenOptions[2][i3].setHidden(false);
            }
            item.setHidden(true);
            // The raw value passes through SettingsScreen.toLimit before it becomes the show
            // range.
            GameState.showRange = SettingsScreen.toLimit(z & -262145);
            GameState.saveSettings();
        } else if ((z & 524288) != 0) {
            for (int i4 = 0; i4 < panel.screenOptions[3].length; i4++) {
                panel.screenOptions[3][i4].setHidden(false);
            }
            item.setHidden(true);
            // Value 0 enables sound: z = 524288 gives true, while z = 524289 gives false.
            GameState.soundEnabled = (z & -524289) == 0;
            GameState.saveSettings();
        } else if ((z & 1048576) != 0) {
            for (int i5 = 0; i5 < panel.teamOptions[0].length; i5++) {
                panel.teamOptions[0][i5].setHidden(false);
            }
            item.setHidden(true);
            // Like the other byte-valued groups, teamMode stores the masked value directly.
            GameState.teamMode = (byte) (z & -1048577);
            GameState.saveSettings();
        } else if ((z & 2097152) != 0) {
            for (int i6 = 0; i6 < panel.teamOptions[1].length; i6++) {
                panel.teamOptions[1][i6].setHidden(false);
            }
            item.setHidden(true);
            GameState.inviteJoinMode = (byte) (z & -1048577);
            GameState.saveSettings();
        } else if ((z & 4194304) != 0) {
            for (int i7 = 0; i7 < panel.chatOptions[0].length; i7++) {
                panel.chatOptions[0][i7].setHidden(false);
            }
            item.setHidden(true);
            // A value of 0 turns the filter on, anything else turns it off. The chat is refreshed
            // so the filter takes effect at once.
            GameState.chatFilter = (z & -4194305) == 0;
            GameState.saveSettings();
            ChatInfo.instance.refreshMessages();
        } else if ((z & 8388608) != 0) {
            for (int i8 = 0; i8 < panel.chatOptions[1].length; i8++) {
                panel.chatOptions[1][i8].setHidden(false);
            }
            item.setHidden(true);
            GameState.chatWorldOn = (z & -8388609) == 0;
            GameState.saveSettings();
        } else if ((z & 16777216) != 0) {
            for (int i9 = 0; i9 < panel.chatOptions[2].length; i9++) {
                panel.chatOptions[2][i9].setHidden(false);
            }
            item.setHidden(true);
            GameState.localChannel = (z & -16777217) == 0;
            GameState.saveSettings();
        } else if ((z & 33554432) != 0) {
            for (int i10 = 0; i10 < panel.chatOptions[3].length; i10++) {
                panel.chatOptions[3][i10].setHidden(false);
            }
            item.setHidden(true);
            GameState.schoolChannel = (z & -33554433) == 0;
            GameState.saveSettings();
        } else if ((z & 67108864) != 0) {
            for (int i11 = 0; i11 < panel.battleOptions[0].length; i11++) {
                panel.battleOptions[0][i11].setHidden(false);
            }
            item.setHidden(true);
            // True only when the masked byte equals 1. This group calls sendSettings instead of
            // saveSettings.
            GameState.autoBattle = (byte) (z & -134217729) == 1;
            GameState.sendSettings();
        } else if ((z & 134217728) != 0) {
            for (int i12 = 0; i12 < panel.battleOptions[1].length; i12++) {
                panel.battleOptions[1][i12].setHidden(false);
            }
            item.setHidden(true);
            GameState.autoBattleMode = (byte) (z & -134217729);
            GameState.saveSettings();
        } else if ((z & 268435456) != 0) {
            for (int i13 = 0; i13 < panel.battleOptions[2].length; i13++) {
                panel.battleOptions[2][i13].setHidden(false);
            }
            item.setHidden(true);
            // Unlike the sound and chat groups, any nonzero value turns backShow on and 0 turns it
            // off.
            GameState.backShow = (z & -268435457) != 0;
            GameState.saveSettings();
        } else if ((z & 536870912) != 0) {
            for (int i14 = 0; i14 < panel.battleOptions[3].length; i14++) {
                panel.battleOptions[3][i14].setHidden(false);
            }
            item.setHidden(true);
            GameState.duelType = (byte) (z & -536870913);
            GameState.saveSettings();
        } else if ((z & 1073741824) != 0) {
            for (int i15 = 0; i15 < panel.battleOptions[4].length; i15++) {
                panel.battleOptions[4][i15].setHidden(false);
            }
            item.setHidden(true);
            GameState.hpmpShow = (byte) (z & -1073741825);
            GameState.saveSettings();
        } else if ((z & 16384) != 0) {
            // The value left after clearing 16384 is passed to the battle chat editor together
            // with the screen.
            SettingsScreen.showBattleChatEditor(panel, z & -16385);
        } else if (z == 1) {
            // Only a zOrder of exactly 1 reaches the reset confirmation; any other unflagged value
            // does nothing beyond the sound.
            SettingsScreen.confirmReset(panel);
        }
    }
}
