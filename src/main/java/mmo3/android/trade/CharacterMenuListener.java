/*
 * Dispatches clicks on the character-select screen by the sender's zOrder: delete, create, enter
 * with the selected character, or touch one of four seats. Each action goes through a static
 * helper on CharSelectScreen or a command sent by GameView.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;

final class CharacterMenuListener implements ClickListener {
    final/* synthetic */ CharSelectScreen outer;

    CharacterMenuListener(CharSelectScreen scene) {
        this.outer = scene;
    }

    @Override
    public final void onClick(ClickableView sender) {
        SoundManager.playSound(R.raw.audio_11);
        switch (sender.zOrder) {
            case 1 :
                CharSelectScreen.showDeleteDialog(this.outer);
                return;
            case 2 :
                // From the list, creation goes through state 16, so that the list the reply (5,
                // state 6) brings is built anew; a panel closed there is opened again here.
                if (GameView.currentState == 6) {
                    GameView.sendCommand((byte) 16);
                    return;
                }
                new TabPanel(12007, MainActivity.instance.getString(R.string.create_character), new CharacterCreateScreen(), (byte) 16).show();
                return;
            case 3 :
                // The chosen character becomes the current player before command 19 is sent, so
                // selectedIndex must be a valid index into characters.
                GameState.instance.player = this.outer.characters[this.outer.selectedIndex];
                GameView.sendCommand((byte) 19);
                return;
            case 10 :
            case 11 :
            case 12 :
            case 13 :
                if (this.outer.canSelect) {
                    // Codes 10 to 13 map to seats 0 to 3; for example, zOrder 12 gives seat 2.
                    // Touches are ignored while canSelect is false.
                    CharSelectScreen.onSeatTouched(this.outer,sender.zOrder - 10);
                    return;
                }
                return;
            default :
                return;
        }
    }
}
