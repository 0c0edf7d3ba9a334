package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;

/**
 * Sends the chosen alternate chat line and closes the tooltip.
 */
final class ChatPhraseListener implements OnSelectListener {
    final BattleScreen battle;
    final CompareTooltip dialog;

    ChatPhraseListener(BattleScreen battleScreen, CompareTooltip compareTooltip) {
        this.battle = battleScreen;
        this.dialog = compareTooltip;
    }

    @Override
    public final void onItemSelected(ClickableView list, int index) {
        // The tooltip is disposed for every selection, including an index of -1.
        dialog.dispose();
        // An out-of-range index only closes the tooltip.
        if (index >= 0 && index < GameState.instance.player.chatMessagesAlt.length) {
            this.battle.sendChat(GameState.instance.player.chatMessagesAlt[index]);
        }
    }
}
