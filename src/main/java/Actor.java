/**
 * One of the 13 actors of a boss's wave, set up by StageSprite.spawnWave and moved by GameCanvas
 * while GameCanvas.attacking is true.
 * <ul>
 * <li>delay: ticks the actor waits, unseen, before it moves.</li>
 * <li>startX: the x of the boss point it comes out of; it appears there.</li>
 * <li>x, y: where it is drawn; y starts at the point spawnWave was given.</li>
 * <li>stopY: the row where it stops falling and turns sideways.</li>
 * <li>active: false while it falls, true once it runs along its row.</li>
 * <li>velocityX: its speed in pixels a tick, falling and then sideways; the sign is the sideways
 * direction, turned at the screen's sides.</li>
 * <li>size: its width and height in pixels, for drawing and for touching the player.</li>
 * </ul>
 */
public class Actor {
	int x, y;
	int startX;
	int stopY;
	int velocityX;
	int delay;
	int size;
	boolean active;
}
