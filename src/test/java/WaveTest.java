/*
 * Drives the game through the Emulator frame by frame and checks enemy wave paths, shooting,
 * scoring, collisions and the power-up. One GameCanvas is started once and shared by both tests,
 * and each test begins with Emulator.startGame, so the exact frame counts matter.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class WaveTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		Emulator.start();
		game = Emulator.canvas;
	}

	/**
	 * Returns the first visible enemy of the type, or null if none is visible.
	 */
	static Enemy find(int type) {
		for (int i = 0; i < game.enemies.length; i++)
			if (!game.enemies[i].hidden && game.enemies[i].type == type)
				return game.enemies[i];
		return null;
	}

	@Test
	public void wavesFlyTheirCoursesAndAShotDestroysAnEnemy() throws InterruptedException {
		Emulator.startGame();
		Emulator.frames(21);
		Enemy first = find(1);
		assertEquals(30, first.x);
		assertEquals(-21, first.y);

		Emulator.frames(70);
		Enemy turning = find(2);
		assertEquals(3, turning.vx);
		Emulator.frames(49);
		assertEquals(0, turning.vx);
		assertEquals(4, turning.vy);

		Emulator.frames(41);
		Enemy rider = find(50);
		assertSame(find(5), GameCanvas.carrier);
		assertEquals(GameCanvas.carrier.x + 20, rider.x);
		int bullets = 0;
		// Clearing bulletLive[0] before each frame makes every set flag count one fresh shot, and
		// exactly one is expected over 30 frames.
		for (int i = 0; i < 30; i++) {
			game.bulletLive[0] = false;
			Emulator.frames(1);
			if (game.bulletLive[0])
				bullets++;
		}
		assertEquals(1, bullets);

		int score = game.player.score;
		Enemy carrier = GameCanvas.carrier;
		// The shot starts inside the carrier, so one moveShots step hides it and adds 100 points.
		game.addShot(carrier.x + 10, carrier.y + 25, 0);
		game.moveShots();
		assertTrue(carrier.hidden);
		assertEquals(score + 100, game.player.score);
		Explosion spark = game.sparks[0];
		assertFalse(spark.done);
		assertEquals(1, spark.type);

		// Putting the player on the first enemy's position makes moveEnemies mark the player
		// dying.
		game.player.x = first.x;
		game.player.y = first.y;
		game.moveEnemies();
		assertTrue(rider.hidden);
		assertTrue(game.player.dying);
	}

	@Test
	public void aDestroyedEnemyReleasesThePowerUpThatBouncesAndSelectsAWeapon()
			throws InterruptedException {
		Emulator.startGame();
		Emulator.frames(21);
		Enemy enemy = find(1);
		game.addShot(enemy.x + 10, enemy.y + 20, 0);
		game.moveShots();
		Projectile power = game.powerUp;
		assertTrue(power.alive);
		assertEquals(enemy.x, power.x);
		assertEquals(enemy.y, power.y);

		// With x at 1 and direction 3, one move is expected to switch direction to 1.
		power.x = 1;
		power.y = 100;
		power.direction = 3;
		game.movePowerUp();
		assertEquals(1, power.direction);
		game.movePowerUp();
		assertEquals(1, power.x);

		game.player.dying = true;
		power.frame = 2;
		// While the player is dying, 119 moves take frame from 2 to 4.
		for (int i = 1; i < 120; i++)
			game.movePowerUp();
		assertEquals(4, power.frame);
		game.player.dying = false;

		// Overlapping the player collects the power-up, which sets modeFlags[2] and clears
		// modeFlags[0].
		power.x = game.player.x;
		power.y = game.player.y;
		game.movePowerUp();
		assertFalse(power.alive);
		assertEquals(1, GameCanvas.modeFlags[2]);
		assertEquals(0, GameCanvas.modeFlags[0]);
	}
}
