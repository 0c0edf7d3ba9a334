package mmo3.android.actor;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The unit block of the character record, read by PlayerCharacter.load between extraB and
 * statusValue. No code reads anything out of it, and the record carries no bytes for it (see
 * Packet's class comment), so read consumes nothing and the fields after it stay aligned.
 */
public final class UnitData {

    public static UnitData read(DataInputStream in) throws IOException {
        return new UnitData();
    }
}
