/*
 * Holds one enemy's position, velocity, timers and animation state; update() moves it one step per
 * call according to moveMode, and render() draws its current frame from a sprite sheet picked by
 * type. Modes 2 and 3 keep the current velocity until age reaches moveEndTime, then mode 2
 * switches to newVx/newVy and straight mode 1, while mode 3 switches to jitter mode 4. Type 50
 * ignores moveMode and tracks GameCanvas.carrier.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy {
	int homeX = 0;
	int health = 0;
	int x, y;
	int vx, vy;
	int moveEndTime;
	int moveStartTime;
	int spawnX, spawnY, spawnTime;
	int newVx, newVy;
	int type, oscAmp = 0, oscPhase = 0, oscPhaseInc = 0, frame = 0,
			oscOmega, tick = 0;
	boolean mirrored = false;
	int width, height;
	int age = 0, moveMode = 0, lastCol = 0, returning = 0, turnTime = 0;
	boolean hidden = true;
	boolean canSpawnChild = false;
	Random rand = new Random();

	public void update() {
		age++;
		if (type == 50) {
			// type 50 sticks to the carrier, centred horizontally
			x = GameCanvas.carrier.x + GameCanvas.carrier.width / 2;
			y = GameCanvas.carrier.y;
			return;
		}
		// age is incremented before this switch, so with age starting at 0 a moveEndTime of 10
		// fires on the tenth update.
		switch (moveMode) {
		case 1:
			x += vx;
			y += vy;
			break;
		case 2:
			if (age == moveEndTime) {
				vx = newVx;
				vy = newVy;
				moveMode = 1;
				if (oscPhaseInc == 4)
					frame = oscOmega;
				if (oscPhaseInc == 3)
					oscPhaseInc = 2;
			}
			x += vx;
			y += vy;
			break;
		case 3:
			if (age == moveEndTime) {
				moveMode = 4;
				if (oscPhaseInc == 4)
					frame = oscOmega;
				if (oscPhaseInc == 3)
					oscPhaseInc = 2;
			} else {
				x += vx;
				y += vy;
			}
			break;
		case 4:
			// nextInt() may be negative, so % 2 gives -1, 0 or 1: at most one pixel of drift per
			// axis each call.
			x += (rand.nextInt() % 2);
			y += (rand.nextInt() % 2);
			break;
		}
	}

	void drawFrame(Graphics g, Image spriteSheet, int frameWidth, int frameHeight) {
		// The clip limits drawing to one cell of the horizontal strip.
		g.setClip(x, y, frameWidth, frameHeight);
		// Frames sit side by side, so frame k is drawn shifted left by k times frameWidth.
		g.drawImage(spriteSheet, x - frame * frameWidth, y, 0);
	}

	public void render(Graphics g) {
		// Types without a case below, such as 7, 9 or 50, are never drawn.
		if (hidden)
			return;
		switch (type) {
		case 1:
			drawFrame(g, GameCanvas.spriteImages[0], 27, 27);
			break;
		case 2:
			drawFrame(g, GameCanvas.spriteImages[1], 25, 20);
			break;
		case 3:
			drawFrame(g, GameCanvas.spriteImages[2], 25, 20);
			break;
		case 4:
			drawFrame(g, GameCanvas.spriteImages[3], 25, 20);
			break;
		case 5:
			drawFrame(g, GameCanvas.spriteImages[4], 40, 30);
			break;
		case 6:
			drawFrame(g, GameCanvas.spriteImages[5], 40, 40);
			break;
		case 8:
			drawFrame(g, GameCanvas.spriteImages[6], 20, 19);
			break;
		case 10:
			drawFrame(g, GameCanvas.spriteImages[7], 36, 39);
			break;
		}
	}
}
