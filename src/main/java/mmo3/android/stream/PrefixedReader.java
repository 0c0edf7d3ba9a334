/*
 * Reads items from a byte array, each stored behind a big-endian signed two-byte length.
 */
package mmo3.android.stream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import game.android.battle.Item3;

/**
 * DataInputStream over a byte array that reads items stored behind a
 * two-byte length prefix.
 */
public final class PrefixedReader extends DataInputStream {

    public PrefixedReader(byte[] buffer) {
        super(new ByteArrayInputStream(buffer));
    }

    public final Item3 readPacket() throws IOException {
        // A zero length yields null and a negative one throws. Otherwise exactly that many bytes
        // are read and parsed, so 0x0003 reads three bytes, and lengths stop at 32767.
        short payloadSize = readShort();
        if (payloadSize == 0) {
            return null;
        }
        if (payloadSize < 0) {
            throw new IOException("Invalid payload length: " + payloadSize);
        }
        byte[] payload = new byte[payloadSize];
        readFully(payload);
        return Item3.parseItem(payload);
    }
}
