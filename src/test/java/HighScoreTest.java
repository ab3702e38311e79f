/*
 * Checks the road from game over to the high score table. endGame runs a game down to its last
 * life with a set score and presses FIRE. enterName fills the 8-character name box and sends OK.
 * The emulator changes screens on its own thread, so current polls for the screen it expects
 * before the test reads it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		Emulator.start();
		game = Emulator.canvas;
	}

	static void endGame(int score) throws InterruptedException {
		Emulator.startGame();
		game.player.score = score;
		game.player.lives = 1;
		game.player.dying = true;
		// 41 ticks of dying with one life left are enough to reach GAME_OVER.
		Emulator.frames(41);
		assertEquals(GameCanvas.GAME_OVER, GameCanvas.gameState);
		Emulator.press(Canvas.FIRE);
	}

	/** The screen shown once the emulator has made the last change, which it makes on its own thread. */
	static Object current(Class kind) throws InterruptedException {
		Display display = Display.getDisplay(Emulator.midlet);
		Thread.sleep(100);
		// Waits 100 ms, then polls up to 40 times at 50 ms each before returning whatever screen
		// is shown.
		for (int i = 0; i < 40 && !kind.isInstance(display.getCurrent()); i++)
			Thread.sleep(50);
		return display.getCurrent();
	}

	static void enterName(String name) throws InterruptedException {
		TextBox box = (TextBox) current(TextBox.class);
		assertEquals(8, box.getMaxSize());
		box.setString(name);
		game.commandAction(game.okCommand, box);
		assertSame(game, current(GameCanvas.class));
		assertEquals(GameCanvas.TABLE, GameCanvas.gameState);
	}

	@Test
	public void aHighScoreAsksForANameAndATieWithThirdDoesNot() throws InterruptedException {
		endGame(500);
		enterName("ACE");
		endGame(200);
		enterName("BOB");
		endGame(300);
		enterName("CAT");
		String table[][] = midletStore().getTable();
		assertEquals("ACE", table[0][0]);
		assertEquals("500", table[0][1]);
		assertEquals("CAT", table[1][0]);
		assertEquals("BOB", table[2][0]);

		// 200 only ties BOB's third place, so FIRE goes straight to the table without a name box.
		endGame(200);
		assertSame(game, current(GameCanvas.class));
		assertEquals(GameCanvas.TABLE, GameCanvas.gameState);
		Emulator.press(Canvas.FIRE);
		assertEquals(GameCanvas.MENU, GameCanvas.gameState);
	}

	@Test
	public void theTableIsTheTopThreeDescendingAndNeverTheMusicFlag() {
		HighScoreStore store = midletStore();
		store.saveFlag(false);
		store.addScore("LOW", 10);
		store.addScore("TOP", 9000);
		store.addScore("MID", 700);
		String table[][] = store.getTable();
		assertEquals("TOP", table[0][0]);
		for (int i = 0; i < 3; i++) {
			// After the music flag has been saved, no row's name may be "f", and the scores must
			// not rise down the table.
			assertFalse("f".equals(table[i][0]));
			if (i > 0)
				assertTrue(Integer.parseInt(table[i - 1][1]) >= Integer.parseInt(table[i][1]));
		}
	}

	static HighScoreStore midletStore() {
		return Emulator.midlet.store;
	}
}
