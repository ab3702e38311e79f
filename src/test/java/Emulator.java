import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts myMIDlet in MicroEmulator without a screen, on the 240x320 device, and drives its canvas. */
class Emulator {
	static myMIDlet midlet;
	static GameCanvas canvas;
	static Graphics screen;
	static int firstState;

	static void start() {
		if (midlet != null)
			return;
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms",
				"memory", "--appclassloader", "system", "myMIDlet" });
		midlet = (myMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		firstState = GameCanvas.gameState;
		canvas.musicOn = false;
		screen = Image.createImage(240, 320).getGraphics();
	}

	static void press(int action) {
		int key = canvas.getKeyCode(action);
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/**
	 * Chooses Start on the menu and stops the loop thread, so that the test ticks the game itself;
	 * the stage starts over, as the thread may have ticked before it stopped.
	 */
	static void startGame() throws InterruptedException {
		GameCanvas.gameState = GameCanvas.MENU;
		canvas.menuIndex = 0;
		press(Canvas.FIRE);
		canvas.running = false;
		Thread.sleep(200);
		canvas.startStage();
	}

	/** Ticks and paints, as the loop does. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.tick();
			canvas.paint(screen);
		}
	}

	/** Starts the game and runs its waves, so that the boss is in. */
	static void toBoss(int stage) throws InterruptedException {
		startGame();
		canvas.stage = stage;
		canvas.startStage();
		canvas.stageTime = GameCanvas.BOSS_TIME;
	}
}
