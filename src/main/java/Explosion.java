/*
 * Plays a one-shot explosion: update() advances frame every third call and sets done at frame 4
 * (type 1) or 5 (type 2), while draw() clips one 30- or 40-pixel strip cell.
 */
import javax.microedition.lcdui.Graphics;

public class Explosion {
	public Explosion() {
	}

	void draw(Graphics g) {
		switch (type) {
		case 1:
			g.setClip(x, y, 30, 30);
			g.drawImage(GameCanvas.effectImages[4], x - (frame) * 30, y, 0);
			break;
		case 2:
			g.setClip(x, y, 40, 40);
			g.drawImage(GameCanvas.effectImages[5], x - (frame) * 40, y, 0);
			break;
		}
	}

	void update() {
		tick++;
		// tick counts 1, 2, 3, then resets, so frame advances on every third call.
		if (tick > 2) {
			tick = 0;
			frame++;
			switch (type) {
			case 1:
				if (frame == 4)
					done = true;
				break;
			case 2:
				if (frame == 5)
					done = true;
				break;
			}
		}
	}

	int x, y, type, frame, tick;
	boolean done = true;
}
