/*
 * Decodes building records from a binary stream and keeps them as public fields. `readSimple`
 * reads a short layout: id, name, description, max level, kind, cost, height, width and memo.
 * `read` reads the full layout, which adds counted rule byte pairs, counted attribute triples and
 * an optional trailing bonus int. `mergeFrom` later copies stats and one attribute from another
 * record into this one, and `getRuleValue` looks up the rule stored under key 1. The name table is
 * built from `MainActivity.instance` strings when the class loads, so the activity must exist
 * before `Building` is first touched.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import java.io.DataInputStream;
import java.io.IOException;

import game.main.MainActivity;

public final class Building {
    public short sub;
    public int id;
    public String name;
    public short width;
    public short height;
    public byte kind;
    public int cost;
    public byte tier;
    public short maxLevel;
    public int amount;
    public int bonusValue;
    public String desc;
    public int baseStat;
    public int extraStat;
    public int maxStat;
    public String image;
    public String memo;
    public long expireTime;
    public byte state;
    public byte flagB;
    public byte ruleCount;
    public byte[] ruleKeys;
    public byte[] ruleValues;
    public byte attrCount;
    public int[] attrIds;
    public String[] attrNames;
    public int[] attrValues;
    /**
     * Filled once at class initialization, so a null `MainActivity.instance` at that moment makes
     * class loading fail. Entry 0 is the localized "none" string.
     */
    public static String[] buildingNames = new String[]{
            MainActivity.instance.getString(R.string.none), MainActivity.instance.getString(R.string.guild_base), 
            MainActivity.instance.getString(R.string.guild_sign),
            MainActivity.instance.getString(R.string.mj_skill_institute), 
            MainActivity.instance.getString(R.string.wd_skill_institute), 
            MainActivity.instance.getString(R.string.xy_skill_institute),
            MainActivity.instance.getString(R.string.tm_skill_institute), 
            MainActivity.instance.getString(R.string.gg_skill_institute), 
            MainActivity.instance.getString(R.string.pet_skill_institute), 
            MainActivity.instance.getString(R.string.altar),
            MainActivity.instance.getString(R.string.token_shop), 
            MainActivity.instance.getString(R.string.hotel), 
            MainActivity.instance.getString(R.string.weapon_shop), 
            MainActivity.instance.getString(R.string.armor_shop), 
            MainActivity.instance.getString(R.string.grocery), 
            MainActivity.instance.getString(R.string.material_shop),
            MainActivity.instance.getString(R.string.traing_institute)};

    public Building() {
    }

    /**
     * Used only by the two readers, which both take the id from the first int of the stream.
     */
    private Building(int id) {
        this.id = id;
    }

    /**
     * Short layout: height comes before width here, the reverse of `read`. Max level is one signed
     * byte widened to short, so a stored 0xC8 becomes -56. Fields not in this layout keep 0 or
     * null.
     */
    public static Building readSimple(DataInputStream dis) throws IOException {
        Building building = new Building(dis.readInt());
        building.name = dis.readUTF();
        building.desc = dis.readUTF();
        building.maxLevel = (short) dis.readByte();
        building.kind = dis.readByte();
        building.cost = dis.readInt();
        building.height = dis.readShort();
        building.width = dis.readShort();
        building.memo = dis.readUTF();
        return building;
    }

    /**
     * Full layout, read strictly in this order; any mismatch with the writer shifts every later
     * field.
     */
    public static Building read(DataInputStream dis) throws IOException {
        Building building = new Building(dis.readInt());
        building.name = dis.readUTF();
        building.kind = dis.readByte();
        building.width = dis.readShort();
        building.height = dis.readShort();
        building.cost = dis.readInt();
        building.tier = dis.readByte();
        building.maxLevel = (short) dis.readByte();
        building.amount = dis.readInt();
        building.desc = dis.readUTF();
        building.sub = dis.readShort();
        building.baseStat = dis.readInt();
        building.extraStat = dis.readInt();
        building.maxStat = dis.readInt();
        building.image = dis.readUTF();
        building.memo = dis.readUTF();
        building.expireTime = dis.readLong();
        building.state = dis.readByte();
        building.flagB = dis.readByte();
        // The count is a signed byte, so zero or a byte above 127 reads no pairs and leaves
        // `ruleKeys` and `ruleValues` null; readers of these arrays must allow for null.
        building.ruleCount = dis.readByte();
        if (building.ruleCount > 0) {
            building.ruleKeys = new byte[building.ruleCount];
            building.ruleValues = new byte[building.ruleCount];

            for (int i = 0; i < building.ruleCount; ++i) {
                // Pairs are interleaved, key byte then value byte, so the two arrays stay
                // index-aligned.
                building.ruleKeys[i] = dis.readByte();
                building.ruleValues[i] = dis.readByte();
            }
        }

        // Same rule as the rule count: a count of zero or less reads nothing and leaves all three
        // attribute arrays null.
        building.attrCount = dis.readByte();
        if (building.attrCount > 0) {
            building.attrIds = new int[building.attrCount];
            building.attrNames = new String[building.attrCount];
            building.attrValues = new int[building.attrCount];

            for (int i = 0; i < building.attrCount; ++i) {
                // Each attribute is an int id, a UTF name and an int value, stored at the same
                // index in the three parallel arrays.
                building.attrIds[i] = dis.readInt();
                building.attrNames[i] = dis.readUTF();
                building.attrValues[i] = dis.readInt();
            }
        }

        // The bonus is an optional trailing field. If the stream ends or the read fails, the
        // exception is only printed, `bonusValue` stays 0 and the record is still returned.
        try {
            building.bonusValue = dis.readInt();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return building;
    }

    /**
     * Scans the keys in order and returns the value paired with the first key equal to 1. With no
     * rules, or no key 1, it returns 0. Example: keys {3,1,1} with values {9,4,7} gives 4.
     */
    public final byte getRuleValue() {
        byte ruleValue = 0;
        if (this.ruleKeys != null) {
            for (int i = 0; i < this.ruleKeys.length; ++i) {
                if (this.ruleKeys[i] == 1) {
                    ruleValue = this.ruleValues[i];
                    break;
                }
            }
        }

        return ruleValue;
    }

    /**
     * A null argument does nothing. Otherwise the three stat fields are always overwritten. Only
     * the other record's first attribute is merged: if this record already holds that id, only its
     * value changes and its name is kept; if not, the attribute is appended. Example: ids {5,8},
     * incoming id 8 with value 20 sets `attrValues[1]` to 20 and the count stays 2; incoming id 9
     * gives ids {5,8,9} and a count of 3.
     */
    public final void mergeFrom(Building other) {
        if (other != null) {
            this.baseStat = other.baseStat;
            this.extraStat = other.extraStat;
            this.maxStat = other.maxStat;
            // Indexing element 0 needs the other record's arrays to be allocated whenever its
            // count is positive, as `read` ensures.
            if (other.attrCount > 0) {
                int attrId = other.attrIds[0];
                String attrName = other.attrNames[0];
                int attrValue = other.attrValues[0];
                boolean appendAttr = true;
                if (this.attrCount > 0) {
                    for (int i = 0; i < this.attrCount; ++i) {
                        if (this.attrIds[i] == attrId) {
                            this.attrValues[i] = attrValue;
                            appendAttr = false;
                            break;
                        }
                    }
                }

                // Each parallel array is rebuilt one slot larger, and the new entry goes at index
                // `attrCount`. The count is incremented only after all three arrays are replaced,
                // because the old count serves as the append slot.
                if (appendAttr) {
                    int[] newAttrIds = new int[this.attrCount + 1];
                    if (this.attrCount > 0) {
                        System.arraycopy(this.attrIds, 0, newAttrIds, 0, this.attrCount);
                    }

                    newAttrIds[this.attrCount] = attrId;
                    this.attrIds = newAttrIds;
                    String[] newAttrNames = new String[this.attrCount + 1];
                    if (this.attrCount > 0) {
                        System.arraycopy(this.attrNames, 0, newAttrNames, 0, this.attrCount);
                    }

                    newAttrNames[this.attrCount] = attrName;
                    this.attrNames = newAttrNames;
                    int[] newAttrValues = new int[this.attrCount + 1];
                    if (this.attrCount > 0) {
                        System.arraycopy(this.attrValues, 0, newAttrValues, 0, this.attrCount);
                    }

                    newAttrValues[this.attrCount] = attrValue;
                    this.attrValues = newAttrValues;
                    ++this.attrCount;
                }
            }
        }

    }

    /**
     * The tier byte is passed as-is to `GameState.tierName`.
     */
    public final String getTierName() {
        return GameState.tierName(this.tier);
    }
}
