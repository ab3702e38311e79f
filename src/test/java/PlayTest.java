/*
 * Drives play one tick at a time on the 240x320 screen, covering ship movement and clamping,
 * auto-fire patterns, boss hits and the stage change, the order of part hits, the clearing rules
 * per stage, an aimed bullet's path and lives lost to hits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		Emulator.start();
		game = Emulator.canvas;
	}

	static int liveShots() {
		int n = 0;
		for (int i = 0; i < game.shotLive.length; i++)
			if (game.shotLive[i])
				n++;
		return n;
	}

	@Test
	public void arrowsMoveTheShipInsideTheScreenAndFireShootsTheWeaponsPattern()
			throws InterruptedException {
		Emulator.startGame();
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		assertEquals(1, GameCanvas.keyStates[3]);
		assertEquals(1, GameCanvas.inputState);
		Emulator.frames(5);
		// Starting at x 105, 5 ticks at 4 pixels reach 125. Holding longer stops at 240 - 30.
		assertEquals(125, game.player.x);
		Emulator.frames(100);
		assertEquals(240 - 30, game.player.x);
		game.keyReleased(game.getKeyCode(Canvas.RIGHT));
		assertEquals(0, GameCanvas.inputState);
		int frame = game.player.tick;
		Emulator.frames(1);
		assertEquals(frame + 1, game.player.tick);

		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		Emulator.frames(1);
		// The first shot comes on the tick after FIRE is pressed.
		assertEquals(1, liveShots());
		GameCanvas.modeFlags[0] = 0;
		GameCanvas.modeFlags[2] = 1;
		Emulator.frames(5);
		// Mode 2 fires its three shots on the fifth tick after the first shot, giving 1 + 3 live
		// shots.
		assertEquals(4, liveShots());
		game.keyReleased(game.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void theBossEntersFiresFlashesWhenHitAndBreaksIntoTheNextStage()
			throws InterruptedException {
		Emulator.toBoss(1);
		game.player.x = 105;
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		for (int i = 0; i < 80 && game.boss.midHealth == 100; i++)
			game.tick();
		// One hit takes SHOT_DAMAGE, 2, from the mid part's 100, and leaves the left part
		// untouched.
		assertEquals(98, game.boss.midHealth);
		assertTrue(game.boss.midFlash);
		assertEquals(80, game.boss.leftHealth);
		Emulator.frames(40);
		boolean bullets = false;
		for (int i = 0; i < game.bulletLive.length; i++)
			bullets |= game.bulletLive[i];
		assertTrue(bullets);
		game.boss.leftHealth = 0;
		game.boss.rightHealth = 0;
		game.boss.midHealth = 2;
		int score = game.player.score;
		while (game.boss.midHealth > 0)
			Emulator.frames(1);
		boolean sparks = false;
		for (int i = 0; i < game.sparks.length; i++)
			sparks |= !game.sparks[i].done;
		assertTrue(sparks);
		// One more tick runs the clear check at the start of tick, which adds 1000 times stage 1
		// and moves to stage 2 with the boss reset.
		Emulator.frames(1);
		game.keyReleased(game.getKeyCode(Canvas.FIRE));
		assertEquals(2, game.stage);
		assertEquals(score + 1000, game.player.score);
		assertEquals(-96, game.boss.posY);
	}

	@Test
	public void aDestroyedPartTakesNoMoreHits() throws InterruptedException {
		Emulator.toBoss(1);
		StageSprite boss = game.boss;
		boss.leftHealth = 0;
		// With the left part dead, a shot inside only the left box passes through and sets no
		// flash.
		assertFalse(game.shotHitsBoss(boss.posX + 10, boss.posY + 20));
		assertEquals(0, boss.leftHealth);
		assertFalse(boss.leftFlash);
		// where the left and mid boxes overlap, the mid part takes the shot while it lives
		boss.leftHealth = 80;
		assertTrue(game.shotHitsBoss(boss.posX + 40, boss.posY + 20));
		assertEquals(98, boss.midHealth);
		assertEquals(80, boss.leftHealth);
		boss.midHealth = 0;
		assertTrue(game.shotHitsBoss(boss.posX + 40, boss.posY + 20));
		assertEquals(0, boss.midHealth);
		assertEquals(78, boss.leftHealth);
	}

	@Test
	public void eachStageClearsOnItsOwnParts() throws InterruptedException {
		Emulator.toBoss(1);
		StageSprite boss = game.boss;
		boss.leftHealth = 0;
		boss.rightHealth = 0;
		assertFalse(game.stageCleared());
		boss.midHealth = 0;
		assertTrue(game.stageCleared());

		game.stage = 5;
		game.startStage();
		boss.leftHealth = 0;
		boss.rightHealth = 0;
		boss.topHealth = 0;
		assertFalse(game.stageCleared());
		boss.bottomHealth = 0;
		assertTrue(game.stageCleared());
		game.stageTime = GameCanvas.BOSS_TIME;
		game.tick();
		// Clearing stage 5 wraps the stage back to 1.
		assertEquals(1, game.stage);

		game.stage = 2;
		game.startStage();
		boss.leftHealth = 0;
		boss.rightHealth = 0;
		assertTrue(game.stageCleared());
	}

	@Test
	public void anAimedBulletFliesStraightAtItsTarget() throws InterruptedException {
		Emulator.startGame();
		game.fireBullet(100, 0, 130, 40, 5);
		int i = 0;
		while (!game.bulletLive[i])
			i++;
		game.moveBullets();
		game.moveBullets();
		// (30, 40) is 50 pixels away, so speed 5 moves 3 and 4 pixels a tick, and two steps reach
		// (106, 8).
		assertEquals(106, game.bulletX[i] >> 8);
		assertEquals(8, game.bulletY[i] >> 8);
	}

	@Test
	public void aHitCostsALifeAndTheLastOneEndsTheGame() throws InterruptedException {
		Emulator.startGame();
		PlayerAnimator player = game.player;
		// A bullet falling 4 pixels a tick from 10 pixels above the ship reaches its hit box
		// within 5 ticks.
		game.fireBullet(player.x + 15, player.y - 10, 0, 0, 0, 4, 0, 1);
		Emulator.frames(5);
		assertTrue(player.dying);
		Emulator.frames(41);
		assertEquals(2, player.lives);
		assertFalse(player.dying);
		assertEquals(GameCanvas.PLAYING, GameCanvas.gameState);

		player.lives = 1;
		player.dying = true;
		Emulator.frames(41);
		assertEquals(GameCanvas.GAME_OVER, GameCanvas.gameState);
		assertFalse(game.running);
		int tick = player.tick;
		// After game over, further ticks no longer advance the player's animation.
		Emulator.frames(3);
		assertEquals(tick, player.tick);
	}
}
