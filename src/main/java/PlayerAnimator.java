/*
 * Holds the player's position, lives, score and animation flags, and its draw() both advances the
 * animation and paints it. While dying, draw() counts deathDuration and after more than 40 calls
 * takes a life, then either ends the game through game.gameOver() and GameCanvas.gameState or
 * calls reset(). clearState(), reset() and restart() clear progressively more: per-life state,
 * then speed, difficulty and modeFlags, then lives and score.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerAnimator {

	GameCanvas game;

	public PlayerAnimator(GameCanvas game) {
		this.game = game;
		width = 30;
		height = 30;
	}

	public void draw(Graphics g) {
		if (!dying) {
			if (idleCycle) {
				tick++;
				// Over a three-tick cycle: frame 0, frame 1, then frame 4, 3 or 2 depending on
				// keyStates[2] and keyStates[3].
				if (tick % 3 == 0)
					frame = 0;

				else if (tick % 3 == 1)
					frame = 1;
				else if (GameCanvas.keyStates[2] == 1)
					frame = 4;
				else if (GameCanvas.keyStates[3] == 1)
					frame = 3;
				else
					frame = 2;

				if (tick > 15)
					idleTurned = true;
				// Every 51 ticks the cycle restarts; idleCycle ends only if inputState is 0 at
				// that moment.
				if (tick > 50) {
					tick = 0;
					frame = 2;

					if (GameCanvas.inputState == 0)
						idleCycle = false;
				}

			}
			g.setClip(x, y, 30, 30);
			g.drawImage(GameCanvas.spriteImages[8], x - (frame) * 30, y, 0);

		} else {
			deathDuration++;
			// Alternates between frames 3 and 4 each call.
			frame = 3 + (++tick % 2);

			g.setClip(x, y, 30, 30);
			g.drawImage(GameCanvas.spriteImages[8], x - (frame) * 30, y, 0);

			// The death effect uses a 30x50 cell, taller than the player frame.
			g.setClip(x, y, 30, 50);
			g.drawImage(GameCanvas.effectImages[13], x - (30 * deathFrame), y, 0);
			if (deathDuration > 40) {

				lives--;
				if (lives <= 0) {

					game.gameOver();
					game.running = false;
					GameCanvas.gameState = GameCanvas.GAME_OVER;
				} else
					reset();
			} else if (++deathFrameTick > 3) {
				deathFrameTick = 0;
				deathFrame++;
				if (deathFrame > 4)
					deathFrame = 2;
			}
		}
	}

	public void clearState() {
		x = 105;
		y = 288;
		separatorDashX0 = 20;
		separatorDashY0 = 20;
		idleTurned = false;
		dying = false;
		idleCycle = true;
		hintPaused = false;
		deathDuration = 0;
		deathFrame = 0;
		frame = 0;
		deathFrameTick = 0;
		tick = 0;
		getReadyFinished = false;
		isBallReleased = false;
		powerUpState = 0;
		powerUpTimer = 0;
		powerUpFrame = 0;
		// Clears all four key states so held keys don't carry into the new life.
		for (int i = 0; i < 4; i++)
			GameCanvas.keyStates[i] = 0;
	}

	public void reset() {
		clearState();
		speedLevel = 1;
		difficulty = 2;
		GameCanvas.modeFlags[0] = 1;
		for (int k = 1; k < 4; k++)
			GameCanvas.modeFlags[k] = 0;
	}

	public void restart() {
		reset();
		lives = 3;
		score = 0;
	}

	int separatorDashX0 = 20, separatorDashY0 = 20;
	boolean idleTurned = false;
	boolean dying = false, idleCycle = true, hintPaused = false;
	int deathDuration = 0, deathFrame = 0, frame = 0, deathFrameTick = 0,
			tick = 0;
	boolean getReadyFinished = false;
	boolean isBallReleased = false;
	int speedLevel = 1, lives = 3, difficulty = 2, score = 0;
	int powerUpState = 0, powerUpTimer = 0, powerUpFrame = 0;
	int x = 105, y = 288, width = 30, height = 30;
}
