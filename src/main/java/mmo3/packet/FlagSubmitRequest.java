/*
 * Sends opcode 192 with the player's tile coordinates, each passed through
 * OccupyCityPacket.reverseBits and written as an int, and shows a dialog for the reply.
 */
package mmo3.packet;

import com.lantenor.game.uc.R;

import java.io.DataOutputStream;
import java.io.IOException;

import game.android.battle.GameState;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.map.WorldMap;
import mmo3.android.ui.PopupDialog;

/**
 * 提交旗子
 * 
 */
public final class FlagSubmitRequest extends BaseRequest {

	/**
	 * The division is integer, so any position inside a tile maps to that tile's index.
	 */
	public FlagSubmitRequest() {
		// x is player.posX over tile width and y is player.posY over tile height; for example,
		// posX 96 over a width of 32 gives 3.
		super((short) 192, GameState.instance.player.posX
				/ WorldMap.tileWidth, GameState.instance.player.posY
				/ WorldMap.tileHeight);
	}

	public static void showResult(final Packet packet) {
		packet.state = 1;
		byte state = packet.payload[0];
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.ok));
		// A negative first byte still shows the dialog, but without the success text.
		if (state >= 0) {
			String success = MainActivity.instance
					.getString(R.string.submit_flage_success);
			dialog.addText(success, 36);
		}
		dialog.show();
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params)
			throws IOException {
		int requestX = (Integer) params[0];
		int requestY = (Integer) params[1];
		// The coordinates are transformed only here; the constructor stored them unchanged.
		requestX = OccupyCityPacket.reverseBits(requestX);
		requestY = OccupyCityPacket.reverseBits(requestY);
		out.writeInt(requestX);
		out.writeInt(requestY);
	}

}
