package mmo3.android.trade;

import game.android.battle.GameState;
import game.main.GameView;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * Clicks on the character creation screen. The button ids (zOrder) are 1 create, 2 male, 3 female,
 * 4 name field, 5 random name, 0x10|i hair, 0x20|i hair colour and 0x30|i face.
 */
final class CreateScreenClickListener implements ClickListener {

	final CharacterCreateScreen screen;

	CreateScreenClickListener(CharacterCreateScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(ClickableView comp) {
		final CharacterCreateScreen s = this.screen;
		final int id = comp.zOrder;
		switch (id) {
		case 1:
			CharacterCreateScreen.createCharacter(s);
			return;
		case 2:
		case 3:
			final byte gender = (byte) (id == 2 ? 1 : 0);
			if (s.gender == gender) {
				return;
			}
			s.gender = gender;
			s.maleButton.setHidden(gender == 1);
			s.femaleButton.setHidden(gender == 0);
			CharacterCreateScreen.refreshFeatureButtons(s);
			s.refreshAvatar();
			s.nameInput.setPlainText(s.randomName());
			return;
		case 4:
			GameView.instance.showInputDialog((byte) 2, s.nameInput.getText(), s.nameInput.getCaption(), 20, s.nameInput);
			return;
		case 5:
			s.nameInput.setPlainText(s.randomName());
			return;
		}
		final int index = id & 0x0f;
		switch (id & 0xf0) {
		case 0x10:
			s.hairIndex = select(s.hairButtons, s.hairSelector, s.hairIndex, index);
			break;
		case 0x20:
			s.hairColorIndex = select(s.colorButtons, s.colorSelector, s.hairColorIndex, index);
			break;
		case 0x30:
			s.faceIndex = select(s.faceButtons, s.faceSelector, s.faceIndex, index);
			break;
		default:
			return;
		}
		s.refreshAvatar();
	}

	/** Marks the chosen button, moves the selector onto it and returns the new index. */
	private static int select(ClickableView[] buttons, AnimatedView selector, int current, int index) {
		buttons[current].setHidden(false);
		buttons[index].setHidden(true);
		selector.x = buttons[index].x - GameState.coronaOffset[0];
		selector.y = buttons[index].y - GameState.coronaOffset[1];
		return index;
	}
}
