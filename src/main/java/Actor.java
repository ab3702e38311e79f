/**
 * One of the 13 actors of a boss's wave, set up by StageSprite.spawnWave and moved by GameCanvas
 * while GameCanvas.attacking is true.
 * <ul>
 * <li>hidden: ticks the actor waits, unseen, before it moves.</li>
 * <li>owner: the x of the boss point it comes out of; it appears there.</li>
 * <li>x, y: where it is drawn; y starts at the point spawnWave was given.</li>
 * <li>state: the row (y) where it stops falling and turns sideways.</li>
 * <li>active: false while it falls, true once it runs along its row.</li>
 * <li>velocityX: its speed in pixels a tick, falling and then sideways; the sign is the sideways
 * direction, turned at the screen's sides.</li>
 * <li>frame: its size in pixels, square, for drawing and for touching the player.</li>
 * </ul>
 */
public class Actor {
	int x, y;
	int owner;
	int state;
	int velocityX;
	int hidden;
	int frame;
	boolean active;
}
