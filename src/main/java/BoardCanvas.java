/*
 * Runs and draws a maze board of 13 by 15 cells, 8 px each, inside a 112 by 128 back buffer.
 * generateLevel fills the grid with walls, carves a maze, reserves hidden enemy spawn cells and
 * places three cells of value 2; resetLevel and startRound then place the player and enemies. tick
 * runs the game rules and reports outcomes by writing g.nextState, while paint copies the back
 * buffer to the screen, scrolling it when the screen is smaller, and draws actors, score popups, a
 * sliding banner and a flashing box. Board and status art is cut from sheetImage or levelImage
 * with clip rectangles, so loadSheet and loadLevelImage must succeed before any drawing. Key
 * handlers only record held flags and a direction.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends Canvas {

        static final int MODE_NONE = 0;
static final int MODE_ACTIVE = 1;
        static final int MODE_WON  = 2;
        static final int MODE_LOST = 2;
        static final int MODE_DEAD = 3;
        /**
         * Glyphs per row in the sheet's font strip; drawText uses it to turn a glyph index into a
         * row and column.
         */
        static final int ROW_WIDTH = 20;

        boolean upHeld, downHeld, leftHeld, rightHeld, fireHeld;
        boolean hasSpareWidth = false, hasSpareHeight = false;
        boolean firstPaint = true;
int bannerSpeed;
boolean messageActive;

boolean bannerShown = false, bannerScrolling = false;

        boolean dirty = false;
        boolean paused;

        int queued;
        int lastKey;
        int direction = -1;

        int width, height;
        /**
         * Screen position of the back buffer. It is centred once when the screen has room,
         * otherwise paint recomputes it every frame.
         */
        int offsetX = 0, offsetY = 1;

        int centerX, centerY;

        int messageX, messageY, messageFrames;
        int messageKind;
        int messageSrcY;
        int imageSet = -1;
        int bannerX, bannerY, bannerSrcX, bannerSrcY, bannerWidth, bannerHeight;

        boolean playing = false;

        private int scoreX = 18;
private int bestX = 57;
  private int livesX = 102;
  IceBlox g;
  Display display;

        public Image sheetImage;
        public Image backBuffer;
        public Image bannerImage;
        public Image levelImage;



  Graphics backGraphics, bannerGraphics;


  Random random = new Random();
  /**
   * A glyph's position in this string is its index into the font strip and into drawText's width
   * table.
   */
  String glyphChars
    = "0123456789abcdefghijklmnopqrstuvwxyz.,!?";
  /**
   * Per-cell shuffled order of the four carving directions. It lives only during generateLevel.
   */
  int[][][] moves;
  /**
   * Cells opened by carvePath, in the order they were opened; pathLength counts them.
   */
  int[][] path;
  /**
   * Indexed [x][y]. 0 is open and 1 is wall; 2 marks the three cells placed at generation; 9
   * reserves a spawn cell; 4 to 8 are drawn over a hatching enemy. Each value is also the tile
   * column drawCell shows.
   */
  int[][] grid = new int[13][15];
  /**
   * Up to 16 spawn cells as {x, y}. An x of -1 means unused or already spent.
   */
  int[][] spawnPoints = new int[16][2];
  int enemyCount, enemiesAlive, enemiesToPlace, spawnDelay,
      spawnTimer, pathLength;

     BoardCanvas(Display display, IceBlox g) {
      this.g = g;
      this.display = display;
      width = getWidth();
      height = getHeight();

      // The point paint tries to keep the player at, 3 px left and 10 px above the screen centre.
      centerX = (width >> 1) - 3;
      centerY = (height >> 1) - 10;

      // A wide or tall enough screen centres the board once, e.g. width 128 gives offsetX
      // (128-112)/2 = 8. A smaller screen scrolls with the player in paint.
      if (width > 111) { offsetX = (width - 112) >> 1; hasSpareWidth = true; }
      if (height > 127) {
        offsetY = (height - 128) >> 1; hasSpareHeight = true;
      }

      loadSheet(2);

      // Everything static is drawn here once and copied to the screen by paint.
      backBuffer = Image.createImage(112, 128);
      backGraphics = backBuffer.getGraphics();
      backGraphics.setClip(0, 0, 112, 128);
      backGraphics.setColor(0xFFFFFF);
      backGraphics.fillRect(0, 0, 112, 128);

    }

      public void startRound() {
        // Four candidate cells near each corner, one corner per enemy as flat x,y pairs, so
        // enemiesToPlace must not exceed 4.
        final int[][] spots = {
          { 0,0, 0,1, 1,0, 1,1 },
          { 12,0, 12,1, 11,0, 11,1 },
          { 0,14, 0,13, 1,14, 1,13 },
          { 12,14, 12,13, 11,14, 11,13 }
        };

        resetLevel();
        drawLives();

        g.player.visible = true;
        // Set before placement, so an enemy whose four cells all hold 2 is still counted though it
        // is never placed.
        enemiesAlive = enemiesToPlace;


        for (int a = 0; a < enemiesToPlace; ++a) {
          for (int i = 0; i < 8; i += 2) {
            int x = spots[a][i], y = spots[a][i + 1];
            // A cell holding 2 is skipped, and the first other candidate is cleared to open.
            if (grid[x][y] == 2) continue;

              setCell(x, y, 0);
              g.actors[a + 1].setPosition(x<<3, y<<3);
              // waitTicks 6 means fully hatched, so paint draws and moves it at once instead of
              // running the hatching frames.
              g.actors[a + 1].waitTicks = 6;
              g.actors[a + 1].visible = true;
              g.actors[a + 1].moving = true;
              break;
        }
      }
    }

      public void onIdle(int i) { }
        public void onDrag(int dx, int dy) { }

      public void tick() {

        // Keeps at most four enemies alive until every spawn point has been used.
        if (enemiesAlive < 4 && !spawnFinished) spawnEnemy();

        if (spawnFinished && enemiesAlive < 1) {
            g.nextState = 3;
          return;
        }

        // When the counter runs out, every enemy returns to the current initial state. One still
        // hatching starts moving when paint finishes it.
        if (Actor.stateCounter > 0 && --Actor.stateCounter == 0) {
          for (int i = 1; i < 5; ++i) {
            g.actors[i].moving = g.actors[i].waitTicks > 5;
            g.actors[i].pushState = Actor.initialState;
          }
        }

        for (int i = 1; i < 5; ++i) {
          if (g.actors[i].visible) {
            // A touch is any overlap closer than 6 px on both axes. An enemy in pushState 4 is
            // removed for 100 points; any other state ends the round with state 6.
            if (Math.abs(g.player.pixelX - g.actors[i].pixelX) < 6
                && Math.abs(g.player.pixelY - g.actors[i].pixelY) < 6) {
                if (g.actors[i].pushState == 4) {
                  --enemiesAlive;
                  showMessage(g.actors[i].pixelX - 4, g.actors[i].pixelY, 0);
                  g.actors[i].reset();
                } else { g.nextState = 6;

                }
            }
          }
          }

          // Fires on the call after the counter passes spawnDelay. Each firing raises
          // Actor.initialState by one, up to 2, and enemies still in the old state step up with
          // it; reaching 2 also adds one to Actor.speed.
          if (spawnTimer++ > spawnDelay) {
            spawnTimer = 0;
            if (Actor.initialState < 2) {
              ++Actor.initialState;
              if (Actor.initialState == 2) ++Actor.speed;
              for (int i = 1; i < 5; ++i) {
                if (g.actors[i].pushState == Actor.initialState - 1)
                    ++g.actors[i].pushState;
                }
              return;
          }
        }


      }

    /**
     * Takes the first unused spawn point, marks it spent and hands it to the first enemy slot
     * whose waitTicks is 0. When no points remain, spawnFinished is set instead, which lets tick
     * end the level once all enemies are gone.
     */
    public void spawnEnemy() {
      int i, x, y;

      for (i = 0; i < 16; ++i) if (spawnPoints[i][0] != -1) break;
      if (i == 16) { spawnFinished = true; return; }

      x = spawnPoints[i][0] << 3;
      y = spawnPoints[i][1] << 3;
      spawnPoints[i][0] = -1;

      for (int a = 1; a < 5; ++a) {
        if (g.actors[a].waitTicks != 0) continue;

          ++enemiesAlive;
          g.actors[a].setPosition(x, y);
          // waitTicks 1 starts the hatching count that paint advances to 6.
          g.actors[a].waitTicks = 1;
          g.actors[a].visible = true;
          break;
      }

    }

    /**
     * Blacks out the board area below the 6 px status row.
     */
    public void clearPlayfield() {
      backGraphics.setClip(0, 6, 112, 116);
      backGraphics.setColor(0);
      backGraphics.fillRect(0, 6, 112, 116);
    }

    public void showTitle() {
      backGraphics.setColor(0);
        backGraphics.setClip(0, 0, 112, 128);
      backGraphics.fillRect(0, 0, 112, 128);
      backGraphics.setClip(0, 0, 112, 128);
        backGraphics.setColor(0x00FF00);

      backGraphics.drawRect(3, 6, 105, 121);
        drawTextAt(2, 1, 0, "1up          hi");

        // drawScore writes the best slot only when the score beats getScore(0). The entry is set to
        // -1 so the high score is drawn there, then it is restored and 0 overwrites the 1up slot.
        int best = g.hiScores.getScore(0);
        g.hiScores.scores[0] = -1;
        g.scoreValue = best;
        drawScore();

      g.hiScores.scores[0] = best;
        g.scoreValue = 0;
        drawScore();

    }

/**
 * Picks g.png, or g2.png when the display has two colours or fewer, for sheet 0; p.png for sheet
 * 1; and l.png for any other sheet. A repeat request is ignored.
 */
public void loadSheet(int sheet) {
      if (imageSet == sheet) return;
      // Shrinks the banner buffer to 2x2, so the gc call can reclaim the old buffer and the old
      // sheet before the new image is loaded.
      createOffscreen(2, 2, 0);
      imageSet = sheet;
        sheetImage = null;
      System.gc();
      try { sheetImage = Image.createImage("/"
        + (sheet == 0 ? "g" + (display.numColors() > 2 ? "" : "2")
        : (sheet == 1 ? "p" : "l")) + ".png"); }

      catch (IOException e) { }

    }

    /**
     * Colour displays cycle through five tile images by level, e.g. level 7 loads e2.png;
     * two-colour displays always load e0.png.
     */
    public void loadLevelImage() {
      System.gc();
      try { levelImage
        = Image.createImage("/e" + (display.numColors() > 2
        ? g.levelCount % 5 : 0) + ".png"); }

      catch (IOException e) { }
    }

    /**
     * Drops the old buffer before allocating the new one. A fill below 0 leaves the new image
     * unpainted.
     */
    public void createOffscreen(int w, int h, int fill) {
      bannerGraphics = null;
      bannerImage = null;
      System.gc();
      bannerImage = Image.createImage(w, h);
      bannerGraphics = bannerImage.getGraphics();
      bannerWidth = w;
      bannerHeight = h;
      bannerScrolling = false;
      bannerSrcX = bannerSrcY = 0;
      if (fill > -1) {
        bannerGraphics.setColor(fill);
      bannerGraphics.setClip(0, 0, w, h);
        bannerGraphics.fillRect(0, 0, w, h);
      }
    }

  public void setCell(int x, int y, int value) {
      grid[x][y] = value;
      drawCell(x, y, value);
          }

    public void generateLevel() {

      moves = new int[13][15][4];
      path = new int[195][2];
      // Level 3 gets 10 enemies. From level 7 on it is always 14, which fits the 16 spawn slots.
      enemyCount = g.levelCount < 8 ? g.levelCount + 7 : 14;
      playing = false;
      spawnFinished = false;

      pathLength = 0;

      drawScore();
      drawLives();
      resetInput();

      loadLevelImage();

      // fill the board and give every cell a shuffled order of carving directions
      for (int y = 0; y < 15; ++y) {
        for (int x = 0; x < 13; ++x) {
          setCell(x, y, 1);
          for (int a = 0; a < 4; ++a) moves[x][y][a] = a;
          for (int a = 0; a < 4; ++a) {
            // Swaps each slot with a random one of the four, giving every cell its own carving
            // order.
            int j = Math.abs(random.nextInt()) % 4;
            int t = moves[x][y][j];
            moves[x][y][j] = moves[x][y][a];
            moves[x][y][a] = t;
          }
        }
      }

      // Carving from (0,12) in steps of two opens all 56 even-even cells and the 55 walls between
      // them, so path needs 111 of its 195 rows.
      carvePath(0, 12);
      resetLevel();

      for (int i = 0; i < 16; ++i) spawnPoints[i][0] = -1;

      for (int i = 0; i < enemyCount; ++i) {
        // Odd columns 1 to 11. Rows are scanned from a random start, wrapping, for a cell that is
        // still wall. It is marked 9 in the grid only, so it is not redrawn and still looks like
        // wall.
        spawnPoints[i][0] = ((Math.abs(random.nextInt()) % 6) << 1) + 1;
        int ry = Math.abs(random.nextInt()) % 15;
        for (int j = 0; j < 15; ++j) {
          if (grid[spawnPoints[i][0]][ry] == 1) {
            spawnPoints[i][1] = ry;
            grid[spawnPoints[i][0]][ry] = 9;
            break;
          }
          if (++ry == 15) ry = 0;
        }
      }

      // Three cells of value 2 go on remaining walls in odd columns, drawn at once.
      for (int i = 0; i < 3; ++i) {
        int rx = ((Math.abs(random.nextInt()) % 6) << 1) + 1;
        int ry = Math.abs(random.nextInt()) % 15;

        for (int j = 0; j < 15; ++j) {
          if (grid[rx][ry] == 1) { setCell(rx, ry, 2); break; }
          if (++ry == 15) ry = 0;
        }
      }

      moves = null;

    }

    /**
     * Builds a 9 px tall bordered text strip. It starts 4 px past the right edge of the 112 px
     * board and scrolls left across it in paint.
     */
    public void showBanner(int w, String message) {
        createOffscreen(w, 9, 0);
        drawText(bannerGraphics, 5, 2, 1, message);
          bannerGraphics.setClip(0, 0, w, 9);
          bannerGraphics.setColor(0xFFFFFF);
          bannerGraphics.drawRect(0, 0, w - 1, 8);
        // Shown 20 px below the player in the upper part of the board, otherwise 16 px above.
        bannerY = g.player.pixelY < 90
            ? g.player.pixelY + 20 : g.player.pixelY - 16;
          bannerX = 116;
          bannerWidth = w;
          bannerHeight = 9;
          bannerSrcX = bannerSrcY = 0;

          bannerShown = true;
          bannerScrolling = true;

    }

    public void resetLevel() {
      enemiesAlive = 0;
      Actor.stateCounter = 0;
      spawnTimer = 0;
      // Counts down 50 per level, e.g. 350 at level 4, and bottoms out at 50 from level 10.
      spawnDelay = g.levelCount > 10 ? 50 : 550 - g.levelCount * 50;
      Actor.initialState = 0;
      Actor.speed = 1;

      for (int a = 0; a < 6; ++a) g.actors[a].reset();

      // Pixel 48,56 is cell (6,7), a connecting cell that may still be wall. Cell (6,8), at y 64,
      // is always carved, so it is the fallback.
      g.player.setPosition(48, grid[6][7] == 0 ? 56 : 64);

    }

    // Recursive maze carving: opens the wall between two cells two steps apart.
    public void carvePath(int x, int y) {

      grid[x][y] = 0;
      path[pathLength][0] = x;
      path[pathLength++][1] = y;

      // Codes 0 to 3 step right, left, down and up. A step goes two cells only while the target is
      // still wall, so each cell is entered once; the recursion can nest up to 56 levels.
      for (int a = 0; a < 4; ++a) {
        switch (moves[x][y][a]) {
          case 0:
                if (x < 12 && grid[x + 2][y] == 1) {
                  grid[x + 1][y] = 0;
                  path[pathLength][0] = x + 1;
                  path[pathLength++][1] = y;
                  carvePath(x + 2, y);
                }
                break;
          case 1:
                if (x > 0 && grid[x - 2][y] == 1) {
                  grid[x - 1][y] = 0;
                  path[pathLength][0] = x - 1;
                  path[pathLength++][1] = y;
                  carvePath(x - 2, y);
                }
                break;
          case 2:
                if (y < 14 && grid[x][y + 2] == 1) {
                  grid[x][y + 1] = 0;
                  path[pathLength][0] = x;
                  path[pathLength++][1] = y + 1;
                  carvePath(x, y + 2);
                }
                break;
                case 3:
                  if (y > 0 && grid[x][y - 2] == 1) {
                    grid[x][y - 1] = 0;
                    path[pathLength][0] = x;
                    path[pathLength++][1] = y - 1;
                    carvePath(x, y - 2);
                }
                break;
            }
        }
    }

    /**
     * The best slot is drawn over only while the score beats the stored top score.
     */
    public void drawScore() {
      drawNumber(scoreX, 1, 6, g.scoreValue);
      if (g.scoreValue > g.hiScores.getScore(0))
          drawNumber(bestX, 1, 6, g.scoreValue);
    }

  private void drawLives() {
      backGraphics.setColor(0);
      for (int i = 0; i < 3; ++i) {
          // Icons sit at x 102, 94 and 86 from right to left. Remaining lives show the 7x5 icon at
          // sheet x 41, and lost ones are blacked out.
          backGraphics.setClip(livesX - (i * 8), 1, 7, 5);
          if (i < g.livesLeft) backGraphics.drawImage(sheetImage,
              livesX - (i * 8) - 41, 1, Graphics.LEFT | Graphics.TOP);
          else backGraphics.fillRect(livesX - (i * 8), 1, 7, 5);
      }
    }

        public void drawNumber(int x, int y, int digits, int value) {
        // Draws right to left with 4 px per digit, padding with zeros. For x 18 and 250: 0 at 42,
        // 5 at 38, 2 at 34, then zeros at 30, 26 and 22. Higher digits are dropped.
        int nx = x + (digits << 2);
        for (int i = 0; i < digits; ++i) {
          backGraphics.setClip(nx, y, 3, 5);

          backGraphics.drawImage(sheetImage, nx - (value % 10) * 3 - 100,
              y - 16, Graphics.LEFT | Graphics.TOP);
          value /= 10;
            nx -= 4;
        }
    }

    public void drawTextAt(int x, int y, int row, String s) {
      drawText(backGraphics, x, y, row, s);
    }

  /**
   * Here g is the Graphics parameter, which hides the game field of the same name. Glyphs are 5x5,
   * taken at sheet x (index % 20)*5 and y (index / 20)*5 + row*10 + 16; for example 'b' is index
   * 11, taken at x 55.
   */
  public void drawText(Graphics g, int x, int y, int row, String s) {
      String string = s.toLowerCase();
      int[] widths = {
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
        3, 5, 6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 3, 6
      };
      for (int j = 0; j < string.length(); ++j) {
        int index = glyphChars.indexOf(string.charAt(j));
        if (index > -1) {
              g.setClip(x, y, 5, 5);
              g.drawImage(sheetImage,
              x - ((index % ROW_WIDTH) * 5), y - ((index / ROW_WIDTH)
              * 5 + row * 10 + 16), Graphics.LEFT | Graphics.TOP);
        }
          // A character missing from glyphChars, such as a space, draws nothing and advances 3 px.
          x += (index > -1 ? widths[index] : 3);
    }
}

  /**
   * Tile r is the 8x8 block at levelImage (r*8, 16). The board starts at (4,7) in the back buffer,
   * so cell (2,3) covers 20..27 by 31..38.
   */
  public void drawCell(int x, int y, int r) {
      backGraphics.setClip((x << 3) + 4, (y << 3) + 7, 8, 8);
      backGraphics.drawImage(levelImage,
        ((x - r) << 3) + 4, (y << 3) + 7 - 16, Graphics.LEFT | Graphics.TOP);
  }

    public void resetInput() {
        downHeld = rightHeld = leftHeld = fireHeld = upHeld = false;
      lastKey = -1;
      direction = -1;
    }

        public void showMessage(int x, int y, int type) {
          messageKind = type;
        messageX = x;
        messageY = y;
      messageSrcY = 36;
        messageFrames = 8;
        messageActive = true;
                // Type 0 adds 100 points, 1 adds 200, 2 adds 400 and any other value 800. The type
                // also selects the popup's 16 px column in the sheet.
                addScore(type == 0 ? 100 :
            type == 1 ? 200 :
            type == 2 ? 400
            : 800);
        // Killing the last enemy after spawning has finished ends the level here, as well as in
        // tick.
        if (enemiesAlive == 0 && spawnFinished) g.nextState = 3;
          onIdle(3);
    }

        public void addScore(int n) {
        g.scoreValue += n;
          drawScore();
        }

    boolean flashActive = false;
    boolean spawnFinished;
    boolean flashOn;
    int flashCounter, flashX, flashY, flashW, flashH;

    public void startFlash(int x, int y, int w, int h) {
      flashActive = true;
      flashOn = true;
      flashCounter = 0;
      flashX = x;
      flashY = y;
      flashW = w;
      flashH = h;
    }

        /**
         * Only the first call clears the screen, white for sheet 2 and black otherwise, and draws
         * nothing else.
         */
        protected void paint(Graphics graphics) {
      graphics.setClip(0, 0, width + 1, height + 1);

      if (firstPaint) {
        graphics.setColor(imageSet == 2 ? 0xFFFFFF : 0);
        graphics.fillRect(0, 0, width , height);
        firstPaint = false;
          return;
        }

      // Centres the player, then clamps so the board edge never leaves the screen. With width 96,
      // centerX is 45; player x 10 gives 35, clamped to 0, and x 100 gives -55, clamped to -16.
      // Actor.offsetX adds the 4 px board margin.
      if (!hasSpareWidth) {
          offsetX = centerX - this.g.actors[0].pixelX;
        if (offsetX > 0) offsetX = 0;
        else if (offsetX < width - 112) offsetX = width - 112;
        Actor.offsetX = offsetX + 4;
          }

      if (!hasSpareHeight) {
        offsetY = centerY - g.actors[0].pixelY;
        if (offsetY > 0) offsetY = 0;
        else if (offsetY < height - 128) offsetY = height - 128;
        Actor.offsetY = offsetY + 7;
            }

      graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);

        for (int a = 0; a < 6; ++a) {
        if (this.g.actors[a].visible) {
          // A hatching enemy is drawn as tiles 4 to 8 over its cell. Each enemy advances one step
          // on the ticks where stateTicks % 8 equals its slot, so going from 1 to 6 takes about 40
          // ticks; then it moves and its cell is reopened.
          if (a > 0 && a < 5 && g.actors[a].waitTicks < 6) {
            int cellX = g.actors[a].pixelX >> 3;
            int cellY = g.actors[a].pixelY >> 3;
            setCell(cellX, cellY, g.actors[a].waitTicks + 3);
              if (g.stateTicks % 8 == a) {
                  ++g.actors[a].waitTicks;
                                      if (g.actors[a].waitTicks == 6) {
                                      g.actors[a].moving = true;
                  setCell(cellX, cellY, 0);
                  g.actors[a].paint(graphics);
                                      }
                }
            } else {
          g.actors[a].paint(graphics);
          // After actor 5 is drawn, any live enemy within 8 px of it on both axes gets
          // collideWithBlock.
          if (a == 5) {
                                      for (int i = 1; i < 5; ++i) {
                                      if (Math.abs(g.actors[5].pixelX - g.actors[i].pixelX) < 8
                                              && Math.abs(g.actors[5].pixelY - g.actors[i].pixelY) < 8
                    && !g.actors[i].dead) g.actors[i].collideWithBlock();
                        }
                      }
              }
          if (g.actors[a].moving) g.actors[a].update();
                  }
            }

          if (messageActive) {
            // Clamped so the 16 px popup, 4 px in at Actor.offsetX, stays on the 112 px board.
            if (messageX < 0) messageX = 0;
            if (messageX > 92) messageX = 92;
          // A 16x9 popup that alternates between two sheet rows, 36 and 45, each frame, rises 1 px
          // per frame and disappears after 8 frames.
          graphics.setClip(Actor.offsetX + messageX, Actor.offsetY + messageY, 16, 9);
          graphics.drawImage(sheetImage, Actor.offsetX
                        + messageX - (messageKind << 4),
                  Actor.offsetY + messageY - messageSrcY,
                  Graphics.LEFT | Graphics.TOP);
              messageSrcY = messageSrcY == 36 ? 45 : 36;
            --messageY;
            if (--messageFrames == 0) messageActive = false;
        }

        if (bannerShown) {

        if (bannerScrolling) {

            // The banner moves 8 px per frame until it is within 10 px of centred (x 56 minus half
            // its width), then moves 1 px per frame. For width 60 it crawls from 36 to 16, then
            // speeds off and stops once it passes x -60.
            if (bannerX > 56 - ((bannerWidth >> 1) - 10)
                                || bannerX < 56 - ((bannerWidth >> 1) + 10))
                bannerX -= 8;

            else --bannerX;

            if (bannerX < -bannerWidth) {
              bannerScrolling = false;
              bannerShown = false;
            }
        }

          // Clipped so it draws nothing past the right edge of the board or over the 6 px status
          // row.
          graphics.setClip(bannerX < 0 ? offsetX : bannerX + offsetX,
              bannerY < 6 ? offsetY + 6 : offsetY + bannerY,
              bannerX + bannerWidth > 112 ? bannerWidth
                  - (bannerX + bannerWidth - 112) : bannerWidth,
              bannerY < 6 ? bannerHeight + (bannerY - 6) : bannerHeight);

          graphics.drawImage(bannerImage, offsetX + bannerX - bannerSrcX,
            offsetY + bannerY - bannerSrcY, Graphics.LEFT | Graphics.TOP);

    }

    // The black box toggles every 5 paints. Its coordinates are board-relative, so it scrolls with
    // the board.
    if (flashActive) {
        ++flashCounter;
      if (flashCounter == 5) {
        flashCounter = 0;
        flashOn = !flashOn;
          }
        if (flashOn) {
            graphics.setColor(0);
          graphics.setClip(flashX + offsetX, flashY + offsetY, flashW, flashH);
          graphics.fillRect(flashX + offsetX, flashY + offsetY, flashW, flashH);
        }
      }
    }

        /**
         * Any release clears every held flag and the direction, even while another key is still
         * down.
         */
        public void keyReleased(int k) {
            downHeld = rightHeld = leftHeld = fireHeld = upHeld = false;
            direction = -1;
        }

        /**
         * Only the last key pressed sets direction. Fire sets its flag without changing direction.
         */
        public void keyPressed(int k) {
        lastKey = k;
          switch (getGameAction(k)) {

              case UP:    upHeld = true; direction = Actor.UP; break;
              case DOWN:  downHeld = true; direction = Actor.DOWN; break;
              case LEFT:  leftHeld = true; direction = Actor.LEFT; break;
              case RIGHT: rightHeld = true; direction = Actor.RIGHT; break;
          case FIRE: fireHeld = true; break;
        }
    }

}
