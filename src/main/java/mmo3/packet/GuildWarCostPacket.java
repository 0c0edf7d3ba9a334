/*
 * Handles opcode 135: it sends an optional city byte, decodes the reply into a WarConsumeInfo, and
 * builds a dialog listing the costs. The reply is a fixed layout of two bytes followed by seven
 * ints, read in order by handleData. buildConsumeDialog shows gold, silver and copper with the
 * icons in costIcons, and iron, wood and marble with text labels; extra, cityIndex and iconId are
 * not shown.
 */
package mmo3.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.ui.PopupDialog;
import com.lantenor.game.uc.R;
import game.main.MainActivity;
import game.main.Packet;

public final class GuildWarCostPacket extends BaseRequest {
	/**
	 * Index 0 is gold, 1 silver and 2 copper; buildConsumeDialog relies on that order.
	 */
	public static CachedImage[] costIcons;
	static {
		costIcons = new CachedImage[] {
				CachedImage.fromResource(R.drawable.gold),
				CachedImage.fromResource(R.drawable.silver),
				CachedImage.fromResource(R.drawable.copper) };
	}

	@Override
	protected final void writePayload(DataOutputStream ds, Object... arg1)
			throws IOException {
		// With no arguments the payload is empty; only arg1[0] is used, and it must be a Byte.
		if (arg1 != null && arg1.length > 0) {
			byte cityId = (Byte) arg1[0];
			ds.writeByte(cityId);
		}
	}

	public static void handleData(Packet packet) {
		byte[] payload = packet.payload;
		ByteArrayInputStream bais = new ByteArrayInputStream(payload);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// Reading stops with an IOException if the payload is shorter than the 30 bytes this
			// layout needs (2 bytes plus 7 ints of 4 bytes); the exception is printed and
			// packet.result is left unassigned.
			byte cityIndex = dis.readByte();
			byte iconId = dis.readByte();
			int gold = dis.readInt();
			int silver = dis.readInt();
			int copper = dis.readInt();
			int iron = dis.readInt();
			int wood = dis.readInt();
			int marble = dis.readInt();
			int extra = dis.readInt();

			WarConsumeInfo info = new WarConsumeInfo();
			info.cityIndex = cityIndex;
			info.iconId = iconId;
			info.gold = gold;
			info.silver = silver;
			info.copper = copper;
			info.iron = iron;
			info.wood = wood;
			info.marble = marble;
			info.extra = extra;
			packet.result = info;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed whether or not decoding succeeded.
			Layout.closeQuietly(bais);
			Layout.closeQuietly((InputStream) dis);
		}
	}

	public static PopupDialog buildConsumeDialog(WarConsumeInfo info) {
		RichText text = new RichText();
		text.appendText(MainActivity.instance
				.getString(R.string.guild_war_consume_tip));
		text.appendText(MainActivity.instance
				.getString(R.string.new_line));
		// Each line is an icon or label, then " x ", then the amount, followed by a line break;
		// gold 120 renders as the gold icon then " x 120".
		text.appendIcon(costIcons[0]);
		text.appendText(" x ");
		text.appendInt(info.gold);
		text.appendText(MainActivity.instance
				.getString(R.string.new_line));
		text.appendIcon(costIcons[1]);
		text.appendText(" x ");
		text.appendInt(info.silver);
		text.appendText(MainActivity.instance
				.getString(R.string.new_line));
		text.appendIcon(costIcons[2]);
		text.appendText(" x ");
		text.appendInt(info.copper);
		text.appendText(MainActivity.instance
				.getString(R.string.new_line));
		text.appendText(MainActivity.instance
				.getString(R.string.guild_iron));
		text.appendText(" x ");
		text.appendInt(info.iron);

		text.appendText(MainActivity.instance
				.getString(R.string.new_line));
		text.appendText(MainActivity.instance
				.getString(R.string.guild_wood));
		text.appendText(" x ");
		text.appendInt(info.wood);

		text.appendText(MainActivity.instance
				.getString(R.string.new_line));
		text.appendText(MainActivity.instance
				.getString(R.string.guild_marble));
		text.appendText(" x ");
		text.appendInt(info.marble);
		text.appendText(MainActivity.instance
				.getString(R.string.new_line));

		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance
				.getString(R.string.sure));
		dialog.addAlignedText(text, 1);
		return dialog;
	}

	public GuildWarCostPacket(Object... args) {
		super((short) 135, args);
	}
}
