/*
 * Handles a button press in a pet dialog opened for an NPC. The old dialog is closed first. If the
 * player has no pet slots, only a tip is shown. Otherwise the pressed button's zOrder decides the
 * next step: either a selection list of the player's pets, or a confirmation dialog that quotes
 * the player's summed pet value beside the copper icon.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.actor.Npc;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class PetRecoverAction extends DialogButtonAction
{
	final ChatInfo panel;
	final Npc owner;

	PetRecoverAction(ChatInfo chatInfo, Npc npc)
	{
		this.panel = chatInfo;
		this.owner = npc;
	}

	@Override
	public final void onAction(PopupDialog d, ClickableView b, byte code)
	{
		d.dispose();
		// With no pet slots neither branch below can do anything useful, so the tip replaces both.
		if (GameState.instance.player.countPetSlots() == 0)
		{
			(GameView.instance).showTip((MainActivity.instance).getString(R.string.tip_without_pet));
		}
		else switch (b.zOrder)
		{
		// zOrder 1 lists one description per pet. The slot indices go to PetSelectListener so that
		// a chosen row can be mapped back to its slot.
		case 1:
		{
			Short[] ps = GameState.instance.player.getPetSlotIndices();
			Vector v = GameState.instance.player.describePets(2);
			String[] ss = new String[v.size()];

			for (int i = 0; i < ps.length; ++i)
			{
				ss[i] = (String)(v.elementAt(i));
			}

			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText((MainActivity.instance).getString(R.string.recover_pet_tired));
			dialog.showSelectionList(ss, new PetSelectListener(this,dialog,ps));
			dialog.show();

			break;
		}
		// zOrder 0 asks for confirmation, but a summed value of 0 gets a tip instead. Any other
		// zOrder does nothing after the dialog is closed.
		case 0:
			if (GameState.instance.player.sumPetValue() == 0)
			{
				(GameView.instance).showTip((MainActivity.instance).getString(R.string.tip_recover_pet_1));
			}
			else
			{
				RichText tip = new RichText(Layout.fontSize);
				tip.setColor(-13753339);
				tip.appendText((MainActivity.instance).getString(R.string.tip_recover_pet_2_1));
				tip.appendIcon(GameState.copperIcon);
				tip.appendStyledText(" " + GameState.instance.player.sumPetValue(), -8643043);
				tip.appendText((MainActivity.instance).getString(R.string.tip_recover_pet_2_2));

				PopupDialog dialog = new PopupDialog((byte) 0);
				// PetSendReply handles the OK press of the confirmation dialog.
				PetSendReply listener = new PetSendReply(this);
				dialog.setText((MainActivity.instance).getString(R.string.sure));
				dialog.addAlignedText(tip, 4);
				dialog.addCloseButton((MainActivity.instance).getString(R.string.ok),listener);
				dialog.show();
			}

			break;
		}
	}
}
