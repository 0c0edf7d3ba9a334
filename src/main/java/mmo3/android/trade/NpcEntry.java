/*
 * Builds one list-mode row for a nearby NPC: an icon centred in the leftmost sixth of the row,
 * then a label with the NPC's name and tile coordinates. getNpc hands the NPC back to the screen's
 * selection listener, and a null NPC leaves the row without children.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Npc;
import game.android.battle.GameState;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

final class NpcEntry extends ClickableView {

	final SurroundNpcsScreen	owner;

	private Npc					npc;
	private EffectView			icon;
	private TextLabel			nameLabel;
	private ImageWidget			placeholder;

	public NpcEntry(SurroundNpcsScreen parent, int idx, int labelWidth, int labelHeight, Npc target) {
		super(idx, 0, 0, labelWidth, labelHeight);
		owner = parent;

		npc = target;
		if (npc != null) {
			if (npc.animation != null) {
				icon = new EffectView(npc.animation.copy());
				icon.setSize(GameState.sizes[0], GameState.sizes[1]);
				// (width / 6 - icon width) >> 1 centres the icon within the first sixth; a
				// 600-wide row with a 60-wide icon puts it at x = 20.
				icon.x = width / 6 - icon.width >> 1;
				icon.y = height - icon.height >> 1;
				addChild(icon);
			} else {
				// Without an animation, a static icon is picked at index speed - 55. Results 80
				// and 81 are forced to -1, and any index outside micons leaves the row with no
				// icon.
				int iconIndex = npc.speed - 55;
				if (iconIndex == 80 || iconIndex == 81) {
					iconIndex = -1;
				}
				if (iconIndex >= 0 && iconIndex < GameState.micons.length) {
					placeholder = new ImageWidget(0, 0);
					placeholder.setFrameWithFlags(GameState.micons[iconIndex], true, false);
					placeholder.x = width / 6 - placeholder.width >> 1;
					placeholder.y = height - placeholder.height >> 1;
					addChild(placeholder);
				}
			}

			nameLabel = new TextLabel(width / 6, 0);
			nameLabel.setAlignment(33);
			nameLabel.setPlainText(npc.label + MainActivity.instance.getString(R.string.left_brackets) + npc.getTileX()
					+ MainActivity.instance.getString(R.string.comma) + npc.getTileY() + MainActivity.instance.getString(R.string.right_brackets));
			nameLabel.y = height - nameLabel.height >> 1;
			addChild(nameLabel);
		}
	}

	public final Npc getNpc() {
		return npc;
	}
}
