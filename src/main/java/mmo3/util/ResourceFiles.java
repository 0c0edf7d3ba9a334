/*
 * Reads and writes whole files in the app's private storage through MainActivity.instance, so the
 * activity must already have been created.
 */
package mmo3.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import game.main.MainActivity;
import mmo3.android.archive.Layout;

// static helpers for reading and writing local resource files, plus the remote resource location
public final class ResourceFiles {
	public static String BASE_URL = "http://203.0.113.10:9794/m3/res/";
	public static String VERSION_FILE = "version.txt";
	public static String XML_EXTENSION = ".xml";

	/**
	 * Mode 0 is Context.MODE_PRIVATE, which replaces any existing file. A failed write propagates
	 * as IOException, and the stream is closed in every case.
	 */
	public static void writeFile(final String filename, final byte[] data) throws IOException {
		final FileOutputStream fos = MainActivity.instance.openFileOutput(filename, 0);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * Returns the whole file, or null when the file cannot be opened or read. An existing empty
	 * file gives an empty array, not null.
	 */
	public static byte[] readFile(final String filename) {
		byte[] result = null;
		FileInputStream fis = null;
		try {
			fis = MainActivity.instance.openFileInput(filename);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns -1 at end of file. For example, a 2500-byte
			// file might arrive as reads of 1024, 1024 and 452 bytes.
			do {
				read = fis.read(buffer);
				if (read > 0)
					baos.write(buffer, 0, read);
			} while (read > 0);
			baos.close();
			result = baos.toByteArray();
		} catch (final Exception e) {
			// returns null if the file cannot be read
		} finally {
			Layout.closeQuietly(fis);
		}
		return result;
	}

}
