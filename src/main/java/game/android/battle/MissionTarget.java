/*
 * Reads a mission target from a stream into seven parallel arrays, one entry per node: a type
 * byte, an int value, a UTF text, left and right skill references resolved from skill ids, a flag
 * byte and a short parameter. readSimple reads a template id and a byte node count from the stream
 * and resolves skills only in treeSkills. readWithParent reads a short count, fixes the template
 * id, and resolves each id against the given parent first, then treeSkills, then fullSkills.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MissionTarget {
    public short templateId;

    /**
     * The seven arrays share one index: entry i of each describes node i, and both readers size
     * them all to the same count.
     */
    public byte[] types = null;
    public int[] values = null;
    public String[] texts = null;
    public Skill2[] leftNodes = null;
    public Skill2[] rightNodes = null;
    public byte[] flags = null;
    public short[] params = null;

    public byte kind = 0;
    public String label = null;

    /**
     * Format: short templateId + byte nodeCount + per-node entries.
     */
    public static MissionTarget readSimple(DataInputStream dis, Vector treeSkills) throws IOException {
        MissionTarget mt = new MissionTarget();
        mt.templateId = dis.readShort();
        // The count is a signed byte, so at most 127 nodes; a negative value makes the first array
        // allocation throw NegativeArraySizeException before any node is read.
        byte count = dis.readByte();
        mt.types = new byte[count];
        mt.values = new int[count];
        mt.texts = new String[count];
        mt.leftNodes = new Skill2[count];
        mt.rightNodes = new Skill2[count];
        mt.flags = new byte[count];
        mt.params = new short[count];
        // The fields are read in exactly this order for each node, and readWithParent uses the
        // same per-node layout.
        for (int i = 0; i < count; i++) {
            mt.types[i] = dis.readByte();
            mt.values[i] = dis.readInt();
            mt.texts[i] = dis.readUTF();
            mt.leftNodes[i] = GameState.findSkill(treeSkills, dis.readShort());
            mt.rightNodes[i] = GameState.findSkill(treeSkills, dis.readShort());
            mt.flags[i] = dis.readByte();
            mt.params[i] = dis.readShort();
        }
        return mt;
    }

    /**
     * Format: short nodeCount + per-node entries; templateId is fixed to 100.
     */
    public static MissionTarget readWithParent(
            DataInputStream dis, Skill2 parent, Vector treeSkills, Vector fullSkills) throws IOException {
        MissionTarget mt = new MissionTarget();
        mt.templateId = 100;
        // A short count allows up to 32767 nodes; a negative count again throws on allocation.
        short count = dis.readShort();
        mt.types = new byte[count];
        mt.values = new int[count];
        mt.texts = new String[count];
        mt.leftNodes = new Skill2[count];
        mt.rightNodes = new Skill2[count];
        mt.flags = new byte[count];
        mt.params = new short[count];
        for (int i = 0; i < count; i++) {
            mt.types[i] = dis.readByte();
            mt.values[i] = dis.readInt();
            mt.texts[i] = dis.readUTF();
            // Left node: parent if ids match, else treeSkills, then fullSkills as fallback
            short leftId = dis.readShort();
            if (parent != null && parent.skillId == leftId) {
                mt.leftNodes[i] = parent;
            } else {
                Skill2 found = GameState.findSkill(treeSkills, leftId);
                if (found == null) {
                    found = GameState.findSkill(fullSkills, leftId);
                }
                mt.leftNodes[i] = found;
            }
            // Right node: same pattern
            short rightId = dis.readShort();
            if (parent != null && parent.skillId == rightId) {
                mt.rightNodes[i] = parent;
            } else {
                Skill2 found = GameState.findSkill(treeSkills, rightId);
                if (found == null) {
                    found = GameState.findSkill(fullSkills, rightId);
                }
                mt.rightNodes[i] = found;
            }
            mt.flags[i] = dis.readByte();
            mt.params[i] = dis.readShort();
        }
        return mt;
    }
}
