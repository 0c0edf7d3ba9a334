/*
 * Sends opcode 196 requests made of a type byte and an int: type 1 with an id, type 2 with a
 * count. The reply is read into RewardData, and buildRewardDialog turns it into a dialog listing
 * the gold, silver and copper amounts with their icons.
 */
package mmo3.packet;

import com.lantenor.game.uc.R;

import java.io.DataOutputStream;
import java.io.IOException;

import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.RichText;
import mmo3.android.stream.PrefixedReader;
import mmo3.android.ui.PopupDialog;
import mmo3.util.ResourceStrings;

public final class CoinReward extends BaseRequest {

	private CoinReward(final byte t, final int id) {
		super((short) 196, t, id);
	}

	public static CoinReward create(final int id) {
		return new CoinReward((byte) 1, id);
	}

	// 图标
	public static CachedImage[] coinIcons = new CachedImage[3];
	static {
		// Indexes 0, 1 and 2 hold the gold, silver and copper icons that buildRewardDialog uses.
		coinIcons[0] = CachedImage.fromResource(R.drawable.gold);
		coinIcons[1] = CachedImage.fromResource(R.drawable.silver);
		coinIcons[2] = CachedImage.fromResource(R.drawable.copper);
	}


	/**
	 * Adds one line per coin kind, and only when its amount is above zero; e.g. gold 0, silver 5,
	 * copper 20 gives the header followed by two lines, silver x 5 and copper x 20.
	 */
	public static PopupDialog buildRewardDialog(final RewardData reward) {
		RichText content = new RichText();
		content.appendText(ResourceStrings.resolveIds(new int[] { R.string.keep_level,
				R.string.advance_pet, R.string.need }));
		content.appendText(MainActivity.instance.getString(R.string.new_line));
		if (reward.gold > 0) {
			content.appendIcon(coinIcons[0]);
			content.appendText(" x ");
			content.appendInt(reward.gold);
			content.appendText(MainActivity.instance
					.getString(R.string.new_line));
		}
		if (reward.silver > 0) {
			content.appendIcon(coinIcons[1]);
			content.appendText(" x ");
			content.appendInt(reward.silver);
			content.appendText(MainActivity.instance
					.getString(R.string.new_line));
		}
		if (reward.copper > 0) {
			content.appendIcon(coinIcons[2]);
			content.appendText(" x ");
			content.appendInt(reward.copper);
			content.appendText(MainActivity.instance
					.getString(R.string.new_line));
		}
		// 建立对话框
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.sure));
		dialog.addAlignedText(content, 1);
		return dialog;
	}

	/**
	 * Type 1 carries three ints for gold, silver and copper; any other type carries one extra
	 * byte. result is set even when reading fails and then holds whatever fields were read before
	 * the error.
	 */
	public static void parseReward(final Packet packet) {
		packet.state = 1;
		RewardData reward = new RewardData();
		PrefixedReader pr = new PrefixedReader(packet.payload);
		try {
			reward.type = pr.readByte();
			if (reward.type == 1) {
				reward.gold = pr.readInt();
				reward.silver = pr.readInt();
				reward.copper = pr.readInt();
			} else {
				reward.extra = pr.readByte();
			}
			pr.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		packet.result = reward;
	}

	/**
	 * Same layout as create, but with type 2 and a count in place of the id.
	 */
	public static CoinReward createRefund(final int count) {
		return new CoinReward((byte) 2, count);
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params)
			throws IOException {
		// A type byte, then a 4-byte int: 5 bytes in all.
		out.writeByte((Byte) params[0]);
		out.writeInt((Integer) params[1]);
	}

}
