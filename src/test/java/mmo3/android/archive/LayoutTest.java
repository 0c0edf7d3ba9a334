package mmo3.android.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Paint;

/** Line breaking of the labels' text (Layout.wrapText). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTest {

	@Test
	public void linesBreakAtSpacesOrElseAtTheCharacter() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		// A word that would overflow goes whole to the next line, the space between dropped.
		int width = (int) paint.measureText("Tap a slot to ch");
		assertArrayEquals(new String[] {"Tap a slot to", "choose it"},
				Layout.wrapText("Tap a slot to choose it", width, paint));
		// A colour open at the break is opened again on the next line.
		assertArrayEquals(new String[] {"Tap a #ff0000slot to", "#ff0000choose"},
				Layout.wrapText("Tap a #ff0000slot to choose", width, paint));
		// Text without spaces breaks before the character that would overflow.
		String[] lines = Layout.wrapText("abcdefghijklmnopqrstuvwxyz", width, paint);
		assertTrue(lines.length > 1);
		assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", lines));
		for (String line : lines) {
			assertTrue(line, paint.measureText(line) <= width);
		}
	}
}
