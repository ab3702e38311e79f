/*
 * Starts the game: field initialisers open the high-score store and build the canvas, and
 * startApp() shows it. destroyApp() closes the shared record store only while storeOpened is set,
 * then clears the flag and calls notifyDestroyed().
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class myMIDlet extends MIDlet {

	public HighScoreStore store = new HighScoreStore();
	Display display = Display.getDisplay(this);
	GameCanvas canvas = new GameCanvas(this);

	protected void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		if (HighScoreStore.storeOpened) {
			try {
				HighScoreStore.recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			// Clearing the flag lets a second destroyApp call skip the close.
			HighScoreStore.storeOpened = false;
		}
		System.gc();
		notifyDestroyed();
	}

	public void exit() {
		try {
			// destroyApp already calls notifyDestroyed, so the call below repeats it.
			destroyApp(false);
		} catch (MIDletStateChangeException e) {
		}
		notifyDestroyed();
	}
}
