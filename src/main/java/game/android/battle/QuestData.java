/*
 * Holds one quest's definition and live progress, read by readFields from a big-endian binary
 * record. The record has fixed header fields and texts, then count-prefixed lists of accept and
 * finish item stacks, start and finish Conditions, and named variables. Each parsed Condition gets
 * the quest in its extra field, and copy sets the same link on its own Condition copies.
 * Eligibility and completion ask each start or finish Condition isSatisfied, while the typed
 * lookups scan the finish actions for the first usable value. Type-2 finish actions carry a count
 * byte that addItemCount and resetRepeat rewrite.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mmo3.android.archive.Layout;
import game.main.MainActivity;
import game.main.Packet;

public final class QuestData {
    public static byte[] sharedBytes;
    public static String[] sharedTexts;

    public short id;
    public short subType;
    public String name;
    public byte minLevel;       // minimum player level to accept
    public String description;
    public String summary;
    public byte category;

    /**
     * Each list stays null when its count byte is zero or negative, so readers must null-check;
     * copy also turns a zero-length array into null.
     */
    public ItemStack[] acceptConditions = null;
    public ItemStack[] finishConditions = null;
    /**
     * readFields and copy allocate varIds, varTypes and varNames together at one length, indexed
     * in parallel.
     */
    public short[] varIds = null;
    public byte[] varTypes = null;
    public String[] varNames = null;

    public String acceptText;
    public String finishText;
    public String resultText;
    public Condition[] startActions;
    public Condition[] finishActions;
    public int expReward;
    public int goldReward;
    public int moneyReward;
    public int honorReward;
    /**
     * Neither parser fills rewardItems; copy gives the copy a new array holding the same ItemStack
     * references.
     */
    public ItemStack[] rewardItems;
    public short targetId;
    public byte repeatType;
    /**
     * Defaults to 8; neither parser sets it, and copy carries it over.
     */
    public byte maxCount = 8;
    /**
     * Only parseFull sets nextQuestId and nextQuestType, from the two fields after the main
     * record; otherwise they stay 0.
     */
    public short nextQuestId;
    public byte nextQuestType;
    /**
     * Rewritten as a side effect of every isComplete call, including the one inside getFlags.
     */
    public boolean finished = false;

    public QuestData(short id) {
        this.id = id;
    }

    public static QuestData read(DataInputStream dis) throws IOException {
        return readFields(dis);
    }

    /**
     * Returns null when reading throws an IOException, such as EOFException on truncated data; the
     * exception is printed, not rethrown, and both streams are closed either way.
     */
    public static QuestData parse(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            return read(dis);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bais);
            Layout.closeQuietly((InputStream) dis);
        }
        return null;
    }

    /**
     * The order of these reads is the record layout; moving any one read shifts every later field.
     */
    private static QuestData readFields(DataInputStream dis) throws IOException {
        QuestData qd = new QuestData(dis.readShort());
        qd.subType = dis.readShort();
        qd.name = dis.readUTF();
        qd.minLevel = dis.readByte();
        qd.description = dis.readUTF();
        qd.summary = dis.readUTF();
        qd.category = dis.readByte();
        qd.targetId = dis.readShort();
        qd.repeatType = dis.readByte();
        qd.expReward = dis.readInt();
        qd.goldReward = dis.readInt();
        qd.moneyReward = dis.readInt();
        qd.honorReward = dis.readInt();
        qd.acceptText = dis.readUTF();
        qd.finishText = dis.readUTF();
        qd.resultText = dis.readUTF();

        // Counts are signed bytes: a value above 127 arrives negative and, like zero, leaves its
        // list null and reads no entries.
        byte acceptCount = dis.readByte();
        if (acceptCount > 0) {
            qd.acceptConditions = new ItemStack[acceptCount];
            for (int i = 0; i < acceptCount; i++) {
                qd.acceptConditions[i] = ItemStack.readStack(dis);
            }
        }

        // These are the stacks MissionAcceptListener offers for selection at hand-in, using the
        // chosen entry's item id.
        byte finishCount = dis.readByte();
        if (finishCount > 0) {
            qd.finishConditions = new ItemStack[finishCount];
            for (int i = 0; i < finishCount; i++) {
                qd.finishConditions[i] = ItemStack.readStack(dis);
            }
        }

        byte startCount = dis.readByte();
        if (startCount > 0) {
            qd.startActions = new Condition[startCount];
            for (int i = 0; i < startCount; i++) {
                qd.startActions[i] = Condition.read(dis);
                // Each Condition's extra points back at the quest that owns it.
                qd.startActions[i].extra = qd;
            }
        }

        byte finishActionCount = dis.readByte();
        if (finishActionCount > 0) {
            qd.finishActions = new Condition[finishActionCount];
            for (int i = 0; i < finishActionCount; i++) {
                qd.finishActions[i] = Condition.read(dis);
                qd.finishActions[i].extra = qd;
            }
        }

        byte varCount = dis.readByte();
        if (varCount > 0) {
            qd.varIds = new short[varCount];
            qd.varTypes = new byte[varCount];
            qd.varNames = new String[varCount];
            for (int i = 0; i < varCount; i++) {
                qd.varIds[i] = dis.readShort();
                qd.varTypes[i] = dis.readByte();
                qd.varNames[i] = dis.readUTF();
            }
        }

        return qd;
    }

    /**
     * Parses the quest fields followed by the next quest's id and type.
     */
    public static QuestData parseFull(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        QuestData qd;
        try {
            qd = readFields(dis);
            // These two fields follow the last variable entry; a record lacking them throws
            // EOFException here, so parseFull returns null rather than a partial quest.
            qd.nextQuestId = dis.readShort();
            qd.nextQuestType = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Layout.closeQuietly(bais);
            Layout.closeQuietly((InputStream) dis);
        }
        return qd;
    }

    /**
     * Returns the first positive byte a finish action reports for the property, scanning in array
     * order; zero and negative answers are skipped, and -1 means no match or no finish actions.
     */
    public final byte getActionType(short property) {
        if (finishActions == null) return -1;
        for (int i = 0; i < finishActions.length; i++) {
            byte val = finishActions[i].getByteValueById(property);
            if (val > 0) return val;
        }
        return -1;
    }

    /**
     * Same scan as getActionType, but with an int key passed to getByteValueByIntKey.
     */
    public final int getActionValue(int property) {
        if (finishActions == null) return -1;
        for (int i = 0; i < finishActions.length; i++) {
            int val = finishActions[i].getByteValueByIntKey(property);
            if (val > 0) return val;
        }
        return -1;
    }

    /**
     * Scalars are copied and each array is rebuilt, but the ItemStack objects are shared with the
     * original, while each Condition is copied with its own copy and relinked through extra to the
     * new quest.
     */
    public final QuestData copy() {
        QuestData copy = new QuestData(id);
        copy.subType = subType;
        copy.name = name;
        copy.minLevel = minLevel;
        copy.description = description;
        copy.summary = summary;
        copy.category = category;
        copy.acceptText = acceptText;
        copy.finishText = finishText;
        copy.resultText = resultText;
        copy.expReward = expReward;
        copy.goldReward = goldReward;
        copy.moneyReward = moneyReward;
        copy.honorReward = honorReward;
        copy.targetId = targetId;
        copy.repeatType = repeatType;
        copy.maxCount = maxCount;
        copy.finished = finished;

        if (rewardItems != null && rewardItems.length > 0) {
            copy.rewardItems = new ItemStack[rewardItems.length];
            for (int i = 0; i < rewardItems.length; i++) {
                copy.rewardItems[i] = rewardItems[i];
            }
        }

        if (acceptConditions != null && acceptConditions.length > 0) {
            copy.acceptConditions = new ItemStack[acceptConditions.length];
            for (int i = 0; i < acceptConditions.length; i++) {
                copy.acceptConditions[i] = acceptConditions[i];
            }
        }

        if (finishConditions != null && finishConditions.length > 0) {
            copy.finishConditions = new ItemStack[finishConditions.length];
            for (int i = 0; i < finishConditions.length; i++) {
                copy.finishConditions[i] = finishConditions[i];
            }
        }

        if (startActions != null && startActions.length > 0) {
            copy.startActions = new Condition[startActions.length];
            for (int i = 0; i < startActions.length; i++) {
                copy.startActions[i] = startActions[i].copy();
                copy.startActions[i].extra = copy;
            }
        }

        if (finishActions != null && finishActions.length > 0) {
            copy.finishActions = new Condition[finishActions.length];
            for (int i = 0; i < finishActions.length; i++) {
                copy.finishActions[i] = finishActions[i].copy();
                copy.finishActions[i].extra = copy;
            }
        }

        if (varIds != null && varIds.length > 0) {
            copy.varIds = new short[varIds.length];
            copy.varTypes = new byte[varIds.length];
            copy.varNames = new String[varIds.length];
            for (int i = 0; i < varIds.length; i++) {
                copy.varIds[i] = varIds[i];
                copy.varTypes[i] = varTypes[i];
                copy.varNames[i] = varNames[i];
            }
        }

        return copy;
    }

    /**
     * Adds delta to the last count byte of each type-2 finish action whose id matches bossId.
     */
    public final void addItemCount(short bossId, int delta) {
        if (finishActions == null) return;
        for (int i = 0; i < finishActions.length; i++) {
            if (finishActions[i] != null && finishActions[i].type == 0x02) {
                // data layout: short id, UTF name, byte runCount, byte leftCount
                Condition ea = finishActions[i];
                ByteArrayInputStream bais = new ByteArrayInputStream(ea.data);
                DataInputStream dis = new DataInputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    short id = dis.readShort();
                    String name = dis.readUTF();
                    byte runCount = dis.readByte();
                    byte leftCount = dis.readByte();
                    // Only an action whose id matches is rewritten; other type-2 actions are read
                    // and left unchanged.
                    if (id == bossId) {
                        dos.writeShort(id);
                        dos.writeUTF(name);
                        dos.writeByte(runCount);
                        // writeByte keeps only the low 8 bits, so a leftCount of 127 plus a delta
                        // of 1 is stored as -128.
                        dos.writeByte(leftCount + delta);
                        // data is replaced with a new array instead of being edited in place.
                        ea.data = baos.toByteArray();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Layout.closeQuietly((InputStream) dis);
                    Layout.closeQuietly(bais);
                    Layout.closeQuietly(dos);
                    Layout.closeQuietly(baos);
                }
            }
        }
    }

    /**
     * Same first-positive scan, using each finish action's short value for the property.
     */
    public final int getRewardValue(int property) {
        if (finishActions == null) return -1;
        for (int i = 0; i < finishActions.length; i++) {
            int val = finishActions[i].getShortValueById(property);
            if (val > 0) return val;
        }
        return -1;
    }

    /**
     * Returns the first non-null string any finish action gives, so an empty string still counts
     * as found.
     */
    public final String getStringValue(short property) {
        if (finishActions == null) return null;
        for (int i = 0; i < finishActions.length; i++) {
            String val = finishActions[i].getStringValueById(property);
            if (val != null) return val;
        }
        return null;
    }

    /**
     * The level check comes first: a minLevel of 10 against a player at level 9 returns false
     * without looking at start actions. After that every start action must be satisfied, and a
     * quest with no start actions passes.
     */
    public final boolean canAccept() {
        if (minLevel > GameState.instance.player.level) {
            return false;
        }
        if (startActions == null) return true;
        for (int i = 0; i < startActions.length; i++) {
            if (!startActions[i].isSatisfied()) return false;
        }
        return true;
    }

    /**
     * A quest without finish actions counts as complete; otherwise the scan stops at the first
     * unsatisfied action, and the result is stored in finished either way.
     */
    public final boolean isComplete() {
        if (finishActions == null) {
            finished = true;
            return true;
        }
        for (int i = 0; i < finishActions.length; i++) {
            if (!finishActions[i].isSatisfied()) {
                finished = false;
                return false;
            }
        }
        finished = true;
        return true;
    }

    /**
     * The state bit of a held quest that NPC option conditions test against their mask
     * (GameState.checkQuestCondition): 4 while it is in progress, 2 once it is complete. The
     * caller itself answers 1 (done before) and 8 (not held).
     */
    public final byte getFlags() {
        return (byte) (isComplete() ? 2 : 4);
    }

    /**
     * Delegates to copy and never calls Object.clone, so no CloneNotSupportedException can arise
     * and ItemStacks are shared as in copy.
     */
    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * Joins the descriptions of the finish actions of types 2, 7, 1, 10 and 9, one per line.
     */
    public final String buildDescription() {
        // Returns null when there are no finish actions, but an empty string when none of them has
        // a listed type.
        if (finishActions == null) return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < finishActions.length; i++) {
            Condition c = finishActions[i];
            if (c == null) continue;
            if (c.type == 0x02) {
                String line = c.describeEliminate();
                // The new_line string is added only when the buffer already holds text, so three
                // matches give entry, break, entry, break, entry, and an empty first description
                // means no break before the second.
                if (sb.length() > 0) sb.append(MainActivity.instance.getString(R.string.new_line));
                sb.append(line);
            } else if (c.type == 0x07) {
                if (sb.length() > 0) sb.append(MainActivity.instance.getString(R.string.new_line));
                sb.append(c.describeGet());
            } else if (c.type == 0x01) {
                if (sb.length() > 0) sb.append(MainActivity.instance.getString(R.string.new_line));
                sb.append(c.describeRequirement());
            } else if (c.type == 0x0A) {
                if (sb.length() > 0) sb.append(MainActivity.instance.getString(R.string.new_line));
                sb.append(c.describePreMission());
            } else if (c.type == 0x09) {
                if (sb.length() > 0) sb.append(MainActivity.instance.getString(R.string.new_line));
                sb.append(c.describeMission());
            }
        }
        return sb.toString();
    }

    /**
     * Resets the last count byte of each type-2 finish action to 0.
     */
    public final void resetRepeat() {
        if (finishActions == null) return;
        for (int i = 0; i < finishActions.length; i++) {
            // Unlike addItemCount this ignores the id and resets every type-2 action.
            if (finishActions[i].type != 0x02) continue;
            Condition ea = finishActions[i];
            ByteArrayInputStream bais = new ByteArrayInputStream(ea.data);
            DataInputStream dis = new DataInputStream(bais);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                short id = dis.readShort();
                String name = dis.readUTF();
                byte runCount = dis.readByte();
                // The old count is read only to step past it.
                dis.readByte();
                dos.writeShort(id);
                dos.writeUTF(name);
                dos.writeByte(runCount);
                dos.writeByte(0);
                ea.data = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Layout.closeQuietly((InputStream) dis);
                Layout.closeQuietly(bais);
                Layout.closeQuietly(dos);
                Layout.closeQuietly(baos);
            }
        }
    }
}
