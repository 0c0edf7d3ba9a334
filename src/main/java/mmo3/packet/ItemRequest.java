/*
 * Holds an item id, a quantity and a slot under opcode -128. execute sends them as a new packet
 * built by Packet.ofShortAndBytes, then runs the base execute.
 */
package mmo3.packet;

import game.main.GameView;
import game.main.Packet;

public final class ItemRequest extends Packet {

	private short itemId;
	private byte quantity;
	private byte slot;

	public ItemRequest(final short itemId, final byte quantity, final byte slot) {
		super((short) -128);
		this.itemId = itemId;
		this.quantity = quantity;
		this.slot = slot;
	}

	@Override
	public final void execute() {
		GameView.send(true, Packet.ofShortAndBytes(itemId, quantity, slot));
		super.execute();
	}

}
