/*
 * Turns a choice in one of three picker columns into TradePage's typeIndex, subTypeIndex and
 * rankIndex, resetting the narrower indexes whenever a wider one changes.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.OnItemChosenListener;

final class TypeSelectListener2 implements OnItemChosenListener {
	private final TradePage owner;

	TypeSelectListener2(TradePage owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemChosen(final int columnIndex,
			final int chosenIndex) {
		switch (columnIndex) {
		case 0:
			this.owner.typeIndex = (byte) chosenIndex;
			this.owner.subTypeIndex = 0;
			this.owner.rankIndex = 0;
			break;
		case 1:
			// Columns 1 and 2 fix the parent indexes and store the choice plus one; for example,
			// choice 0 in column 1 gives 1, 1, 0. Any other column changes nothing.
			this.owner.typeIndex = 1;
			this.owner.subTypeIndex = (byte) (chosenIndex + 1);
			this.owner.rankIndex = 0;
			break;
		case 2:
			this.owner.typeIndex = 2;
			this.owner.subTypeIndex = 3;
			this.owner.rankIndex = (byte) (chosenIndex + 1);
			break;
		}
	}
}
