/*
 * Checks that choosing Exit on the menu closes the score store: storeOpened turns false, and
 * asking for the record count throws RecordStoreNotOpenException.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitOnTheMenuClosesTheStore() throws Exception {
		Emulator.start();
		Emulator.canvas.menuIndex = 3;
		Emulator.press(Canvas.FIRE);
		assertFalse(HighScoreStore.storeOpened);
		try {
			HighScoreStore.recordStore.getNumRecords();
			fail("the record store is still open");
		} catch (RecordStoreNotOpenException e) {
		}
	}
}
