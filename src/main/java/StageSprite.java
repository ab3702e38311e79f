/*
 * Runs a multi-part stage boss on the shared GameCanvas for five stages. reset sets its size,
 * start point, speeds and per-part health for game.stage, and update advances the step counter and
 * moves the body. emitSprites turns the current step into bullet volleys, actor waves and enemy
 * spawns, and render draws the body with each part's hit and destroyed frames. The step counter is
 * the shared clock: update increments and wraps it, and emitSprites may jump it forward to skip
 * the attacks of a part whose health is gone. reset must run whenever game.stage changes, since
 * every method switches on that value and relies on the geometry reset sets.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class StageSprite
{
    boolean active = false;
    /**
     * Used only by stage 3's schedule at step 540, to pick one of three origins for the actor
     * wave.
     */
    Random random;
    /**
     * Stage 3 dash state: timerActive is true during the eight steps of fast sideways movement,
     * and markTime holds the step at which the dash began. 100000 is the idle value restored by
     * reset and by the dash end, so step minus markTime is negative for any step below it.
     */
    boolean timerActive = false;
    boolean ready = false;
    int markTime = 100000;


    /**
     * Stage 1 only: while true, render draws two overlay images whenever blinkFrame is 3 or 4 and
     * then zeroes blinkFrame, which update counts up and wraps from 5 back to 1. If render runs
     * once after each update, the count goes 1, 2, 3 and is zeroed at 3, so the overlay shows
     * every third frame. The value 4 is reached only if two updates run between renders.
     */
    boolean showBonus = true;
    int blinkFrame = 0;
    /**
     * Eight direction pairs passed to fireBullet in its fifth and sixth places. Indices 0 to 3 are
     * the axis moves (6,0), (-6,0), (0,-6), (0,6), and indices 4 to 7 are the diagonals (4,4),
     * (4,-4), (-4,-4), (-4,4). The spiral volleys index into this table in a fixed order, so
     * successive shots sweep round the circle.
     */
    int[][] directions = {
        {6,0},{-6,0},{0,-6},{0,6},
        {4, 4},{4, -4},{-4, -4},{-4, 4}
    };
    /**
     * False while the body drops in from above the screen. update moves it down each step until
     * posY passes a per-stage threshold, then sets this and switches to the bounce movement around
     * the target point. reset clears it.
     */
    boolean settled = false;

    boolean stopped = false;
    boolean visible = true;
    /**
     * Start-up values only. reset overwrites position, size, target and speeds for each stage;
     * these match its stage 4 values except posX, which reset sets to 47.
     */
    int posX = 15;
    int posY = -50;
    int width = 149;
    int height = 49;

    /**
     * Centre point for the bounce movement. Once settled, update flips velX or velY whenever the
     * body's distance from this point on that axis exceeds a per-stage limit, checking before it
     * moves.
     */
    int targetX = 88;
    int targetY = 30;

    /**
     * Pixels moved per update on each axis; update only flips their sign. Stage 3's dash
     * multiplies velX by 4 and later divides it back, which is exact because velX is then plus or
     * minus 4.
     */
    int velX = 1;
    int velY = 1;
    /**
     * Per-stage clock that drives the schedule in emitSprites. update adds one per call and wraps
     * it: stage 1 after 690 to 0, stage 2 at 400 to 50, stage 4 after 500 to 0 and stage 5 at 788
     * to 120. Stage 3 sends it back to 0 only at the end of a dash, and emitSprites jumps it
     * forward to skip the phases of parts whose health is gone.
     */
    int step = 0;

    /**
     * Hit flash flags, one per part. While a flag is set, render draws that part's hit frame and
     * counts its timer. Because leftTimer++==2 compares the old value, the flag clears on the
     * third render (timer 0, 1, then 2), or at once, after sparks are drawn, when that part's
     * health is zero or below.
     */
    boolean leftFlash = false;
    boolean flashTop = false;
    boolean flashBottom = false;

    int leftTimer = 0;
    int rightTimer = 0;
    int topTimer = 0;
    int bottomTimer = 0;

    /**
     * Per-part health, set for each stage by reset. At zero or below, render draws the part's
     * destroyed frame, and in stages 4 and 5 emitSprites jumps past that part's attacks. top and
     * bottom are used only in stage 5, and stages 2, 3 and 5 set midHealth to 0.
     */
    int leftHealth = 200;
    int topHealth = 200;
    int rightHealth = 200;
    int bottomHealth = 200;

    boolean rightFlash = false;
    boolean midFlash = false;
    int midTimer = 0;
    int midHealth = 200;

    /**
     * Shared canvas that emitSprites, render and spawnWave draw on: game.stage, the player
     * position, the actor and enemy pools, game.attacking, and the fireBullet and drawSpark calls.
     */
    GameCanvas game;

    /**
     * Keeps the canvas reference and creates the Random. Position, size and health keep their
     * field defaults until reset runs.
     */
    public StageSprite(GameCanvas game)
    {
        this.game = game;
        random = new Random();
    }


    /**
     * Prepares the first 13 entries of game.actors as one wave at (midX, midY) and raises
     * game.attacking. Each stage that calls it lowers game.attacking at a later fixed step: stage
     * 2 spawns at 270 and clears at 320, stage 3 at 540 and 560, and stage 4 spawns at 300 and 420
     * and clears at 450. game.actors must hold at least 13 entries. stopY uses posY at the time of
     * the call, so the wave spreads below the body's current bottom edge.
     */
    public void spawnWave(int midX,int midY)
    {
        for(int i=0; i<13; i++)
        {
            // Each actor gets a stopY 15 larger than the one before. With posY+height = 100 this
            // gives 100, 115, …, 280.
            game.actors[i].stopY = posY+height+(15*i);
            game.actors[i].active = false;
            game.actors[i].velocityX = 4;
            game.actors[i].delay = 10;
            game.actors[i].size = 17;
            // startX is offset by posX, but x and y are taken as passed.
            game.actors[i].startX = (posX+midX);
            game.actors[i].x = midX;
            game.actors[i].y = midY;
        }

        game.attacking = true;
    }

    /**
     * Fires the attacks of the current step for game.stage. Each case label is one step value, so
     * a volley fires once each time step passes that value, and unlisted steps fire nothing. The
     * five-argument fireBullet passes a point taken from the player's position; the eight-argument
     * form passes a direction pair in its fifth and sixth places. Muzzle points are offsets from
     * posX and posY, so the shots follow the moving body.
     */
    public void emitSprites()
    {
        switch(game.stage)
        {
            case 1:
            {

                // Stage 1 runs over steps 0 to 690. Aimed pairs fire at 60 to 110 and at 200 and
                // 210, three-way spreads from both sides at 150 to 180, and single lower-centre
                // shots at 250 to 400. Eight-way rings come from the left and then the right side,
                // and two spirals run from 590 to 660.
                switch(step)
                {
                    case 60:
                    case 67:
                    case 74:
                    case 81:
                    case 88:
                    case 95:
                    case 102:
                    case 110:
                        // Both shots are aimed at the player's x plus 15, from two muzzles 12
                        // pixels apart across and 8 apart down. The gap before 110 is 8 steps,
                        // where the others are 7.
                        game.fireBullet(posX+50,posY+26,game.player.x+15,game.player.y,6);
                        game.fireBullet(posX+62,posY+34,game.player.x+15,game.player.y,6);
                        break;

                    case 150:
                    case 160:
                    case 170:
                    case 180:
                        // Each side fires a fan with horizontal parts -2, 0 and 2 and vertical
                        // part 3, from posX+4 on the left and posX+102 on the right.
                        game.fireBullet(posX+4,posY+28,0,0,-2,3,0,1);
                        game.fireBullet(posX+4,posY+28,0,0,0,3,0,1);
                        game.fireBullet(posX+4,posY+28,0,0,2,3,0,1);

                        game.fireBullet(posX+102,posY+28,0,0,-2,3,0,1);
                        game.fireBullet(posX+102,posY+28,0,0,0,3,0,1);
                        game.fireBullet(posX+102,posY+28,0,0,2,3,0,1);
                        break;

                    case 200:
                    case 210:
                        game.fireBullet(posX+50,posY+26,game.player.x+15,game.player.y,6);
                        game.fireBullet(posX+62,posY+34,game.player.x+15,game.player.y,6);
                        break;
                    case 250:
                    case 300:
                    case 350:
                    case 400:
                        // A single shot from the lower centre (posX+54, posY+64), with last
                        // arguments 1 and 3, every 50 steps from 250 to 400.
                        game.fireBullet(posX+54,posY+64,0,0,0,3,1,3);
                        break;
                    case 420:
                    case 450:
                    case 480:
                        // One shot per entry of directions makes a ring of eight around the left
                        // muzzle at 420, 450 and 480; the right muzzle repeats it at 510 to 570.
                        for(int i=0; i<8; i++)
                        game.fireBullet(posX+4,posY+28,0,0,directions[i][0],directions[i][1],0,1);
                        break;

                    case 510:
                    case 540:
                    case 570:
                        for(int i=0; i<8; i++)
                        game.fireBullet(posX+102,posY+28,0,0,directions[i][0],directions[i][1],0,1);
                        break;


                    // Counter-clockwise spiral, with y growing downward on screen. Every two steps
                    // the next shot goes left, down-left, down, down-right, right, up-right, up,
                    // up-left, through directions indices 1, 7, 3, 4, 0, 5, 2, 6. The second label
                    // on each case repeats the turn 16 steps later.
                    case 590:
                    case 606:
                        game.fireBullet(posX+50,posY+26,0,0,directions[1][0],directions[1][1],0,1);
                        break;
                    case 592:
                    case 608:
                        game.fireBullet(posX+50,posY+26,0,0,directions[7][0],directions[7][1],0,1);
                        break;
                    case 594:
                    case 610:
                        game.fireBullet(posX+50,posY+26,0,0,directions[3][0],directions[3][1],0,1);
                        break;
                    case 596:
                    case 612:
                        game.fireBullet(posX+50,posY+26,0,0,directions[4][0],directions[4][1],0,1);
                        break;
                    case 598:
                    case 614:
                        game.fireBullet(posX+50,posY+26,0,0,directions[0][0],directions[0][1],0,1);
                        break;
                    case 600:
                    case 616:
                        game.fireBullet(posX+50,posY+26,0,0,directions[5][0],directions[5][1],0,1);
                        break;
                    case 602:
                    case 618:
                        game.fireBullet(posX+50,posY+26,0,0,directions[2][0],directions[2][1],0,1);
                        break;
                    case 604:
                    case 620:
                        game.fireBullet(posX+50,posY+26,0,0,directions[6][0],directions[6][1],0,1);
                        break;
                    // Same sweep in the other direction from the second muzzle: indices 0, 4, 3,
                    // 7, 1, 6, 2, 5 give right, down-right, down, down-left, left, up-left, up,
                    // up-right, one shot every two steps from 630 and again from 646.
                    case 630:
                    case 646:
                        game.fireBullet(posX+62,posY+34,0,0,directions[0][0],directions[0][1],0,1);
                        break;
                    case 632:
                    case 648:
                        game.fireBullet(posX+62,posY+34,0,0,directions[4][0],directions[4][1],0,1);
                        break;
                    case 634:
                    case 650:
                        game.fireBullet(posX+62,posY+34,0,0,directions[3][0],directions[3][1],0,1);
                        break;
                    case 636:
                    case 652:
                        game.fireBullet(posX+62,posY+34,0,0,directions[7][0],directions[7][1],0,1);
                        break;
                    case 638:
                    case 654:
                        game.fireBullet(posX+62,posY+34,0,0,directions[1][0],directions[1][1],0,1);
                        break;
                    case 640:
                    case 656:
                        game.fireBullet(posX+62,posY+34,0,0,directions[6][0],directions[6][1],0,1);
                        break;
                    case 642:
                    case 658:
                        game.fireBullet(posX+62,posY+34,0,0,directions[2][0],directions[2][1],0,1);
                        break;
                    case 644:
                    case 660:
                        game.fireBullet(posX+62,posY+34,0,0,directions[5][0],directions[5][1],0,1);
                        break;

                }
                break;
            }

            case 2:

            {

                // update restarts step at 50 after 399, so steps 50 to 399 repeat. Only the first
                // pass covers 0 to 49, where nothing fires.
                switch(step)
                {
                    case 100:
                    case 125:
                    case 150:
                        // Four straight-down shots across the body at x offsets 0, 38, 85 and 124.
                        // 124 equals the stage 2 width, so the outer shots leave from its two
                        // edges.
                        game.fireBullet(posX,posY+78,0,0,0,4,0,1);
                        game.fireBullet(posX+38,posY+80,0,0,0,4,0,1);
                        game.fireBullet(posX+85,posY+80,0,0,0,4,0,1);
                        game.fireBullet(posX+124,posY+78,0,0,0,4,0,1);
                        break;

                    case 200:
                    case 204:
                    case 208:
                    case 212:
                    case 230:
                    case 234:
                    case 238:
                    case 242:
                    case 340:
                    case 344:
                    case 348:
                    case 352:
                        // Aimed shots alternate between two muzzles. This one fires on the listed
                        // steps and the right muzzle at posX+88 fires one step later, giving four
                        // pairs in each of the bursts at 200, 230 and 340.
                        game.fireBullet(posX+35,posY+84,game.player.x,game.player.y,7);
                        break;

                    case 201:
                    case 205:
                    case 209:
                    case 213:
                    case 231:
                    case 235:
                    case 239:
                    case 243:
                    case 341:
                    case 345:
                    case 349:
                    case 353:
                        game.fireBullet(posX+88,posY+84,game.player.x,game.player.y,7);
                        break;
                    case 270:
                        spawnWave(57,96);
                        break;
                    case 320:
                        game.attacking = false;
                        break;
                    case 275:
                    case 285:
                    case 295:
                        // Straight shots from both muzzles, plus two angled outward with
                        // horizontal parts -2 and 2; these still fire while the wave from step 270
                        // is out.
                        game.fireBullet(posX+35,posY+84,0,0,0,4,0,1);
                        game.fireBullet(posX+88,posY+84,0,0,0,4,0,1);
                        game.fireBullet(posX+33,posY+80,0,0,-2,4,0,1);
                        game.fireBullet(posX+90,posY+80,0,0,2,4,0,1);
                        break;
                    case 378:
                        // Three shots straight down, from both sides and the lower centre, with
                        // last arguments 1 and 3.
                        game.fireBullet(posX+14,posY+78,0,0,0,3,1,3);
                        game.fireBullet(posX+62,posY+96,0,0,0,3,1,3);
                        game.fireBullet(posX+110,posY+78,0,0,0,3,1,3);
                        break;
                }

                break;

            }



            case 3:
            {

                // update never wraps step in stage 3; it goes back to 0 only when the dash below
                // ends. The schedule therefore runs from 0, and step keeps counting past 810 until
                // the dash starts.
                switch(step)
                {
                    // Left-muzzle spiral at (posX+43, posY+81) using indices 1, 7, 3, 4, 0, 5, 2,
                    // 6 every two steps, with three turns starting at 270, 286 and 302. The right
                    // muzzle at posX+117 sweeps the other way from 370, 386 and 402.
                    case 270:
                    case 286:
                    case 302:
                        game.fireBullet(posX+43,posY+81,0,0,directions[1][0],directions[1][1],0,1);
                        break;
                    case 272:
                    case 288:
                    case 304:
                        game.fireBullet(posX+43,posY+81,0,0,directions[7][0],directions[7][1],0,1);
                        break;
                    case 274:
                    case 290:
                    case 306:
                        game.fireBullet(posX+43,posY+81,0,0,directions[3][0],directions[3][1],0,1);
                        break;
                    case 276:
                    case 292:
                    case 308:
                        game.fireBullet(posX+43,posY+81,0,0,directions[4][0],directions[4][1],0,1);
                        break;
                    case 278:
                    case 294:
                    case 310:
                        game.fireBullet(posX+43,posY+81,0,0,directions[0][0],directions[0][1],0,1);
                        break;
                    case 280:
                    case 296:
                    case 312:
                        game.fireBullet(posX+43,posY+81,0,0,directions[5][0],directions[5][1],0,1);
                        break;
                    case 282:
                    case 298:
                    case 314:
                        game.fireBullet(posX+43,posY+81,0,0,directions[2][0],directions[2][1],0,1);
                        break;
                    case 284:
                    case 300:
                    case 316:
                        game.fireBullet(posX+43,posY+81,0,0,directions[6][0],directions[6][1],0,1);
                        break;
                    case 370:
                    case 386:
                    case 402:
                        game.fireBullet(posX+117,posY+81,0,0,directions[0][0],directions[0][1],0,1);
                        break;
                    case 372:
                    case 388:
                    case 404:
                        game.fireBullet(posX+117,posY+81,0,0,directions[4][0],directions[4][1],0,1);
                        break;
                    case 374:
                    case 390:
                    case 406:
                        game.fireBullet(posX+117,posY+81,0,0,directions[3][0],directions[3][1],0,1);
                        break;
                    case 376:
                    case 392:
                    case 408:
                        game.fireBullet(posX+117,posY+81,0,0,directions[7][0],directions[7][1],0,1);
                        break;
                    case 378:
                    case 394:
                    case 410:
                        game.fireBullet(posX+117,posY+81,0,0,directions[1][0],directions[1][1],0,1);
                        break;
                    case 380:
                    case 396:
                    case 412:
                        game.fireBullet(posX+117,posY+81,0,0,directions[6][0],directions[6][1],0,1);
                        break;
                    case 382:
                    case 398:
                    case 414:
                        game.fireBullet(posX+117,posY+81,0,0,directions[2][0],directions[2][1],0,1);
                        break;
                    case 384:
                    case 400:
                    case 416:
                        game.fireBullet(posX+117,posY+81,0,0,directions[5][0],directions[5][1],0,1);
                        break;
                    case 600:
                        case 630:
                            case 660:
                    // Three shots from the left corner, aimed at the player's x plus 15, minus 50
                    // and plus 65, form a fan around the player. The right corner repeats this at
                    // 700 to 760, with last argument 5 instead of 6.
                    game.fireBullet(posX+7,posY+74,game.player.x+15,game.player.y,6);
                    game.fireBullet(posX+7,posY+74,game.player.x-50,game.player.y,6);
                    game.fireBullet(posX+7,posY+74,game.player.x+65,game.player.y,6);
                    break;
                    case 700:
                        case 730:
                        case 760:
                            game.fireBullet(posX+152,posY+74,game.player.x+15,game.player.y,5);
                            game.fireBullet(posX+152,posY+74,game.player.x-50,game.player.y,5);
                            game.fireBullet(posX+152,posY+74,game.player.x+65,game.player.y,5);
                            break;
                    case 340:
                            // A single shot from each corner, the left at 340 and the right at
                            // 440, with direction (0,1) and last arguments 2 and 2.
                            game.fireBullet(posX+7,posY+74,0,0,0,1,2,2);
                            break;

                    case 440:
                        game.fireBullet(posX+152,posY+74,0,0,0,1,2,2);
                        break;
                    case 100:
                    case 120:
                    case 140:
                        // Three-way spread from the lower centre, with horizontal parts -5, 0 and
                        // 5 and vertical part 5.
                        game.fireBullet(posX+80,posY+87,0,0,-5,5,0,1);
                        game.fireBullet(posX+80,posY+87,0,0,0,5,0,1);
                        game.fireBullet(posX+80,posY+87,0,0,5,5,0,1);
                        break;

                    case 190:
                        // Crossing shots: the left side fires with direction (6,2) at 190, and the
                        // right side with (-6,2) at 220.
                        game.fireBullet(posX+28,posY+79,0,0,6,2,1,3);
                        break;
                    case 220:
                        game.fireBullet(posX+132,posY+79,0,0,-6,2,1,3);
                        break;
                    case 540:

                        // Picks one of three origins. For the single value Integer.MIN_VALUE,
                        // Math.abs returns it unchanged and the remainder is -2. No case then
                        // matches and no wave spawns that pass, while step 560 still clears
                        // game.attacking.
                        switch(Math.abs(random.nextInt())%3)
                        {
                            case 0:
                                spawnWave(75,87);
                                break;
                            case 1:
                                spawnWave(24,79);
                                break;
                            case 2:
                                spawnWave(127,79);
                                break;
                        }
                        break;
                    case 560:
                        game.attacking = false;
                        break;
                    case 480:
                    case 490:
                    case 500:
                        // Four straight-down shots, one from each outer corner and two from the
                        // lower centre.
                        game.fireBullet(posX+7,posY+74,0,0,0,4,0,1);
                        game.fireBullet(posX+152,posY+74,0,0,0,4,0,1);
                        game.fireBullet(posX+57,posY+81,0,0,0,4,0,1);
                        game.fireBullet(posX+103,posY+81,0,0,0,4,0,1);
                        break;

                }

                // Once step is past 810, the dash starts the next time posX is exactly 8: sideways
                // speed is multiplied by 4 and vertical movement stops. posX does reach 8, because
                // update moves it one pixel at a time between 0 and 16, keeping the centre posX+80
                // within 7 of targetX 88.
                if(!timerActive)
                {
                    if(step>810 && posX==8)
                    {
                        velX *= 4;
                        velY = 0;
                        timerActive = true;
                        markTime = step;
                    }
                } else
                    {

                        // Eight steps after the start, speeds return to plus or minus 1 sideways
                        // and 1 downward, step restarts the schedule at 0, and up to four enemies
                        // are placed. For example, with velX at 4 from posX 8, the body moves to
                        // 12, 16, 12, 8, 4, 0, 4, because update flips velX at 16 and at 0.
                        if(step-markTime==8)
                        {
                            velX /= 4;
                            velY = 1;
                            markTime = 100000;
                            timerActive = false;
                            step = 0;

                        // activate up to four hidden enemies side by side
                        for(int i=0; i<4; i++)
                        {
                            // Each outer pass takes the first hidden enemy among the first 20,
                            // sets it up and marks it not hidden, so the next pass finds a
                            // different one. x = 10+44*i places them at 10, 54, 98 and 142. If
                            // fewer than four are hidden, the remaining passes place nothing.
                            for(int j=0; j<20; j++)
                            {
                                if(game.enemies[j].hidden==true)
                                {
                                    game.enemies[j].x = 10+44*i;
                                    game.enemies[j].y = 10;
                                    game.enemies[j].age = 0;
                                    game.enemies[j].health = 20;
                                    game.enemies[j].type = 2;
                                    game.enemies[j].width = 25;
                                    game.enemies[j].height = 20;
                                    game.enemies[j].vx = 0;
                                    game.enemies[j].vy = 0;
                                    game.enemies[j].frame = 0;
                                    game.enemies[j].moveMode = 1;
                                    game.enemies[j].oscPhaseInc = 1;
                                    game.enemies[j].hidden = false;
                                    break;
                                }

                            }
                        }
                    }
                }
                break;
            }
            case 4:
            {
                // Stage 4 runs in phases: the left part at 20 to 60, the right part at 100 to 130,
                // both sides at 170 to 260, a wave at 300, the middle at 380 to 410, a second wave
                // at 420 and aimed volleys from 470. Each part's phase checks that part's health
                // first and, if it is gone, sets step to the start of the next phase instead of
                // firing.
                switch(step)
                {
                    case 20:
                    case 30:
                    case 40:
                    case 50:
                    case 60:

                        // With the left part gone, step moves to 100, the start of the right
                        // phase.
                        if(leftHealth<=0)
                        step = 100;
                        else
                        {
                            // All three shots leave from the bottom centre, posX+width/2, which is
                            // posX+74 for width 149. They carry (-28,-15) in the third and fourth
                            // places, the same offset the aimed volley at 470 uses for its left
                            // muzzle; the right phase uses (28,-15).
                            game.fireBullet(posX+(width/2),posY+height,-28,-15,-3,5,0,1);
                            game.fireBullet(posX+(width/2),posY+height,-28,-15,0,5,0,1);
                            game.fireBullet(posX+(width/2),posY+height,-28,-15,3,5,0,1);
                        }
                        break;
                    case 100:
                    case 110:
                    case 120:
                    case 130:
                        if(rightHealth<=0)
                        step = 170;
                        else
                        {
                            game.fireBullet(posX+(width/2),posY+height,28,-15,-3,5,0,1);
                            game.fireBullet(posX+(width/2),posY+height,28,-15,0,5,0,1);
                            game.fireBullet(posX+(width/2),posY+height,28,-15,3,5,0,1);
                        }
                        break;
                    case 170:
                        case 200:
                            case 230:
                                case 260:
                    // With both sides gone, step moves to 300, the wave. Otherwise each living
                    // side fires one shot, using offsets (-50,-10) and (47,-10).
                    if(leftHealth<=0 && rightHealth<=0)
                    step = 300;
                    else
                    {
                        if(leftHealth>0)
                        game.fireBullet(posX+(width/2),posY+height,-50,-10,0,4,1,3);
                        if(rightHealth>0)
                        game.fireBullet(posX+(width/2),posY+height,47,-10,0,4,1,3);
                    }
                    break;
                    case 380:
                        case 390:
                        case 400:
                        case 410:
                        // With the middle gone, step moves to 420, the second wave. Otherwise four
                        // shots go out with the two side offset pairs used above.
                        if(midHealth<=0)
                    step = 420;
                    else
                    {
                        game.fireBullet(posX+(width/2),posY+height,-28,-15,0,4,0,1);
                        game.fireBullet(posX+(width/2),posY+height,28,-15,0,4,0,1);
                        game.fireBullet(posX+(width/2),posY+height,-47,-10,0,4,0,1);
                        game.fireBullet(posX+(width/2),posY+height,47,-10,0,4,0,1);
                    }
                    break;
                    case 300:
                        spawnWave(68,49);
                        break;
                    // spawnWave sets game.attacking to true; case 450 clears it again.
                    case 420:
                        spawnWave(68,49);
                        break;
                    case 450:

                        game.attacking = false;
                        break;
                    case 470:
                        case 490:
                        case 510:
                        case 530:
                        // Four shots aimed at the player's x plus 15, from points 28 and 47 pixels
                        // either side of the bottom centre, raised by 15 and 10 pixels, with last
                        // argument 12.
                        game.fireBullet(posX+(width/2)-28,posY+height-15,game.player.x+15,game.player.y,12);

                    game.fireBullet(posX+(width/2)+28,posY+height-15,game.player.x+15,game.player.y,12);

                    game.fireBullet(posX+(width/2)-47,posY+height-10,game.player.x+15,game.player.y,12);

                    game.fireBullet(posX+(width/2)+47,posY+height-10,game.player.x+15,game.player.y,12);
                    break;
                }
                break;
            }

            case 5:
            {
                // update sends step back to 120 after 787, so after the first pass steps 120 to
                // 787 repeat. Centre shots fire at 120 to 165, the left pod at 200 to 240 and a
                // spiral at 284 to 346. Left-pod spreads follow at 400 to 440 and sideways shots
                // at 470 and 490. The right pod fires at 520 to 560, a second spiral at 600 to 662
                // and right-pod spreads at 700 to 740.
                switch(step)
                {
                    case 120:
                    case 135:
                    case 150:
                    case 165:
                        game.fireBullet(posX+15,posY+82,0,0,0,4,0,1);
                        game.fireBullet(posX+65,posY+82,0,0,0,4,0,1);
                        break;
                    case 200:
                        case 210:
                            case 220:
                                case 230:
                                case 240:
                        // The left pod's muzzle at (posX-9, posY+106) fires aimed shots while it
                        // is alive; once its health is gone, step jumps to 284, the spiral.
                        if(leftHealth>0)
                        game.fireBullet(posX-9,posY+106,game.player.x+15,game.player.y,6);
                        else
                        step = 284;
                        break;
                    case 284:
                        case 300:
                            case 316:
                                case 332:
                        // Spiral from (posX+65, posY+82) using indices 1, 7, 3, 4, 0, 5, 2, 6, one
                        // shot every two steps, with four turns starting at 284, 300, 316 and 332.
                        game.fireBullet(posX+65,posY+82,0,0,directions[1][0],directions[1][1],0,1);
                        break;
                    case 286:
                        case 302:
                            case 318:
                                case 334:
                        game.fireBullet(posX+65,posY+82,0,0,directions[7][0],directions[7][1],0,1);
                        break;
                    case 288:
                        case 304:
                            case 320:
                                case 336:
                        game.fireBullet(posX+65,posY+82,0,0,directions[3][0],directions[3][1],0,1);
                        break;

                    case 290:
                        case 306:
                            case 322:
                                case 338:
                        game.fireBullet(posX+65,posY+82,0,0,directions[4][0],directions[4][1],0,1);
                        break;

                    case 292:
                        case 308:
                            case 324:
                                case 340:
                        game.fireBullet(posX+65,posY+82,0,0,directions[0][0],directions[0][1],0,1);
                        break;
                    case 294:
                        case 310:
                            case 326:
                                case 342:
                        game.fireBullet(posX+65,posY+82,0,0,directions[5][0],directions[5][1],0,1);
                        break;
                    case 296:
                        case 312:
                            case 328:
                                case 344:
                        game.fireBullet(posX+65,posY+82,0,0,directions[2][0],directions[2][1],0,1);
                        break;
                    case 298:
                        case 314:
                            case 330:
                                case 346:
                        game.fireBullet(posX+65,posY+82,0,0,directions[6][0],directions[6][1],0,1);
                        break;

                    case 400:
                        case 420:
                            case 440:
                                // Left-pod three-way spread; once the pod is gone, step jumps to
                                // 470.
                                if(leftHealth>0)
                    {
                        game.fireBullet(posX-9,posY+106,0,0,-5,5,0,1);
                        game.fireBullet(posX-9,posY+106,0,0,0,5,0,1);
                        game.fireBullet(posX-9,posY+106,0,0,5,5,0,1);
                    }
                    else
                    step = 470;
                    break;

                    case 470:
                    // Sideways shots from the centre (posX+40, posY+56), with direction (2,1) at
                    // 470 and (-2,1) at 490.
                    game.fireBullet(posX+40,posY+56,0,0,2,1,1,3);
                    break;
                    case 490:
                    game.fireBullet(posX+40,posY+56,0,0,-2,1,1,3);
                    break;

                    case 520:
                        case 530:
                            case 540:
                                case 550:
                            case 560:
                                // The right pod at (posX+89, posY+106) fires aimed shots; once it
                                // is gone, step jumps to 600, the second spiral.
                                if(rightHealth>0)
                    game.fireBullet(posX+89,posY+106,game.player.x+15,game.player.y,6);
                    else
                    step = 600;

                    break;
                    case 600:
                        case 616:
                            case 632:
                                case 648:
                    // Second spiral, from (posX+15, posY+82), in the same index order, with four
                    // turns starting at 600, 616, 632 and 648.
                    game.fireBullet(posX+15,posY+82,0,0,directions[1][0],directions[1][1],0,1);
                    break;
                    case 602:
                        case 618:
                            case 634:
                                case 650:
                    game.fireBullet(posX+15,posY+82,0,0,directions[7][0],directions[7][1],0,1);
                    break;
                    case 604:
                        case 620:
                            case 636:
                                case 652:
                    game.fireBullet(posX+15,posY+82,0,0,directions[3][0],directions[3][1],0,1);
                    break;

                    case 606:
                        case 622:
                            case 638:
                                case 654:
                    game.fireBullet(posX+15,posY+82,0,0,directions[4][0],directions[4][1],0,1);
                    break;

                    case 608:
                        case 624:
                            case 640:
                                case 656:
                    game.fireBullet(posX+15,posY+82,0,0,directions[0][0],directions[0][1],0,1);
                    break;
                    case 610:
                        case 626:
                            case 642:
                                case 658:
                    game.fireBullet(posX+15,posY+82,0,0,directions[5][0],directions[5][1],0,1);
                    break;
                    case 612:
                        case 628:
                            case 644:
                                case 660:
                    game.fireBullet(posX+15,posY+82,0,0,directions[2][0],directions[2][1],0,1);
                    break;
                    case 614:
                        case 630:
                            case 646:
                                case 662:
                    game.fireBullet(posX+15,posY+82,0,0,directions[6][0],directions[6][1],0,1);
                    break;
                    case 700:
                        case 720:
                            case 740:
                                // Right-pod spread; once the pod is gone, step goes back to 120,
                                // restarting the cycle without waiting for the wrap at 788.
                                if(rightHealth>0)
                    {
                        game.fireBullet(posX+89,posY+106,0,0,-5,5,0,1);
                        game.fireBullet(posX+89,posY+106,0,0,0,5,0,1);
                        game.fireBullet(posX+89,posY+106,0,0,5,5,0,1);
                    }
                    else
                    step = 120;
                    break;

                    default:
                        break;

                }
                break;
            }
        }
    }


    /**
     * Draws the body for game.stage. Part images are horizontal strips of frames: each part is
     * drawn with the clip set to its rectangle and the image shifted left by a frame's offset, so
     * only that frame shows. Where a part has a destroyed frame, it is drawn after its hit frame
     * and covers it. Flash handling advances the flash timers, so each call changes state, and the
     * clip is left as the last part set it.
     */
    public void render(Graphics g)
    {
        g.setClip(posX,posY,width,height);
        switch(game.stage)
        {
            case 1:

            {
                // The base image is limited by the clip set above, 108 by 65 for stage 1.
                g.drawImage(GameCanvas.stage1Images[0],posX,posY,0);

                if(leftFlash)
                {
                    // Left hit frame shows columns 0 to 53 of stage1Images[1]. The middle strip
                    // then shows columns 65 to 98 of stage1Images[2], since the clip is at posX+34
                    // and the image at posX-31.
                    g.setClip(posX,posY,54,65);
                    g.drawImage(GameCanvas.stage1Images[1],posX,posY,0);
                    g.setClip(posX+34,posY,34,65);
                    g.drawImage(GameCanvas.stage1Images[2],posX-31,posY+2,0);
                    if(leftHealth<=0)
                    {
                        game.drawSpark(posX+5,posY+5,2);
                        game.drawSpark(posX+7,posY+30,2);
                        leftFlash = false;
                        leftTimer = 0;
                    } else
                    if(leftTimer++==2)
                    {
                        leftFlash = false;
                        leftTimer = 0;
                    }

                }

                if(rightFlash)
                {
                    // Right hit frame: the clip at posX+55 with the image at posX-109 shows
                    // columns 164 to 217 of stage1Images[1]. The middle strip is redrawn as for
                    // the left hit.
                    g.setClip(posX+55,posY,54,65);
                    g.drawImage(GameCanvas.stage1Images[1],posX-109,posY,0);
                    g.setClip(posX+34,posY,34,65);
                    g.drawImage(GameCanvas.stage1Images[2],posX-31,posY+2,0);
                    if(rightHealth<=0)
                    {
                        game.drawSpark(posX+70,posY+5,2);
                        game.drawSpark(posX+72,posY+30,2);
                        rightFlash = false;
                        rightTimer = 0;
                    } else
                    if(rightTimer++==2)
                    {
                        rightFlash = false;
                        rightTimer = 0;
                    }

                }


                if(midFlash)
                {
                    g.setClip(posX+37,posY,34,65);
                    g.drawImage(GameCanvas.stage1Images[2],posX+37,posY+2,0);
                    if(midHealth<=0)
                    {
                        game.drawSpark(posX+42,posY+5,2);
                        game.drawSpark(posX+44,posY+30,2);
                        midFlash = false;
                        midTimer = 0;
                    } else
                    if(midTimer++==2)
                    {
                        midFlash = false;
                        midTimer = 0;
                    }

                }


                // Left destroyed frame: the image at posX-54 shows columns 54 to 107 of
                // stage1Images[1]. The middle strip is then redrawn from stage1Images[2], at
                // posX+37 when midFlash is set and at posX-31 otherwise.
                if(leftHealth<=0)
                {
                    g.setClip(posX,posY,54,65);
                    g.drawImage(GameCanvas.stage1Images[1],posX-54,posY,0);
                    g.setClip(posX+34,posY,34,65);
                    if(midFlash==false)
                    g.drawImage(GameCanvas.stage1Images[2],posX-31,posY+2,0);
                    else
                        g.drawImage(GameCanvas.stage1Images[2],posX+37,posY+2,0);
                }
                if(rightHealth<=0)
                {
                    // Right destroyed frame: the 52-wide clip at posX+54 with the image at posX-55
                    // shows columns 109 to 160.
                    g.setClip(posX+54,posY,52,65);
                    g.drawImage(GameCanvas.stage1Images[1],posX-55,posY,0);
                    g.setClip(posX+34,posY,34,65);
                    if(midFlash==false)
                    g.drawImage(GameCanvas.stage1Images[2],posX-31,posY+2,0);
                    else
                        g.drawImage(GameCanvas.stage1Images[2],posX+37,posY+2,0);
                }
                if(midHealth<=0)
                {
                    g.setClip(posX+37,posY,34,65);
                    // The middle clip at posX+37 with the image at posX+3 shows columns 34..67,
                    // the destroyed frame. The mid flash above shows columns 0..33.
                    g.drawImage(GameCanvas.stage1Images[2],posX+3,posY,0);
                }

                if(showBonus==true)
                {
                    if(blinkFrame==3 || blinkFrame==4)
                    {
                        blinkFrame = 0;
                       // The clip is opened to 240 by 320 before the two overlays are drawn, so
                       // they are not cut to the last part's rectangle.
                       g.setClip(0,0,240,320);
                       g.drawImage(GameCanvas.stage1Images[3],posX+17,posY+37,0);
                       g.drawImage(GameCanvas.stage1Images[4],posX+71,posY+37,0);
                    }
                }
                break;
            }
            case 2:
            {
                // Stage 2 limits the base to 124 by 96, and each side is a 62-wide half. The hit
                // image (stage2Images[1]) and the destroyed image (stage2Images[2]) are drawn at
                // posX like the base, so the clip alone picks the half.
                g.setClip(posX,posY,124,96);
                    g.drawImage(GameCanvas.stage2Images[0],posX,posY,0);

                     if(leftFlash)
                    {
                        g.setClip(posX,posY,62,96);
                        g.drawImage(GameCanvas.stage2Images[1],posX,posY,0);
                        if(leftHealth<=0)
                        {
                            game.drawSpark(posX,posY+10,2);
                            game.drawSpark(posX,posY+50,2);
                            leftFlash = false;
                            leftTimer = 0;
                        } else
                        if(leftTimer++==2)
                        {
                            leftFlash = false;
                            leftTimer = 0;
                        }

                    }

                    if(rightFlash)
                    {
                        g.setClip(posX+62,posY,62,96);
                        g.drawImage(GameCanvas.stage2Images[1],posX,posY,0);
                        if(rightHealth<=0)
                        {
                            game.drawSpark(posX+62,posY+10,2);
                            game.drawSpark(posX+62,posY+50,2);
                            rightFlash = false;
                            rightTimer = 0;
                        } else
                        if(rightTimer++==2)
                        {
                            rightFlash = false;
                            rightTimer = 0;
                        }

                    }

                    if(leftHealth<=0)
                    {
                        g.setClip(posX,posY,62,96);
                        g.drawImage(GameCanvas.stage2Images[2],posX,posY,0);
                    }
                    if(rightHealth<=0)
                    {
                        g.setClip(posX+62,posY,62,96);
                        g.drawImage(GameCanvas.stage2Images[2],posX,posY,0);
                    }
                    break;
            }

            case 3:

            {
                // The stage 3 base uses the clip from the top of render, 160 by 90.
                g.drawImage(GameCanvas.stage3Images[0],posX,posY,0);

                if(leftFlash)
                {
                    // stage3Images[1] holds four 80-wide frames. Drawn at posX-160, it shows
                    // columns 160 to 239 under the left clip and 240 to 319 under the right clip
                    // at posX+80, the hit frames. Drawn at posX, it shows 0 to 79 and 80 to 159,
                    // the destroyed left and right.
                    g.setClip(posX,posY,80,90);
                    g.drawImage(GameCanvas.stage3Images[1],posX-160,posY,0);

                    if(leftHealth<=0)
                    {
                        game.drawSpark(posX-10,posY,2);
                        game.drawSpark(posX+40,posY,2);
                        game.drawSpark(posX-10,posY+45,2);
                        game.drawSpark(posX+40,posY+45,2);

                        leftFlash = false;
                        leftTimer = 0;
                    } else
                    if(leftTimer++==2)
                    {
                        leftFlash = false;
                        leftTimer = 0;
                    }

                }

                if(rightFlash)
                {
                    g.setClip(posX+80,posY,80,90);
                    g.drawImage(GameCanvas.stage3Images[1],posX-160,posY,0);
                    if(rightHealth<=0)
                    {
                        game.drawSpark(posX+80,posY,2);
                        game.drawSpark(posX+120,posY,2);
                        game.drawSpark(posX+80,posY+45,2);
                        game.drawSpark(posX+120,posY+45,2);
                        rightFlash = false;
                        rightTimer = 0;
                    } else
                    if(rightTimer++==2)
                    {
                        rightFlash = false;
                        rightTimer = 0;
                    }

                }

                if(leftHealth<=0)
                {
                    g.setClip(posX,posY,80,90);
                    g.drawImage(GameCanvas.stage3Images[1],posX,posY,0);
                }
                if(rightHealth<=0)
                {
                    g.setClip(posX+80,posY,80,90);
                    g.drawImage(GameCanvas.stage3Images[1],posX,posY,0);
                }
                break;

            }

            case 4:
            {
                // Stage 4 has no base image: each of the three parts comes from its own strip,
                // with the normal frame at offset 0, the destroyed frame one frame in and the hit
                // frame two frames in. The left clip is 52 by 40 at (posX, posY+7), and its hit
                // image at posX-104 shows columns 104 to 155.
                if(leftFlash)
                {
                    g.setClip(posX,posY+7,52,40);
                    g.drawImage(GameCanvas.stage4Images[0],posX-104,posY+7,0);
                    if(leftHealth<=0)
                    {
                        // Three diagonal sparks over the left part; the middle and right parts use
                        // bursts 2 and 3.
                        drawBurst(1);
                        leftFlash = false;
                        leftTimer = 0;
                    } else
                    if(leftTimer++==2)
                    {
                        leftFlash = false;
                        leftTimer = 0;
                    }
                } else
                    {
                        g.setClip(posX,posY+7,52,40);
                        g.drawImage(GameCanvas.stage4Images[0],posX,posY+7,0);
                    }
                if(rightFlash)
                {
                    // The right part's clip is at posX+94, so the image at posX+94-104 shows
                    // columns 104 to 155 of stage4Images[1].
                    g.setClip(posX+94,posY+7,52,40);
                    g.drawImage(GameCanvas.stage4Images[1],posX+94-104,posY+7,0);
                    if(rightHealth<=0)
                    {
                    drawBurst(3);
                    rightFlash = false;
                    rightTimer = 0;
                } else
                if(rightTimer++==2)
                {
                    rightFlash = false;
                    rightTimer = 0;
                }
            } else
                {
                g.setClip(posX+94,posY+7,52,40);
                g.drawImage(GameCanvas.stage4Images[1],posX+94,posY+7,0);
            }

                if(midFlash)
                {

                    // The middle part is 42 by 49 at posX+52; its hit image at posX+52-84 shows
                    // columns 84 to 125 of stage4Images[2].
                    g.setClip(posX+52,posY,42,49);
                    g.drawImage(GameCanvas.stage4Images[2],posX+52-84,posY,0);


                    if(midHealth<=0)
                    {
                        drawBurst(2);
                        midFlash = false;
                        midTimer = 0;
                    } else
                    if(midTimer++==2)
                    {
                        midFlash = false;
                        midTimer = 0;
                    }
                } else
                    {
                        g.setClip(posX+52,posY,42,49);
                        g.drawImage(GameCanvas.stage4Images[2],posX+52,posY,0);
                    }


                // Destroyed frames sit one frame in: columns 52 to 103 for the sides and 42 to 83
                // for the middle.
                if(leftHealth<=0)
                {
                    g.setClip(posX,posY+7,52,40);
                    g.drawImage(GameCanvas.stage4Images[0],posX-52,posY+7,0);
                }

                if(midHealth<=0)
                {
                    g.setClip(posX+52,posY,42,49);
                    g.drawImage(GameCanvas.stage4Images[2],posX+52-42,posY,0);
                }

                if(rightHealth<=0)
                {
                    g.setClip(posX+94,posY+7,52,40);
                    g.drawImage(GameCanvas.stage4Images[1],posX+94-52,posY+7,0);
                }
                break;
            }

            case 5:
            {
                // The stage 5 core image is 80 by 82. Top and bottom are its left and right
                // 40-wide halves, and the side pods hang outside it at posX-24 and posX+72.
                g.setClip(posX,posY,80,82);
                g.drawImage(GameCanvas.stage5Images[0],posX,posY,0);

                if(flashTop)
                    {
                    // Top hit: the clip is raised 3 pixels, and the image at posX-80 shows columns
                    // 80 to 119 of stage5Images[2]. The bottom hit shows 120 to 159, and the
                    // destroyed halves drawn at posX show 0 to 39 and 40 to 79.
                    g.setClip(posX,posY-3,40,82);
                    g.drawImage(GameCanvas.stage5Images[2],posX-80,posY-3,0);
                    if(topHealth<=0)
                    {
                        game.drawSpark(posX+15,posY,2);
                        game.drawSpark(posX+15,posY+50,2);
                        flashTop = false;
                        topTimer = 0;
                    } else
                    if(topTimer++==2)
                    {
                        flashTop = false;
                        topTimer = 0;
                    }
                }

                if(flashBottom)
                    {
                    g.setClip(posX+40,posY-3,40,82);
                    g.drawImage(GameCanvas.stage5Images[2],posX-80,posY-3,0);
                    if(bottomHealth<=0)
                    {
                        game.drawSpark(posX+42,posY,2);
                        game.drawSpark(posX+42,posY+50,2);
                        flashBottom = false;
                        bottomTimer = 0;
                    } else
                    if(bottomTimer++==2)
                    {
                        flashBottom = false;
                        bottomTimer = 0;
                    }
                }

                // The left pod's clip is 36 by 78 at (posX-24, posY+31), with its hit frame at
                // columns 72 to 107 and its normal frame at 0 to 35. A pod whose health is gone
                // and that is not flashing is not drawn.
                if(leftFlash)
                {
                    g.setClip(posX-24,posY+31,36,78);
                    g.drawImage(GameCanvas.stage5Images[1],posX-24-72,posY+31,0);
                    if(leftHealth<=0)
                    {
                        game.drawSpark(posX-24,posY,2);
                        game.drawSpark(posX-24,posY+50,2);
                        leftFlash = false;
                        leftTimer = 0;
                    } else
                    if(leftTimer++==2)
                    {
                        leftFlash = false;
                        leftTimer = 0;
                    }
                } else
                    {
                        if(leftHealth>0)
                    {
                        g.setClip(posX-24,posY+31,36,78);
                        g.drawImage(GameCanvas.stage5Images[1],posX-24,posY+31,0);
                    }
                }

                if(topHealth<=0)
                {
                    g.setClip(posX,posY,40,82);
                    g.drawImage(GameCanvas.stage5Images[2],posX,posY,0);
                }
                if(bottomHealth<=0)
                {
                    g.setClip(posX+40,posY,40,82);
                    g.drawImage(GameCanvas.stage5Images[2],posX,posY,0);
                }


                // The right pod sits at posX+72: the image at posX-36 shows columns 108 to 143 for
                // the hit frame, and at posX+36 columns 36 to 71 for the normal frame.
                if(rightFlash)
                {
                    g.setClip(posX+72,posY+31,36,78);
                    g.drawImage(GameCanvas.stage5Images[1],posX-36,posY+31,0);
                    if(rightHealth<=0)
                    {
                    game.drawSpark(posX+92,posY,2);
                    game.drawSpark(posX+92,posY+50,2);
                    rightFlash = false;
                    rightTimer = 0;
                } else
                if(rightTimer++==2)
                {
                    rightFlash = false;
                    rightTimer = 0;
                }

            } else
                {
                    if(rightHealth>0)
                    {
                    g.setClip(posX+72,posY+31,36,78);
                    g.drawImage(GameCanvas.stage5Images[1],posX+36,posY+31,0);
                    }
                }
                break;

            }
        }
    }

    /**
     * Moves the body and advances step for game.stage. Each stage first drops the body, by velY or
     * in stage 1 by one, until posY passes its threshold, then bounces. A velocity flips when the
     * distance from the target exceeds the limit, checked before the move, so a body starting
     * inside the band steps one pixel past the limit and then turns back.
     */
    public void update()
    {
        switch(game.stage)
        {
            case 1:
            {
                blinkFrame++;
                if(blinkFrame==5)
                blinkFrame = 1;

                step++;
                if(step>690)
                step = 0;
                // Stage 1 drops from posY -66 to 21, then bounces vertically around targetY 34
                // with limit 25. velY flips at 60 and at 8, so posY runs from 8 to 60.
                if(!settled)
                {
                    posY++;
                    if(posY>20)
                    settled = true;
                } else
                    {
                        if(Math.abs(posY-targetY)>25)
                        velY *= -1;
                        posY += velY;
                    }
                    break;
            }
            case 2:
            {
                step++;
                if(step==400)
                step = 50;

                if(!settled)
                {
                    posY += velY;
                    if(posY>2)
                    settled = true;
                } else
                    {
                        // Stage 2 moves only sideways once settled, comparing its centre posX+62,
                        // half of the 124 width, with targetX.
                        if(Math.abs(posX+62-targetX)>20)
                        velX *= -1;
                        posX += velX;
                    }
                break;
            }

            case 3:
            {
                step++;

                if(!settled)
                {
                    posY += velY;
                    if(posY>10)
                    settled = true;
                } else
                    {
                        // Stage 3 bounces on both axes. Sideways, the centre posX+80 must stay
                        // within 7 of targetX 88, which keeps posX between 0 and 16; vertically,
                        // posY is held within 8 of targetY.
                        if(Math.abs(posX+(width/2)-targetX)>7)
                        velX *= -1;
                        if(Math.abs(posY-targetY)>8)
                        velY *= -1;
                        posY += velY;
                        posX += velX;

                    }
                break;
            }

            case 4:
            {
                step++;
                if(step>500)
                {
                    step = 0;
                }

                // Stage 4 drops from posY -50 until it passes 10, then moves only vertically.
                if(!settled)
                {
                    posY += velY;
                    if(posY>10)
                    settled = true;
                } else
                    {
                        if(Math.abs(posX+(width/2)-targetX)>15)
                        velX *= -1;
                        if(Math.abs(posY-targetY)>15)
                        velY *= -1;
                        posY += velY;
                    }
                break;
            }

            case 5:
            {
                step++;
                if(step==788)
                step = 120;

                if(!settled)
                {
                    posY += velY;
                    if(posY>2)
                    settled = true;
                } else
                    {
                        // Stage 5 moves only sideways. Its centre posX+40 is half the 80-wide
                        // core, not half the full 128 width.
                        if(Math.abs(posX+40-targetX)>20)
                        velX *= -1;
                        posX += velX;
                    }
                    break;
            }
        }
    }

    /**
     * Draws three sparks in a diagonal line over one stage 4 part, 15 pixels apart on each axis,
     * or 10 across for segment 2. Segment 1 covers the left part at posX, 2 the middle near
     * posX+52 and 3 the right near posX+94. Any other value draws nothing.
     */
    public void drawBurst(int segment)
    {
        switch(segment)
        {
            case 1:
            {
                game.drawSpark(posX,posY,2);
                game.drawSpark(posX+15,posY+15,2);
                game.drawSpark(posX+30,posY+30,2);
                break;
            }

            case 2:
            {
                game.drawSpark(posX+43,posY,2);
                game.drawSpark(posX+53,posY+15,2);
                game.drawSpark(posX+63,posY+30,2);
                break;
            }

            case 3:
            {
                game.drawSpark(posX+85,posY,2);
                game.drawSpark(posX+100,posY+15,2);
                game.drawSpark(posX+115,posY+30,2);
                break;
            }
        }
    }

    /**
     * Restores state for game.stage and must run before the other methods for a new stage. Every
     * stage clears settled, step, the left, right and middle flash flags and their timers. Stage 5
     * also clears the top and bottom flags, and stage 3 the dash state. Each stage starts the body
     * just above the screen: posY is minus its height, or one less for stages 1 and 4.
     */
    public void reset()
    {
        settled = false;
        stopped = false;
        visible = true;
        step = 0;
        leftFlash = false;
        rightFlash = false;

        midFlash = false;
        midTimer = 0;

        leftTimer = 0;
        rightTimer = 0;

        switch(game.stage)
        {
            case 1:
            {
                // Stage 1 sets neither velX nor targetX and keeps earlier values; its update moves
                // only vertically.
                posX = 66;
                posY = -66;
                width = 108;
                height = 65;
                targetY = 34;
                velY = 1;
                leftHealth = 80;
                midHealth = 100;
                rightHealth = 80;
                break;
            }

            case 2:
            {
                posX = 58;
                posY = -96;
                width = 124;
                height = 96;
                velX = 1;
                velY = 1;
                leftHealth = 110;
                rightHealth = 110;
                // Stage 2 has only two halves; midHealth is zeroed and neither its render nor its
                // schedule reads it.
                midHealth = 0;

                targetX = 88;
                break;
            }

            case 3:
            {
                // Resetting the dash state, with velX set back to 1, means a new stage 3 starts at
                // normal speed even if a dash was left running.
                timerActive = false;
                ready = false;
                markTime = 100000;
                posX = 8;
                posY = -90;
                width = 160;
                height = 90;
                targetX = 88;
                targetY = 105;
                velX = 1;
                velY = 1;
                leftHealth = 110;
                rightHealth = 110;
                midHealth = 0;
                break;
            }

            case 4:
            {
                posX = 47;
                posY = -50;
                width = 149;
                height = 49;
                targetX = 88;
                targetY = 30;
                velX = 1;
                velY = 1;
                leftHealth = 80;
                midHealth = 110;
                rightHealth = 80;
                break;
            }

            case 5:
            {
                topTimer = 0;
                bottomTimer = 0;
                flashTop = false;
                flashBottom = false;


                // Stage 5 has four parts: two side pods at 80 health and two core halves at 110.
                leftHealth = 80;
                rightHealth = 80;
                topHealth = 110;
                bottomHealth = 110;
                midHealth = 0;

                width = 128;
                height = 109;
                posX = 80;
                posY = -109;
                velX = 1;
                velY = 1;

                targetX = 88;
                break;
            }
        }
    }
}
