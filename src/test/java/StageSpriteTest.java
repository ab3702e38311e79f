/*
 * Checks StageSprite's scripted steps. On stage 4, attacking holds from step 420 through 449. On
 * stage 3, jumping to step 805 wraps the script below 100 and places four type 2 enemies 44 pixels
 * apart from x 10.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageSpriteTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		Emulator.start();
		game = Emulator.canvas;
	}

	@Test
	public void stage4sWaveAttacksFrom420Until450() throws InterruptedException {
		Emulator.toBoss(4);
		// From 419, one tick brings the script to step 420.
		game.boss.step = 419;
		game.tick();
		assertTrue(game.attacking);
		for (int step = 421; step < 450; step++) {
			game.tick();
			assertTrue("step " + step, game.attacking);
		}
		game.tick();
		assertFalse(game.attacking);
	}

	@Test
	public void stage3DashesPlacesFourEnemiesAndStartsItsScriptAgain()
			throws InterruptedException {
		Emulator.toBoss(3);
		while (!game.boss.settled)
			game.tick();
		game.boss.step = 805;
		for (int i = 0; i < 60 && game.boss.step > 100; i++)
			game.tick();
		assertTrue(game.boss.step < 100);
		for (int i = 0; i < 4; i++) {
			Enemy e = game.enemies[i];
			assertFalse(e.hidden);
			assertEquals(2, e.type);
			assertEquals(10 + 44 * i, e.x);
		}
		assertTrue(game.enemies[4].hidden);
	}
}
