/*
 * Sends opcode 191 to occupy a city and reports the outcome in a popup. The payload is the
 * player's tile id, cityId and mode, followed by the player's tile coordinates in bit-reversed
 * form. Static fields carry state between calls: the constructor stores cityId, mode starts at 3,
 * and handleResult keeps one dialog at a time. That dialog's cancel button resends the request
 * from those statics.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import com.lantenor.game.uc.R;
import game.main.MainActivity;
import game.main.Packet;

public final class OccupyCityPacket extends BaseRequest {
	public static byte status;
	public static byte mode = 3;
	private static PopupDialog dialog;
	public static byte cityId;

	@Override
	protected final void writePayload(DataOutputStream stream, Object... obj)
			throws IOException {
		// The casts match the types the constructor passes to super: an int tile id, then cityId
		// and mode as bytes.
		stream.writeInt((Integer) obj[0]);
		stream.writeByte((Byte) obj[1]);
		stream.writeByte((Byte) obj[2]);
		int pxp = mmo3.android.map.WorldMap.tileWidth;
		int pyp = mmo3.android.map.WorldMap.tileHeight;
		int px = GameState.instance.player.posX;
		int py = GameState.instance.player.posY;
		// Integer division truncates, so posX 250 with a tileWidth of 32 gives tile 7.
		px /= pxp;
		py /= pyp;
		// tile coordinates are sent bit-reversed
		px = reverseBits(px);
		py = reverseBits(py);
		stream.writeInt(px);
		stream.writeInt(py);
	}

	public OccupyCityPacket(byte cityId, byte mode) {
		super((short) 191, GameState.instance.player.tileId, cityId, mode);
		OccupyCityPacket.cityId = cityId;
	}

	/**
	 * Swaps bit i with bit 31-i for each i from 0 to 15, which reverses all 32 bits; pairs whose
	 * bits are equal are left alone. For example, 1 becomes 0x80000000 and 6 becomes 0x60000000.
	 */
	public static int reverseBits(int n) {
		int i = 0;
		for (i = 0; i < 16; i++) {
			int lastBit = 32 - i - 1;
			if (((n >> i) & 0x1) == 1 && ((n >> lastBit) & 0x1) == 1)
				continue;
			if (((n >> i) & 0x1) == 1 || ((n >> lastBit) & 0x1) == 1) {
				int low = (n >> i) & 0x1;
				int high = (n >> lastBit) & 0x1;
				n &= ~(1 << i);
				n &= ~(1 << lastBit);
				n |= (low << lastBit) | (high << i);
				continue;
			}
		}
		return n;
	}

	public static void handleResult(Packet packet) {
		packet.state = 1;
		byte[] responseFields = packet.payload;
		byte success = responseFields[0];
		byte code = responseFields[1];
		// Any earlier dialog is disposed first, so only the newest result is shown.
		if (dialog != null) {
			dialog.dispose();
		}
		dialog = null;
		// A negative code shows the failure dialog regardless of the success byte.
		if (code < 0) {
			dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance
					.getString(R.string.sure));
			dialog.addText(MainActivity.instance
					.getString(R.string.occ_fail),
					36);
			dialog.show();
		} else {
			if (success == (byte) 0) {
				dialog = new PopupDialog((byte) 1);
				dialog.setText(MainActivity.instance
						.getString(R.string.plase_wait));
				dialog.addText(MainActivity.instance
						.getString(R.string.occing),
						36);
				dialog.addButton(MainActivity.instance
						.getString(R.string.cancel),
						new OccupyCancelListener());
				dialog.show();
			} else if (success == 1) {
				dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance
						.getString(R.string.sure));
				dialog.addText(MainActivity.instance
						.getString(R.string.occ_success),
						36);
				dialog.show();
			} else if (success == 3) {
				if (dialog != null) {
					dialog.dispose();
				}
			}
		}
	}
}
