package mmo3.android.actor;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The unit block of the character record, read by PlayerCharacter.load between extraB and
 * statusValue: how far the pet guide hints have got (see Packet's class comment). MissionPanel's
 * guide list offers identifying and advancing a pet while petIdentified is 0, and merging pets
 * while petMerged is 0.
 */
public final class UnitData {
    public byte petIdentified;
    public byte petMerged;

    public static UnitData read(DataInputStream in) throws IOException {
        UnitData data = new UnitData();
        data.petIdentified = in.readByte();
        data.petMerged = in.readByte();
        return data;
    }
}
