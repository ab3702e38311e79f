/*
 * Checks start-up and the menu: the "stealth" store is open, the canvas fills the 240x320 screen
 * in MENU, and each image slot the constructor fills is present, with sizes for some. Menu keys
 * wrap around, Start begins stage 1 with 3 lives and no score, and the music choice is toggled,
 * saved and only played when on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartMenuTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	static void assertLoaded(Image images[], int index, int width, int height) {
		assertNotNull("slot " + index, images[index]);
		assertEquals(width, images[index].getWidth());
		assertEquals(height, images[index].getHeight());
	}

	@Test
	public void startShowsTheMenuFullScreenWithEveryImage() throws Exception {
		assertTrue(HighScoreStore.storeOpened);
		assertEquals("stealth", HighScoreStore.recordStore.getName());
		assertSame(Emulator.canvas, Display.getDisplay(Emulator.midlet).getCurrent());
		assertEquals(240, Emulator.canvas.getWidth());
		assertEquals(320, Emulator.canvas.getHeight());
		assertEquals(GameCanvas.MENU, Emulator.firstState);
		// Only sprite slots 0 to 7 are checked for presence; slot 8 is also checked for its strip
		// size.
		for (int i = 0; i < 8; i++)
			assertNotNull(GameCanvas.spriteImages[i]);
		assertLoaded(GameCanvas.spriteImages, 8, 150, 30);
		for (int i = 0; i < 7; i++)
			assertNotNull(GameCanvas.effectImages[i]);
		assertLoaded(GameCanvas.effectImages, 4, 120, 30);
		assertLoaded(GameCanvas.effectImages, 5, 200, 40);
		assertLoaded(GameCanvas.effectImages, 12, 65, 12);
		assertLoaded(GameCanvas.effectImages, 13, 150, 50);
		Image stages[][] = { GameCanvas.stage1Images, GameCanvas.stage2Images,
				GameCanvas.stage3Images, GameCanvas.stage4Images, GameCanvas.stage5Images };
		for (int s = 0; s < stages.length; s++)
			for (int i = 0; i < stages[s].length; i++)
				assertNotNull("stage " + (s + 1) + " image " + i, stages[s][i]);
	}

	@Test
	public void keysMoveTheChoiceAndFireStartsAGame() throws InterruptedException {
		GameCanvas.gameState = GameCanvas.MENU;
		Emulator.canvas.menuIndex = 0;
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.DOWN);
		// Two DOWN presses from 0 reach 2. Three UP presses then run 2, 1, 0 and wrap to 3.
		assertEquals(2, Emulator.canvas.menuIndex);
		Emulator.press(Canvas.UP);
		Emulator.press(Canvas.UP);
		Emulator.press(Canvas.UP);
		assertEquals(3, Emulator.canvas.menuIndex);
		Emulator.startGame();
		assertEquals(GameCanvas.PLAYING, GameCanvas.gameState);
		assertEquals(1, Emulator.canvas.stage);
		assertEquals(3, Emulator.canvas.player.lives);
		assertEquals(0, Emulator.canvas.player.score);
	}

	@Test
	public void musicSettingIsSwitchedSavedAndPlayedOnlyWhenOn() throws InterruptedException {
		boolean before = Emulator.canvas.musicOn;
		GameCanvas.gameState = GameCanvas.MENU;
		Emulator.canvas.menuIndex = 1;
		Emulator.press(Canvas.FIRE);
		assertEquals(!before, Emulator.canvas.musicOn);
		// A fresh HighScoreStore reads back the flag the toggle just saved.
		assertEquals(!before, new HighScoreStore().loadFlag());
		Emulator.canvas.musicOn = true;
		Emulator.startGame();
		// With music on, startGame leaves a started Player. With it off, startMusic stops the old
		// one and returns before making a new one.
		assertEquals(Player.STARTED, Emulator.canvas.music.getState());
		Emulator.canvas.musicOn = false;
		Emulator.startGame();
		assertNull(Emulator.canvas.music);
	}
}
