/*
 * Moves a projectile diagonally by 2 pixels per axis in one of directions 1 to 4, and every 120
 * move() calls swaps frame 2 with 4 or 3 with 5. draw() uses frame - 1 as the cell index, so frame
 * 2 draws the second 13-pixel cell.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile {
	int x, y;
	int direction = 0;
	boolean alive = true;
	public Projectile() {
	}
	public void draw(Graphics g) {
		g.setClip(x, y, 13, 12);
		g.drawImage(GameCanvas.effectImages[12], x - (frame - 1) * 13, y, 0);
	}

	public void move() {
		// Direction 0, the default, leaves the projectile in place.
		switch (direction) {
		case 1:
			x += 2;
			y -= 2;
			break;
		case 2:
			x += 2;
			y += 2;
			break;
		case 3:
			x -= 2;
			y -= 2;
			break;
		case 4:
			x -= 2;
			y += 2;
			break;
		}
		tick++;
		if (tick % 120 == 0) {
			switch (frame) {
			case 2:
				frame = 4;
				break;
			case 3:
				frame = 5;
				break;
			case 4:
				frame = 2;
				break;
			case 5:
				frame = 3;
				break;
			}
		}
	}

	int frame;
	int tick = 0;
}
