/*
 * Round-trips one command through Packet's batch encoding and checks the result code test of a
 * payload.
 */
package game.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command record and the batch that every request travels in, and the generic result. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	@Test
	public void batchCarriesEachCommandInItsRecord() throws Exception {
		Packet request = new Packet((short) 143);
		request.serial = 7;
		request.payload = new byte[] {1, 2};
		// The batch text is Base64url, so it is decoded back to bytes; a null entry sits beside
		// the one command, and the first byte is expected to be 1.
		byte[] batch = Base64.getUrlDecoder().decode(Packet.encode(new Packet[] {request, null}));

		assertEquals(1, batch[0]);
		// The stream starts after that first byte, so readCommand begins at the record itself.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch, 1, batch.length - 1));
		Packet read = Packet.readCommand(in);
		assertEquals(143, read.opcode);
		assertEquals(7, read.serial);
		// targetId was never set, so the record carries -1.
		assertEquals(-1, read.targetId);
		assertArrayEquals(new byte[] {1, 2}, read.payload);
	}

	@Test
	public void negativeResultCodeIsARefusal() {
		Packet refused = new Packet((short) 0);
		// A payload led by 0xff 0xfe is refused, while the one led by 0 0 with the same third byte
		// is accepted.
		refused.payload = new byte[] {(byte) 0xff, (byte) 0xfe, 5};
		Packet accepted = new Packet((short) 0);
		accepted.payload = new byte[] {0, 0, 5};

		assertFalse(refused.succeeded());
		assertTrue(accepted.succeeded());
	}
}
