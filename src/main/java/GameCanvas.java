/*
 * Runs the whole game on one full-screen canvas. startGame starts a thread that calls tick,
 * repaint and serviceRepaints about every 50 ms while running is true. tick spawns the stage's
 * WAVES rows until stageTime reaches BOSS_TIME and then drives the boss; after that it moves the
 * ship, shots, enemies, actors, enemy bullets, the power-up and the sparks, checking hits as it
 * goes. Key events either fill keyStates and fireHeld during play or step through the menu, game
 * over and high score screens, and paint draws whichever screen gameState selects. Enemies,
 * actors, bullets, shots and sparks live in fixed pools whose free slots are reused; a new object
 * is dropped when its pool is full.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game: menu, play, game over and the high score table on the full screen, with a loop
 * thread that ticks while running is true.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Static image arrays filled by the constructor from the .bin resources; the stage arrays hold
	 * each boss's art.
	 */
	static Image spriteImages[] = new Image[9];
	static Image effectImages[] = new Image[14];
	static Image stage1Images[] = new Image[5];
	static Image stage2Images[] = new Image[3];
	static Image stage3Images[] = new Image[2];
	static Image stage4Images[] = new Image[3];
	static Image stage5Images[] = new Image[3];
	/**
	 * Held state of up, down, left and right in slots 0 to 3; setKey stores 1 while a key is down
	 * and 0 once it is up.
	 */
	static int keyStates[] = new int[4];
	/**
	 * 1 while any direction or fire is held, else 0; recomputed on every key change during play.
	 */
	static int inputState = 0;
	/**
	 * Weapon selection: fire checks slots 1, 2 and 3 in that order, so slot 0, or no flag at all,
	 * gives the single shot; a power-up pickup sets exactly one slot.
	 */
	static int modeFlags[] = new int[4];
	/**
	 * One of MENU, PLAYING, GAME_OVER or TABLE; keyPressed and paint both switch on it.
	 */
	static int gameState = 0;
	/**
	 * The enemy spawned from the WAVES row just before a type 50 row; the type 50 rider hides once
	 * this is null or hidden.
	 */
	static Enemy carrier;

	static final int MENU = 0, PLAYING = 1, GAME_OVER = 6, TABLE = 7;
	/**
	 * 50 ms a tick is 20 ticks a second, so BOSS_TIME of 400 is 20 seconds of waves.
	 */
	static final int TICK_MS = 50;
	static final int BOSS_TIME = 400;
	static final int SHOT_DAMAGE = 2;
	/**
	 * menuIndex indexes this list, and chooseMenu's cases 0 to 3 follow the same order.
	 */
	static final String MENU_ITEMS[] = { "Start", "Music", "High scores", "Exit" };

	/**
	 * The enemy waves, a row per enemy: stage, tick, type, x, y, vx, vy, mode, moveEndTime, newVx,
	 * newVy. Type 50 rides the enemy of the row before it.
	 */
	static final int WAVES[][] = {
			{ 1, 20, 1, 30, -27, 0, 3, 1, 0, 0, 0 },
			{ 1, 50, 1, 180, -27, 0, 3, 1, 0, 0, 0 },
			{ 1, 90, 2, -25, 40, 3, 1, 2, 50, 0, 4 },
			{ 1, 120, 8, 240, 60, -3, 1, 2, 50, 0, 4 },
			{ 1, 180, 5, 100, -30, 0, 1, 1, 0, 0, 0 },
			{ 1, 180, 50, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 20, 3, 30, -20, 1, 3, 3, 40, 0, 0 },
			{ 2, 60, 3, 185, -20, -1, 3, 3, 40, 0, 0 },
			{ 2, 100, 4, -25, 100, 4, 0, 2, 40, 2, 3 },
			{ 2, 160, 6, 100, -40, 0, 2, 1, 0, 0, 0 },
			{ 3, 20, 10, 20, -39, 1, 2, 2, 60, 2, -1 },
			{ 3, 80, 4, 240, 90, -4, 0, 2, 40, -2, 3 },
			{ 3, 140, 1, 106, -27, 0, 3, 3, 50, 0, 0 },
			{ 4, 20, 6, 20, -40, 0, 2, 1, 0, 0, 0 },
			{ 4, 60, 8, -20, 50, 3, 1, 2, 60, 0, 3 },
			{ 4, 120, 2, 200, -20, -1, 3, 3, 40, 0, 0 },
			{ 5, 20, 10, 180, -39, -1, 2, 2, 60, -2, -1 },
			{ 5, 80, 5, -40, 40, 2, 1, 2, 60, 1, 3 },
			{ 5, 140, 3, 108, -20, 0, 3, 3, 40, 0, 0 } };
	/** Width and height of each enemy type that has art, indexed by type. */
	static final int ENEMY_W[] = { 0, 27, 25, 25, 25, 40, 40, 0, 20, 0, 36 };
	/**
	 * Types 7 and 9 have zero size here, and sendWaves gives zero size to any type past the end of
	 * these arrays, such as 50.
	 */
	static final int ENEMY_H[] = { 0, 27, 20, 20, 20, 30, 40, 0, 19, 0, 39 };
	/**
	 * The hit boxes of the boss parts per stage, from the clips StageSprite.render uses: part (0
	 * left, 1 mid, 2 right, 3 top, 4 bottom), x and y from the boss, width, height. Where boxes
	 * overlap, the first live one takes the shot.
	 */
	static final int PARTS[][] = { {},
			{ 1, 37, 0, 34, 65, 0, 0, 0, 54, 65, 2, 55, 0, 54, 65 },
			{ 0, 0, 0, 62, 96, 2, 62, 0, 62, 96 },
			{ 0, 0, 0, 80, 90, 2, 80, 0, 80, 90 },
			{ 0, 0, 7, 52, 40, 1, 52, 0, 42, 49, 2, 94, 7, 52, 40 },
			{ 0, -24, 31, 36, 78, 2, 72, 31, 36, 78, 3, 0, -3, 40, 82, 4, 40, -3, 40, 82 } };
	/** Cell width and height of the bullet kinds 0, 1 and 2 in effectImages[0] to [2]. */
	static final int BULLET_W[] = { 6, 10, 8 };
	/**
	 * paintPlay centres a bullet on its position with these sizes and picks its animation cell,
	 * counted from 1, along the image strip.
	 */
	static final int BULLET_H[] = { 6, 10, 14 };

	myMIDlet midlet;
	/**
	 * Pool of 20 enemies; a hidden enemy is a free slot that freeEnemy can hand out again.
	 */
	Enemy enemies[] = new Enemy[20];
	/**
	 * The 13 actors of a boss wave; they only move and draw while attacking is true.
	 */
	Actor actors[] = new Actor[13];
	/**
	 * Set outside this class; when true, tick moves the actors and paintPlay draws them.
	 */
	boolean attacking = false;
	int stage = 1;
	/**
	 * Loop flag for run; clearing it ends the thread after the tick already under way.
	 */
	boolean running = false;
	PlayerAnimator player;
	StageSprite boss;
	/**
	 * Pool of 16 explosions; a done one is free for drawSpark.
	 */
	Explosion sparks[] = new Explosion[16];
	/**
	 * The single power-up; destroyEnemy only drops a new one when this one is not alive.
	 */
	Projectile powerUp = new Projectile();
	Random rand = new Random();
	/**
	 * Ticks since startStage; below BOSS_TIME the waves play, from it on the boss does.
	 */
	int stageTime = 0;
	int menuIndex = 0;
	/**
	 * Read from the store at start-up and saved back each time the menu toggles it.
	 */
	boolean musicOn;
	Player music;
	/**
	 * fireHeld is true while FIRE is down; fireDelay counts ticks until the next auto-fire shot.
	 */
	boolean fireHeld = false;
	int fireDelay = 0;
	TextBox nameBox;
	/**
	 * commandAction compares against this exact instance to recognise the name box's OK.
	 */
	Command okCommand = new Command("OK", Command.OK, 1);

	// bullets, in 1/256 pixels
	int bulletX[] = new int[64], bulletY[] = new int[64];
	/**
	 * Velocities are also in 1/256 pixels per tick; moveBullets and paintPlay shift right by 8 to
	 * get whole pixels.
	 */
	int bulletVx[] = new int[64], bulletVy[] = new int[64];
	/**
	 * bulletKind selects effectImages[kind] and the BULLET_W and BULLET_H sizes; bulletFrame is
	 * the cell in that strip, counted from 1.
	 */
	int bulletKind[] = new int[64], bulletFrame[] = new int[64];
	/**
	 * 64 bullet slots; addBullet drops a bullet when every slot is live.
	 */
	boolean bulletLive[] = new boolean[64];
	// the player's shots
	int shotX[] = new int[24], shotY[] = new int[24], shotVx[] = new int[24];
	/**
	 * 24 shot slots, held in whole pixels; each shot is a 4 by 10 box that climbs 8 pixels a tick.
	 */
	boolean shotLive[] = new boolean[24];

	/**
	 * Loads every image before the menu shows, placing effects.bin entries 7 and 8 in slots 12 and
	 * 13, and fills each pool with an object so the loops never meet a null slot.
	 */
	public GameCanvas(myMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		SpriteLoader loader = new SpriteLoader();
		loader.loadFrames(spriteImages, "/sprites.bin", 0, 9);
		loader.loadFrames(effectImages, "/effects.bin", 0, 7);
		effectImages[12] = loader.loadImage("/effects.bin", 7, 1);
		effectImages[13] = loader.loadImage("/effects.bin", 8, 1);
		loader.loadFrames(stage1Images, "/stage1.bin", 0, 5);
		loader.loadFrames(stage2Images, "/stage2.bin", 0, 3);
		loader.loadFrames(stage3Images, "/stage3.bin", 0, 2);
		loader.loadFrames(stage4Images, "/stage4.bin", 0, 3);
		loader.loadFrames(stage5Images, "/stage5.bin", 0, 3);
		for (int i = 0; i < enemies.length; i++)
			enemies[i] = new Enemy();
		for (int i = 0; i < actors.length; i++)
			actors[i] = new Actor();
		for (int i = 0; i < sparks.length; i++)
			sparks[i] = new Explosion();
		powerUp.alive = false;
		player = new PlayerAnimator(this);
		boss = new StageSprite(this);
		musicOn = midlet.store.loadFlag();
		gameState = MENU;
	}

	/**
	 * The order matters: the player and stage are reset before gameState turns PLAYING and the
	 * loop thread starts. Each call starts a new thread, which runs until running is false.
	 */
	void startGame() {
		player.restart();
		stage = 1;
		startStage();
		gameState = PLAYING;
		running = true;
		startMusic();
		new Thread(this).start();
	}

	/**
	 * Resets the boss and the stage clock, stops any actor attack, and frees every enemy and enemy
	 * bullet. The player's shots, sparks and power-up are left as they are.
	 */
	void startStage() {
		boss.reset();
		stageTime = 0;
		attacking = false;
		for (int i = 0; i < enemies.length; i++)
			enemies[i].hidden = true;
		for (int i = 0; i < bulletLive.length; i++)
			bulletLive[i] = false;
	}

	/**
	 * Each pass sleeps only for whatever remains of TICK_MS. For example, a tick and paint that
	 * take 30 ms leave a 20 ms sleep; an overrun starts the next tick at once with no catching up.
	 * The last repaint draws the state once the loop has stopped.
	 */
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long left = TICK_MS - (System.currentTimeMillis() - start);
			if (left > 0) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
				}
			}
		}
		repaint();
	}

	/**
	 * One step of play: the stage's waves or its boss, then everything that moves, then what hits
	 * what.
	 */
	void tick() {
		// The clear check only runs once the boss phase has begun. The bonus is 1000 times the
		// stage, and stage % 5 + 1 cycles the stages, so stage 5 goes back to 1.
		if (stageTime >= BOSS_TIME && stageCleared()) {
			player.score += 1000 * stage;
			stage = stage % 5 + 1;
			startStage();
		}
		// The clock rises before sendWaves, so a WAVES row with tick 20 spawns on the 20th tick
		// after startStage, and the boss first updates on the tick where stageTime becomes 400.
		stageTime++;
		if (stageTime < BOSS_TIME)
			sendWaves();
		else {
			boss.update();
			boss.emitSprites();
		}
		// The ship moves 4 pixels a tick on each held direction and is clamped to the screen; it
		// can neither move nor fire while dying.
		if (!player.dying) {
			if (keyStates[0] == 1)
				player.y = Math.max(0, player.y - 4);
			if (keyStates[1] == 1)
				player.y = Math.min(getHeight() - player.height, player.y + 4);
			if (keyStates[2] == 1)
				player.x = Math.max(0, player.x - 4);
			if (keyStates[3] == 1)
				player.x = Math.min(getWidth() - player.width, player.x + 4);
			// Auto-fire: from 0 the test passes and fires, then the delay is set to 4. Four ticks
			// count it down to 0, and the fifth fires again, so a held key shoots every 5 ticks.
			if (fireHeld && fireDelay-- <= 0) {
				fire();
				fireDelay = 4;
			}
		}
		// Shots move and hit before enemies move this tick; each mover does its own check against
		// the player.
		moveShots();
		moveEnemies();
		if (attacking)
			moveActors();
		moveBullets();
		if (powerUp.alive)
			movePowerUp();
		for (int i = 0; i < sparks.length; i++)
			if (!sparks[i].done)
				sparks[i].update();
	}

	/**
	 * Left, mid and right must all be at or below zero; stage 5 also needs its top and bottom
	 * parts. Stages with no mid box in PARTS clear only if midHealth is already at or below zero.
	 */
	boolean stageCleared() {
		if (boss.leftHealth > 0 || boss.rightHealth > 0 || boss.midHealth > 0)
			return false;
		return stage != 5 || (boss.topHealth <= 0 && boss.bottomHealth <= 0);
	}

	/**
	 * Scans every row on every tick for the current stage and stageTime. last tracks the enemy
	 * made from the previous matching row, so a type 50 row must share its carrier's tick and come
	 * right after it; for example, stage 1 at tick 180 spawns a type 5 and then the rider on it.
	 * When the pool is full, this and any later rows of that tick are lost, because the clock
	 * moves on.
	 */
	void sendWaves() {
		Enemy last = null;
		for (int r = 0; r < WAVES.length; r++) {
			int row[] = WAVES[r];
			if (row[0] != stage || row[1] != stageTime)
				continue;
			Enemy e = freeEnemy();
			if (e == null)
				return;
			e.type = row[2];
			e.x = row[3];
			e.y = row[4];
			e.vx = row[5];
			e.vy = row[6];
			e.moveMode = row[7];
			e.moveEndTime = row[8];
			e.newVx = row[9];
			e.newVy = row[10];
			e.width = e.type < ENEMY_W.length ? ENEMY_W[e.type] : 0;
			e.height = e.type < ENEMY_H.length ? ENEMY_H[e.type] : 0;
			e.age = 0;
			e.frame = 0;
			e.oscPhaseInc = 0;
			// One health point, so shotHitsEnemy destroys an enemy with its first hit.
			e.health = 1;
			e.hidden = false;
			if (e.type == 50)
				carrier = last;
			last = e;
		}
	}

	/**
	 * Returns the first hidden slot, or null once all 20 enemies are in use.
	 */
	Enemy freeEnemy() {
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i].hidden)
				return enemies[i];
		return null;
	}

	/** Shoots upward in the pattern of the weapon that modeFlags selects. */
	void fire() {
		// cx centres the 4-pixel-wide shot on the ship, and y starts the 10-pixel shot just above
		// it.
		int cx = player.x + player.width / 2 - 2;
		int y = player.y - 10;
		// Modes 1 and 3 shoot parallel pairs; mode 3 adds an outer pair that spreads 3 pixels a
		// tick. Mode 2 fans three shots at -2, 0 and 2.
		if (modeFlags[1] == 1) {
			addShot(cx - 7, y, 0);
			addShot(cx + 7, y, 0);
		} else if (modeFlags[2] == 1) {
			addShot(cx, y, -2);
			addShot(cx, y, 0);
			addShot(cx, y, 2);
		} else if (modeFlags[3] == 1) {
			addShot(cx - 5, y, 0);
			addShot(cx + 5, y, 0);
			addShot(cx - 8, y, -3);
			addShot(cx + 8, y, 3);
		} else
			addShot(cx, y, 0);
	}

	/**
	 * Takes the first free slot; the shot is silently dropped when all 24 are live.
	 */
	void addShot(int x, int y, int vx) {
		for (int i = 0; i < shotLive.length; i++) {
			if (!shotLive[i]) {
				shotX[i] = x;
				shotY[i] = y;
				shotVx[i] = vx;
				shotLive[i] = true;
				return;
			}
		}
	}

	/**
	 * A shot leaves once it is fully above the top or fully off either side, or after it hits. It
	 * can only hit the boss in the boss phase, and one shot hits at most one target.
	 */
	void moveShots() {
		for (int i = 0; i < shotLive.length; i++) {
			if (!shotLive[i])
				continue;
			shotX[i] += shotVx[i];
			shotY[i] -= 8;
			if (shotY[i] < -10 || shotX[i] < -4 || shotX[i] > getWidth())
				shotLive[i] = false;
			else if (shotHitsEnemy(shotX[i], shotY[i])
					|| (stageTime >= BOSS_TIME && shotHitsBoss(shotX[i], shotY[i])))
				shotLive[i] = false;
		}
	}

	/**
	 * The first visible enemy in array order that overlaps the 4 by 10 shot takes the hit; riders
	 * of type 50 are skipped. It returns true whether or not the enemy dies.
	 */
	boolean shotHitsEnemy(int x, int y) {
		for (int i = 0; i < enemies.length; i++) {
			Enemy e = enemies[i];
			if (e.hidden || e.type == 50 || !overlaps(x, y, 4, 10, e.x, e.y, e.width, e.height))
				continue;
			if (--e.health <= 0)
				destroyEnemy(e);
			return true;
		}
		return false;
	}

	/**
	 * Each kill adds 100 points and a type 1 spark. nextInt() % 4 lies in -3 to 3, so abs plus 1
	 * gives a direction of 1 to 4, and the frame falls in 2 to 5, which movePowerUp maps to
	 * modeFlags slots 0 to 3.
	 */
	void destroyEnemy(Enemy e) {
		e.hidden = true;
		drawSpark(e.x, e.y, 1);
		player.score += 100;
		if (!powerUp.alive) {
			powerUp.x = e.x;
			powerUp.y = e.y;
			powerUp.direction = 1 + Math.abs(rand.nextInt() % 4);
			powerUp.frame = 2 + Math.abs(rand.nextInt() % 4);
			powerUp.tick = 0;
			powerUp.alive = true;
		}
	}

	/**
	 * PARTS[stage] holds groups of five values, checked in order. A dead part is skipped, so the
	 * shot can pass on to a later box that overlaps it. For example, on stage 1 a shot 40 pixels
	 * in lies in both the mid box (37 to 71) and the left box (0 to 54); mid comes first and takes
	 * it while alive, and left once mid is dead.
	 */
	boolean shotHitsBoss(int x, int y) {
		int parts[] = PARTS[stage];
		for (int p = 0; p < parts.length; p += 5) {
			if (partHealth(parts[p]) > 0
					&& overlaps(x, y, 4, 10, boss.posX + parts[p + 1], boss.posY + parts[p + 2],
							parts[p + 3], parts[p + 4])) {
				hitPart(parts[p]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes 0 to 3 map to their parts, and any other code reads bottomHealth.
	 */
	int partHealth(int part) {
		switch (part) {
		case 0:
			return boss.leftHealth;
		case 1:
			return boss.midHealth;
		case 2:
			return boss.rightHealth;
		case 3:
			return boss.topHealth;
		}
		return boss.bottomHealth;
	}

	/**
	 * Takes SHOT_DAMAGE, so 100 becomes 98, and health can go below zero. The flash flag marks the
	 * part for StageSprite.
	 */
	void hitPart(int part) {
		switch (part) {
		case 0:
			boss.leftHealth -= SHOT_DAMAGE;
			boss.leftFlash = true;
			break;
		case 1:
			boss.midHealth -= SHOT_DAMAGE;
			boss.midFlash = true;
			break;
		case 2:
			boss.rightHealth -= SHOT_DAMAGE;
			boss.rightFlash = true;
			break;
		case 3:
			boss.topHealth -= SHOT_DAMAGE;
			boss.flashTop = true;
			break;
		case 4:
			boss.bottomHealth -= SHOT_DAMAGE;
			boss.flashBottom = true;
			break;
		}
	}

	/**
	 * A rider is not checked against the screen edges or the player. When its age is a multiple of
	 * 30, it fires an aimed bullet at 4 pixels a tick from below its carrier toward the centre of
	 * the ship. Other enemies hide 60 pixels past the left or top and 20 pixels past the right or
	 * bottom; the wider margin leaves room for spawns such as y -40 or x -40.
	 */
	void moveEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			Enemy e = enemies[i];
			if (e.hidden)
				continue;
			if (e.type == 50) {
				if (carrier == null || carrier.hidden) {
					e.hidden = true;
					continue;
				}
				e.update();
				if (e.age % 30 == 0)
					fireBullet(e.x, e.y + carrier.height, player.x + player.width / 2,
							player.y + player.height / 2, 4);
				continue;
			}
			e.update();
			if (e.x < -60 || e.x > getWidth() + 20 || e.y < -60 || e.y > getHeight() + 20)
				e.hidden = true;
			else if (touchesPlayer(e.x, e.y, e.width, e.height))
				player.dying = true;
		}
	}

	/**
	 * While delay counts down, the actor stays unseen; at zero it appears at startX. It then falls
	 * by the size of its speed until it snaps to stopY and turns active, then runs sideways and
	 * reverses at either side. For example, a speed of -3 falls 3 pixels a tick and then runs
	 * left. It can hit the player while falling or running.
	 */
	void moveActors() {
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			if (a.delay > 0) {
				if (--a.delay == 0)
					a.x = a.startX;
				continue;
			}
			if (!a.active) {
				a.y += Math.abs(a.velocityX);
				if (a.y >= a.stopY) {
					a.y = a.stopY;
					a.active = true;
				}
			} else {
				a.x += a.velocityX;
				if (a.x < 0 || a.x > getWidth() - a.size)
					a.velocityX = -a.velocityX;
			}
			if (touchesPlayer(a.x, a.y, a.size, a.size))
				player.dying = true;
		}
	}

	/**
	 * The off-screen test uses the bullet's centre, and the hit test uses a 4 by 4 box around that
	 * centre.
	 */
	void moveBullets() {
		for (int i = 0; i < bulletLive.length; i++) {
			if (!bulletLive[i])
				continue;
			bulletX[i] += bulletVx[i];
			bulletY[i] += bulletVy[i];
			int x = bulletX[i] >> 8, y = bulletY[i] >> 8;
			if (x < 0 || x > getWidth() || y < 0 || y > getHeight())
				bulletLive[i] = false;
			else if (touchesPlayer(x - 2, y - 2, 4, 4)) {
				bulletLive[i] = false;
				player.dying = true;
			}
		}
	}

	/**
	 * The bounce rules treat directions 3 and 4 as leftward and odd directions as upward. For
	 * example, direction 3 at the left edge becomes 1, and direction 1 at the top becomes 2. The
	 * 13 by 12 box is the power-up's size. A pickup clears every weapon flag and sets slot frame -
	 * 2.
	 */
	void movePowerUp() {
		powerUp.move();
		int d = powerUp.direction;
		if ((powerUp.x <= 0 && d > 2) || (powerUp.x >= getWidth() - 13 && d <= 2))
			powerUp.direction = d > 2 ? d - 2 : d + 2;
		d = powerUp.direction;
		if ((powerUp.y <= 0 && d % 2 == 1) || (powerUp.y >= getHeight() - 12 && d % 2 == 0))
			powerUp.direction = d % 2 == 1 ? d + 1 : d - 1;
		if (!player.dying && overlaps(powerUp.x, powerUp.y, 13, 12, player.x, player.y,
				player.width, player.height)) {
			for (int k = 0; k < 4; k++)
				modeFlags[k] = 0;
			modeFlags[powerUp.frame - 2] = 1;
			powerUp.alive = false;
		}
	}

	/**
	 * The ship's hit box is 20 by 20, inset 5 pixels from its corner. Nothing touches a dying
	 * ship, so one death is never counted twice.
	 */
	boolean touchesPlayer(int x, int y, int w, int h) {
		return !player.dying && overlaps(x, y, w, h, player.x + 5, player.y + 5, 20, 20);
	}

	/**
	 * The comparisons are strict, so boxes that only share an edge do not overlap: x1 0 with w1 10
	 * does not overlap x2 10.
	 */
	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Fires an aimed bullet from (x, y) toward (targetX, targetY), speed pixels a tick. */
	public void fireBullet(int x, int y, int targetX, int targetY, int speed) {
		int dx = targetX - x, dy = targetY - y;
		int dist = (int) Math.sqrt(dx * dx + dy * dy);
		if (dist == 0) {
			dx = 0;
			dy = 1;
			dist = 1;
		}
		addBullet(x << 8, y << 8, dx * speed * 256 / dist, dy * speed * 256 / dist, 0, 1);
	}

	/** Fires a bullet from (x + offsetX, y + offsetY) that moves (vx, vy) a tick. */
	public void fireBullet(int x, int y, int offsetX, int offsetY, int vx, int vy, int kind,
			int frame) {
		// The offsets are added before the shift, and vx and vy are whole pixels a tick.
		addBullet((x + offsetX) << 8, (y + offsetY) << 8, vx << 8, vy << 8, kind, frame);
	}

	/**
	 * Takes the first free slot of 64; the bullet is dropped when none is free.
	 */
	void addBullet(int x, int y, int vx, int vy, int kind, int frame) {
		for (int i = 0; i < bulletLive.length; i++) {
			if (!bulletLive[i]) {
				bulletX[i] = x;
				bulletY[i] = y;
				bulletVx[i] = vx;
				bulletVy[i] = vy;
				bulletKind[i] = kind;
				bulletFrame[i] = frame;
				bulletLive[i] = true;
				return;
			}
		}
	}

	/** Starts an Explosion of the given type at (x, y). */
	public void drawSpark(int x, int y, int type) {
		for (int i = 0; i < sparks.length; i++) {
			if (sparks[i].done) {
				sparks[i].x = x;
				sparks[i].y = y;
				sparks[i].type = type;
				sparks[i].frame = 0;
				sparks[i].tick = 0;
				sparks[i].done = false;
				return;
			}
		}
	}

	/**
	 * Only stops the music and repaints; gameState and running are left unchanged here.
	 */
	public void gameOver() {
		stopMusic();
		repaint();
	}

	/**
	 * Stopping first ensures at most one Player exists; with music off, music stays null. A loop
	 * count of -1 loops until the player is stopped, and any failure leaves the game silent.
	 */
	void startMusic() {
		stopMusic();
		if (!musicOn)
			return;
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"),
					"audio/midi");
			music.setLoopCount(-1);
			music.start();
		} catch (Exception e) {
			// no sound device: the game goes on silently
			music = null;
		}
	}

	/**
	 * Errors from stop are ignored so that close still runs and releases the player.
	 */
	void stopMusic() {
		if (music == null)
			return;
		try {
			music.stop();
		} catch (Exception e) {
		}
		music.close();
		music = null;
	}

	/**
	 * Menu moves wrap around, so UP from 0 gives (0 + 4 - 1) % 4 = 3. On game over, FIRE opens an
	 * 8-character name box for a high score and otherwise goes straight to the table. Every key
	 * repaints.
	 */
	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		switch (gameState) {
		case MENU:
			if (action == UP)
				menuIndex = (menuIndex + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
			else if (action == DOWN)
				menuIndex = (menuIndex + 1) % MENU_ITEMS.length;
			else if (action == FIRE)
				chooseMenu();
			break;
		case PLAYING:
			setKey(action, 1);
			break;
		case GAME_OVER:
			if (action == FIRE) {
				if (midlet.store.isHighScore(player.score)) {
					nameBox = new TextBox("Name", "", 8, TextField.ANY);
					nameBox.addCommand(okCommand);
					nameBox.setCommandListener(this);
					midlet.display.setCurrent(nameBox);
				} else
					gameState = TABLE;
			}
			break;
		case TABLE:
			if (action == FIRE)
				gameState = MENU;
			break;
		}
		repaint();
	}

	/**
	 * Releases only count during play; a key let go on another screen leaves its state as it was.
	 */
	protected void keyReleased(int keyCode) {
		if (gameState == PLAYING)
			setKey(getGameAction(keyCode), 0);
	}

	/**
	 * Pressing or releasing FIRE resets fireDelay to 0, so a new press shoots on the next tick.
	 * Each keyStates entry is 0 or 1, so their OR equals 1 exactly when a direction is held.
	 */
	void setKey(int action, int state) {
		switch (action) {
		case UP:
			keyStates[0] = state;
			break;
		case DOWN:
			keyStates[1] = state;
			break;
		case LEFT:
			keyStates[2] = state;
			break;
		case RIGHT:
			keyStates[3] = state;
			break;
		case FIRE:
			fireHeld = state == 1;
			fireDelay = 0;
			break;
		}
		inputState = (keyStates[0] | keyStates[1] | keyStates[2] | keyStates[3]) == 1
				|| fireHeld ? 1 : 0;
		if (inputState == 1)
			player.idleCycle = true;
	}

	/**
	 * The music choice is saved at once; the high score choice reloads the scores before showing
	 * the table.
	 */
	void chooseMenu() {
		switch (menuIndex) {
		case 0:
			startGame();
			break;
		case 1:
			musicOn = !musicOn;
			midlet.store.saveFlag(musicOn);
			break;
		case 2:
			midlet.store.loadScores();
			gameState = TABLE;
			break;
		case 3:
			midlet.exit();
			break;
		}
	}

	/**
	 * Stores the typed name with the final score, then returns to this canvas on the table screen.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			midlet.store.addScore(nameBox.getString(), player.score);
			gameState = TABLE;
			midlet.display.setCurrent(this);
			repaint();
		}
	}

	/**
	 * The full-screen clip is restored first because the drawing code narrows it. Menu rows are 30
	 * pixels apart from y 110, and the chosen row is yellow and wrapped in markers. The table
	 * screen reads the first three rows of getTable, with names from x 40 and scores right-aligned
	 * at x 200.
	 */
	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0x000020);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		switch (gameState) {
		case MENU:
			for (int i = 0; i < MENU_ITEMS.length; i++) {
				StringBuffer item = new StringBuffer(MENU_ITEMS[i]);
				if (i == 1)
					item.append(musicOn ? ": on" : ": off");
				if (i == menuIndex)
					item.insert(0, "> ").append(" <");
				g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
				g.drawString(item.toString(), w / 2, 110 + 30 * i, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case PLAYING:
			paintPlay(g);
			break;
		case GAME_OVER:
			g.drawString("GAME OVER", w / 2, 120, Graphics.TOP | Graphics.HCENTER);
			g.drawString(new StringBuffer("Score ").append(player.score).toString(), w / 2, 150,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("Press FIRE", w / 2, 200, Graphics.TOP | Graphics.HCENTER);
			break;
		case TABLE:
			g.drawString("HIGH SCORES", w / 2, 80, Graphics.TOP | Graphics.HCENTER);
			String table[][] = midlet.store.getTable();
			for (int i = 0; i < 3; i++) {
				g.drawString(new StringBuffer().append(i + 1).append(". ").append(table[i][0])
						.toString(), 40, 120 + 30 * i, Graphics.TOP | Graphics.LEFT);
				g.drawString(table[i][1], 200, 120 + 30 * i, Graphics.TOP | Graphics.RIGHT);
			}
			g.drawString("Press FIRE", w / 2, 240, Graphics.TOP | Graphics.HCENTER);
			break;
		}
	}

	/**
	 * Draws from back to front: enemies, boss, actors, bullets, shots, power-up, sparks, then the
	 * ship. The status line goes on top.
	 */
	void paintPlay(Graphics g) {
		for (int i = 0; i < enemies.length; i++)
			enemies[i].render(g);
		if (stageTime >= BOSS_TIME)
			boss.render(g);
		if (attacking) {
			for (int i = 0; i < actors.length; i++) {
				Actor a = actors[i];
				if (a.delay == 0) {
					// Actors show only after their delay ends, clipped to their square on
					// effectImages[6].
					g.setClip(a.x, a.y, a.size, a.size);
					g.drawImage(effectImages[6], a.x, a.y, 0);
				}
			}
		}
		for (int i = 0; i < bulletLive.length; i++) {
			if (bulletLive[i]) {
				int k = bulletKind[i], bw = BULLET_W[k], bh = BULLET_H[k];
				int x = (bulletX[i] >> 8) - bw / 2, y = (bulletY[i] >> 8) - bh / 2;
				g.setClip(x, y, bw, bh);
				// The clip holds one cell, and the strip is shifted left so that cell lands in it.
				// For example, kind 2 in frame 2 is drawn 8 pixels left of the clip.
				g.drawImage(effectImages[k], x - (bulletFrame[i] - 1) * bw, y, 0);
			}
		}
		for (int i = 0; i < shotLive.length; i++) {
			if (shotLive[i]) {
				g.setClip(shotX[i], shotY[i], 4, 10);
				g.drawImage(effectImages[3], shotX[i], shotY[i], 0);
			}
		}
		if (powerUp.alive)
			powerUp.draw(g);
		for (int i = 0; i < sparks.length; i++)
			if (!sparks[i].done)
				sparks[i].draw(g);
		player.draw(g);
		// The status line is drawn only while the state is still PLAYING.
		if (gameState != PLAYING)
			return;
		// The clip is widened again because the bullets and shots left it on their last cell.
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.drawString(new StringBuffer("SCORE ").append(player.score).toString(), 2, 2,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(new StringBuffer("STAGE ").append(stage).toString(), getWidth() / 2, 2,
				Graphics.TOP | Graphics.HCENTER);
		g.drawString(new StringBuffer("LIVES ").append(player.lives).toString(), getWidth() - 2, 2,
				Graphics.TOP | Graphics.RIGHT);
	}
}
