/*
 * Holds a named group of effects, each paired with a level, decoded from a binary stream by
 * readEffectSet; getLevelOf then looks up the level recorded for a matching effect.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectSet {
	public short effectGroupId = 0;
	public String groupName = "";
	public byte kind = 0;

	public Buff[] effects = null;
	public byte[] effectLevels = null;

	public static EffectSet readEffectSet(DataInputStream in)
			throws IOException {

		EffectSet _temp = new EffectSet();

		_temp.effectGroupId = in.readShort();
		_temp.groupName = in.readUTF();
		_temp.kind = in.readByte();
		// The count is a signed byte, so 0 or a negative value leaves effects and effectLevels
		// null, and at most 127 entries can be read.
		byte len = in.readByte();
		if (len > 0) {
			_temp.effects = new Buff[len];
			_temp.effectLevels = new byte[len];
			for (byte i = 0; i < len; i++) {
				_temp.effectLevels[i] = in.readByte();
				byte type = in.readByte();
				short value = in.readShort();
				_temp.effects[i] = new Buff(type, (byte) 0,value);
			}
		}

		return _temp;
	}

	/**
	 * Returns the level stored at the index of the first effect equal to eff; a null eff, a null
	 * effects array or no match gives 0.
	 */
	public final byte getLevelOf(Buff eff) {
		if (eff != null && effects != null) {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i].equals(eff))
					return effectLevels[i];
			}
	
		}
		return 0;
	}

}
