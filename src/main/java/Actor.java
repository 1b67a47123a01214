/*
 * Moves and draws the tile-based sprites of a block-pushing game on a board of 8-pixel tiles held
 * in map.grid. Each Actor takes its kind from the order of construction: kind 0 steps and pushes,
 * kind 5 is the single sliding block reached as game.actors[5], and kinds 1 to 4 chase
 * game.player. A push copies the pushed cell's value into the slider and clears the cell, and the
 * slider writes that value back where it stops. update moves every actor by its deltas each tick
 * and makes decisions only at tile-aligned positions. The static map and game must be set before
 * the first constructor runs, because reset reads game.levelCount.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Actor extends Canvas {

   /**
    * Set by collideWithBlock; a dead actor still moves but makes no decisions, and the slider
    * resets it when it lands.
    */
   boolean dead;
   /**
    * Chosen by construction order, so actors must be built in the order that game.actors indexes
    * them.
    */
   int kind;
   public static int nextId = 0;
   public static int initialState = 0;
   int pixelX;
   int pixelY;
   int deltaX;
   int deltaY;
   boolean visible;
   
   public static BoardCanvas map;
   public static IceBlox game;
   public static int stateCounter = 0;
   /**
    * For the slider it is the grid value being carried; for the others it selects a 32-pixel
    * column group of the sprite sheet, and it becomes 3 once dead.
    */
   int pushState;
   int animFrame;
   int animTimer;
   int direction;
   int stepSize;
   public static int speed = 1;
   int targetX;
   int targetY;
   /**
    * Counts ticks since the chaser last retargeted; update compares it with maxWait.
    */
   int chaseTicks;
   int moveCount;
   int maxWait;
   int waitTicks;
   int patience;
   public static final int UP = 0;
   public static final int DOWN = 1;
   public static final int LEFT = 2;
   public static final int RIGHT = 3;
   
   int lastMove;
   boolean moving;
   boolean stuck;
   /**
    * Tells the slider, when it lands, to re-register a spawn point at its new tile.
    */
   public static boolean spawnPointPushed = false;
      
   /**
    * Screen offset added to every sprite position when drawing.
    */
   public static int offsetX = 0;
   public static int offsetY = 1;
   
   Actor() {
      // Post-increment, so the first actor built is kind 0.
      kind = nextId++;
      reset();
   }
   
   public void reset() {
      pixelX = -8;
      pixelY = -8;
      deltaY = 0;
      deltaX = 0;
      visible = false;
      lastMove = -1;
      animTimer = 0;
      animFrame = 0;
      targetX = pixelX;
      targetY = pixelY;
      direction = DOWN;
      dead = false;
      pushState = initialState;
      chaseTicks = 0;
      stuck = false;
      moving = false;
      waitTicks = 0;
      // Steps of 4 and 2 divide 8, so these kinds always come back to tile-aligned positions that
      // update checks for.
      if (kind == 5)
         stepSize = 4;
      else if (kind == 0)
         stepSize = 2;
      else 
         stepSize = speed;
      moveCount = 0;
      // Level 2 gives patience 7 and maxWait 4; from level 6 on, both stay at 4 and 1.
      patience = game.levelCount < 6 ? 9 - game.levelCount : 4;
      maxWait = game.levelCount < 6 ? 6 - game.levelCount : 1;
   }
   
   public void startMove(int dir, boolean moving) {
      direction = dir;
      deltaY = 0;
      deltaX = 0;
      // Facing a non-empty tile leaves the deltas at zero, so the actor only turns; a stuck chaser
      // moves anyway.
      if (tileAhead() != 0 && !stuck)
         return;
      this.moving = moving;
      switch (dir) {
         case UP:
            deltaY = -stepSize;
            break;
         case DOWN:
            deltaY = stepSize;
            break;
         case LEFT:
            deltaX = -stepSize;
            break;
         case RIGHT:
            deltaX = stepSize;
            break;
         default:
            break;
      }
      // Moving clears the pushing pose that pushBlock sets.
      if (kind == 0)
         pushState = 0;
   }

   // Grid value of the tile in the current direction, or -1 at the board edge.
   public int tileAhead() {
      switch (direction) {
         case UP:
            // At pixel (16, 24) facing UP this reads grid[2][2]; in the top row it returns -1
            // without indexing.
            return pixelY > 7 ? map.grid[pixelX >> 3][(pixelY >> 3) - 1] : -1;
         case DOWN:
            return pixelY < 112 ? map.grid[pixelX >> 3][(pixelY >> 3) + 1] : -1;
         case LEFT:
            return pixelX > 7 ? map.grid[(pixelX >> 3) - 1][pixelY >> 3] : -1;
         default:
            return pixelX < 96 ? map.grid[(pixelX >> 3) + 1][pixelY >> 3] : -1;
      }
   }
   
   /**
    * Pushes a value 1 or 2 cell ahead into the slider when the cell behind it is empty; otherwise
    * it advances or clears a blocked cell.
    */
   public void pushBlock() {
      int tileX = pixelX >> 3;
      int tileY = pixelY >> 3;
      boolean canPush = false;
      int i = tileAhead();
      switch (direction) {
         case UP:
            // Pre-decrementing to the neighbour cell and requiring it above 0 keeps the beyond
            // cell at tileY - 1 inside the grid.
            if (--tileY > 0) {
               i = map.grid[tileX][tileY];
               if ((i == 1 || i == 2) 
                  && map.grid[tileX][tileY - 1] == 0)
                  canPush = true;
            }
            break;
         case DOWN:
            if (++tileY < 14) {
               i = map.grid[tileX][tileY];
               if ((i == 1 || i == 2) 
                  && map.grid[tileX][tileY + 1] == 0)
                  canPush = true;
            }
            break;
         case LEFT:
            if (--tileX > 0) {
               i = map.grid[tileX][tileY];
               if ((i == 1 || i == 2) 
                  && map.grid[tileX - 1][tileY] == 0)
                  canPush = true;
            }
            break;
         case RIGHT:
            if (++tileX < 12) {
               i = map.grid[tileX][tileY];
               if ((i == 1 || i == 2) 
                  && map.grid[tileX + 1][tileY] == 0)
                  canPush = true;
            }
            break;
      }
      if (kind == 0)
         animFrame = animFrame == 1 ? 0 : 1;
      // Only one slide at a time: a visible slider blocks further pushes.
      if (canPush && !game.actors[5].visible) {
         map.onIdle(2);

         game.actors[5].pushState = i;
         // Pushing UP from tile (3, 5) places the slider at pixel (24, 32), the pushed cell.
         game.actors[5].setPosition(tileX << 3, tileY << 3);
         game.actors[5].startMove(direction, true);
         game.actors[5].visible = true;
         spawnPointPushed = false;
          
         map.setCell(tileX, tileY, 0);
         
         // A pushed spawn cell is marked -1 here and refilled at the landing tile by update.
         for (int j = 0; j < 16; j++) {
            if (map.spawnPoints[j][0] == tileX && map.spawnPoints[j][1] == tileY) {
               spawnPointPushed = true;
               map.spawnPoints[j][0] = -1;
               break;
            }
         }
      } else if (i > 0 && i != 2) {
         // Blocked pushes on anything but value 2 leave the player in the pushing pose.
         if (kind == 0)
            pushState = 1;
         // Value 1 becomes 10; later values go up by one on every second call, since the player's
         // animFrame flips each call, and 15 or above clears the cell.
         if (i == 1) {
            map.setCell(tileX, tileY, 10);
         } else if (animFrame == 0) {
            // Clearing a spawn cell also removes the spawn point and shows message 0 beside it.
            if (i >= 15) {
               for (int j = 0; j < 16; j++) {
                  if (map.spawnPoints[j][0] == tileX && map.spawnPoints[j][1] == tileY) {
                     map.spawnPoints[j][0] = -1;
                     map.showMessage((tileX << 3) - 4, tileY << 3, 0);
                     break;
                  }
               }
               map.setCell(tileX, tileY, 0);
            } else {
               map.setCell(tileX, tileY, i + 1);
            }
         }
      }
   }
   
   /**
    * Advances by the deltas, then at tile alignment stops the player, lands the slider, or lets a
    * chaser pick a new direction.
    */
   public void update() {
      // Position advances before the dead check, so a dead actor keeps drifting with the deltas
      // that collideWithBlock set.
      pixelX += deltaX;
      pixelY += deltaY;
      if (dead)
         return;
      // A stuck chaser digs through the cell it overlaps: 1 goes to 10, 10 to 15 go up by one, and
      // 16 is cleared.
      if (stuck) {
         int gx = pixelX >> 3;
         int gy = pixelY >> 3;
         // Moving DOWN at pixelY 17, the leading edge is in row (17 + 7) >> 3 = 3, not row 2.
         if (direction == DOWN)
            gy = pixelY + 7 >> 3;
         if (direction == RIGHT)
            gx = pixelX + 7 >> 3;
         int j = map.grid[gx][gy];
         if (j == 1) {
            map.setCell(gx, gy, 10);
         } else if (j > 9 && j < 16) {
            map.setCell(gx, gy, j + 1);
         } else if (j == 16) {
            map.setCell(gx, gy, 0);
         }
      }
      // Decisions happen only on exact tile positions; between tiles the deltas carry on.
      if (pixelX % 8 != 0 || pixelY % 8 != 0)
         return;
      if (kind == 0) {
         moving = false;
      } else if (kind == 5) {
         // The slider stops when the next tile is not empty or at the board edge (-1).
         if (tileAhead() != 0) {
            moving = false;
            map.setCell(pixelX >> 3, pixelY >> 3, pushState);
            int j = 0;
            // Dead chasers are those carried by this slider; resetting them and reducing
            // enemiesAlive counts the kills, and j - 1 selects the message.
            for (int k = 1; k < 5; k++) {
               if (game.actors[k].dead) {
                  game.actors[k].reset();
                  j++;
               }
            }
            if (j > 0) {
               map.enemiesAlive -= j;
               map.showMessage(pixelX - 4, pixelY, j - 1);
            }
            // Stores the landing tile in the first spawn slot freed by the push.
            if (spawnPointPushed) {
               for (int k = 0; k < 16; k++) {
                  if (map.spawnPoints[k][0] == -1) {
                     map.spawnPoints[k][0] = pixelX >> 3;
                     map.spawnPoints[k][1] = pixelY >> 3;
                     break;
                  }
               }
            } else if (pushState == 2 && !map.playing) {
               // A value 2 landing can complete a line of three value 2 cells through its tile,
               // which sets game.nextState to 2.
               int k = pixelX >> 3;
               j = pixelY >> 3;
               // three blocks of type 2 in a row
               if ((k > 1 && map.grid[k - 1][j] == 2 && map.grid[k - 2][j] == 2) 
                  || (k > 0 && k < 12 && map.grid[k - 1][j] == 2 && map.grid[k + 1][j] == 2) 
                  || (k < 11 && map.grid[k + 1][j] == 2 && map.grid[k + 2][j] == 2) 
                  || (j > 1 && map.grid[k][j - 1] == 2 && map.grid[k][j - 2] == 2) 
                  || (j > 0 && j < 14 && map.grid[k][j - 1] == 2 && 
                     map.grid[k][j + 1] == 2) 
                  || (j < 13 && map.grid[k][j + 1] == 2 && 
                     map.grid[k][j + 2] == 2)) {
                  game.nextState = 2;
               }
            }
            // reset puts the sliding actor back at -8, -8 and clears visible, so the next push can
            // start.
            reset();
         }
      } else {
         int turnDir;
         // nextInt may be negative, so any odd result, -1 or 1, gives a counter-clockwise turn.
         if (map.random.nextInt() % 2 == 0) {
            turnDir = 1;
         }
         else
            turnDir = -1;
         // The reverse of the current heading, which the turning loop below avoids.
         int dir = direction == UP ? DOWN : direction == DOWN ? UP 
            : direction == LEFT ? RIGHT : LEFT;
         stuck = false;
         // Retargets on reaching the target or after more than maxWait ticks, snapping the
         // player's position down to its tile corner.
         if (pixelX == targetX && pixelY == targetY || chaseTicks++ > maxWait) {
            chaseTicks = 0;
            targetX = (game.player.pixelX >> 3) << 3;
            targetY = (game.player.pixelY >> 3) << 3;
         }
         if (tileAhead() != 0 || chaseTicks == 0) {
            // nextInt() % 10 lies in -9..9, so only 6 to 9 try vertical moves first; otherwise
            // horizontal moves go first.
            if (map.random.nextInt() % 10 > 5){
               if (pixelY < targetY && direction != DOWN) {
                  startMove(DOWN, true);
               } else if (pixelY > targetY && direction != UP) {
                  startMove(UP, true);
               } else if (pixelX > targetX && direction != LEFT) {
                  startMove(LEFT, true);
               } else if (pixelX < targetX && direction != RIGHT) {
                  startMove(RIGHT, true);
               }
            }else {
               if (pixelX > targetX && direction != LEFT) {
                  startMove(LEFT, true);
               } else if (pixelX < targetX && direction != RIGHT) {
                  startMove(RIGHT, true);
               } else if (pixelY < targetY && direction != DOWN) {
                  startMove(DOWN, true);
               } else if (pixelY > targetY && direction != UP) {
                  startMove(UP, true);
               }
            }
            moveCount++;
            int tries = 0;
            // Rotates by turnDir up to four times while heading backwards or into a non-empty
            // tile.
            while (tries < 4 && (direction == dir || tileAhead() != 0)) {
               // Turning is allowed for patience - pushState moves or at the board edge; after
               // that a blocked chaser stops turning and becomes stuck.
               if (moveCount <= patience - pushState || tileAhead() == -1){
                  direction += turnDir;
                  if (direction == 4)
                     direction = 0;
                  else if (direction == -1)
                     direction = 3;
                  startMove(direction, true);
                  tries++;
               } else {
                  if (tileAhead() != 0)
                     stuck = true;
                  break;
               }
            }
            if (tries == 4 && tileAhead() != -1 || stuck) {
               // boxed in: crawl into the tile ahead one pixel at a time
               stuck = true;
               // Restarting moveCount at pushState * 8 delays when the chaser next gives up
               // turning.
               moveCount = pushState << 3;
               int i = stepSize;
               stepSize = 1;
               startMove(direction, true);
               stepSize = i;
            }
         }
      }
   }
   
   /**
    * Called on a chaser hit by the slider: it takes the slider's speed and heading and starts two
    * steps ahead of it, so it is carried along.
    */
   public void collideWithBlock() {
      dead = true;
      pixelX = game.actors[5].pixelX;
      pixelY = game.actors[5].pixelY;
      stepSize = game.actors[5].stepSize;
      startMove(game.actors[5].direction, true);
      pixelX += deltaX << 1;
      pixelY += deltaY << 1;
      stuck = false;
      animTimer = 2;
      animFrame = 0;
      // Selects the sprite sheet's dead column group for drawing.
      pushState = 3;
   }
   
   /**
    * Also resets the target to this position, so a chaser retargets on its next aligned tick.
    */
   public void setPosition(int x, int y) {
      pixelX = x;
      targetX = x;
      pixelY = y;
      targetY = y;
      chaseTicks = 0;
      deltaX = 0;
      deltaY = 0;
   }
   
   protected void paint(Graphics graphics) {
      // Clamps to 0..104 horizontally and 0..112 vertically, the board's pixel range.
      if (pixelX > 104) {
         pixelX = 104;
      } else if (pixelX < 0) {
         pixelX = 0;
      }
      if (pixelY > 112) {
         pixelY = 112; 
      } else if (pixelY < 0) {
         pixelY = 0;
      }
      // Player frames flip only while moving or with pushState 2, chaser frames always flip;
      // animTimer makes each flip last two paints, and a dead actor holds frame 1.
      if ((kind == 0 && (moving || pushState == 2)
         || kind > 0 && kind < 5) 
            && animTimer-- < 0) {
         
         animTimer = 1;
         if (dead)
            animFrame = 1;
         else
            animFrame = animFrame == 0 ? 1 : 0;
      }
      // The 8x8 clip shows one frame; the sheet is shifted left by direction * 8 + pushState * 32
      // and up by animFrame * 8, so LEFT, pushState 1, frame 1 shows the frame at sheet offset
      // (48, 8).
      graphics.setClip(pixelX + offsetX, pixelY + offsetY, 8, 8);
      if (kind < 5)
         graphics.drawImage(kind == 0 ? map.sheetImage : map.levelImage, (pixelX + offsetX - (direction << 3) - (pushState << 5)), (pixelY + offsetY - (animFrame << 3)), Graphics.LEFT | Graphics.TOP);
      else
         graphics.drawImage(map.levelImage, (pixelX + offsetX - (pushState << 3)), (pixelY + offsetY - 16), Graphics.LEFT | Graphics.TOP);
   }
   
}
