import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
* the java midlet
*/
public class IceBlox extends MIDlet implements CommandListener  {
	private final int gridCols = 50;
	private final int gridRows = 10;
	public static final String AUTHOR_INFO = "Author: Sam Example <sam@games.example>";
	// board values
	public static final char TILE_EMPTY = 0;
	public static final char TILE_WALL = 1;
	public static final char TILE_ICE = 2;
	public static final char TILE_BLOCK = 3;
	public static final char TILE_EXIT = 4;
	public static final char TILE_FLAG = 6;
	public static final char TILE_PLAYER = 7;
	public static final char TILE_ENEMY = 8;
	public static final char TILE_GEM = 9;
	public static final char TILE_SPECIAL = 10;
	public static final char TILE_BONUS = 11;
	public static final char TILE_END = 12;
	// commands
	private Command startCommand = new Command("Start",Command.SCREEN,2);
	private Command menuExitCommand = new Command("Exit",Command.SCREEN,1);
	private Command exitCommand = new Command("Exit",Command.SCREEN,2);
	private Command pauseCommand = new Command("Pause",Command.SCREEN,1);
	private Command resumeCommand = new Command("Resume",Command.SCREEN,1);
	int levelIndex;
	// general values
	int spawnTimer;
	int levelCount;
	int scoreValue;
	int livesLeft;
	// game states
	int currentState = -1;
	int nextState;
	int stateTicks = 0;
	int gameTicks;
	int elapsedTicks;
	int bonusPoints;
	int savedState;
	int savedTicks;
	// extra values
	int menuIndex;
	int animTimer;
	int animStep;
	int scrollOffset;
	int scrollCounter;
	// for hi-score screen
	int[] nameLetters = new int[6];
	int[] specialCells = new int[6];
	int introPhase;
	int flashPhase;
	int panelHeight;
	int delayCounter;
	int slideSpeed;
	boolean onlyDirectionControl = false;
	private GameLoop gameLoop;
	private Display display;
	public BoardCanvas gameCanvas;
	byte[] resourceData;
	Actor[] actors = new Actor[6];
	Actor player;
	// high score handler
	HiScores hiScores;
	/**
	* class constructor
	*/
	public IceBlox() {
		display = Display.getDisplay(this);
		// create high scores object
		hiScores = new HiScores(10,"IceBlox","nobody");
		hiScores.server = getAppProperty("HiScore-Server");
		// create the canvas
		gameCanvas = new BoardCanvas(display,this);
		// setup static members in actor class
		Actor.map = gameCanvas;
		// These fields are static, so every Actor shares one board, one game and one drawing
		// offset.
		Actor.offsetX = gameCanvas.offsetX+4;
		Actor.offsetY = gameCanvas.offsetY+7;
		Actor.game = this;
		// create sprites
		for(int i=0;i<6;i++) actors[i] = new Actor();
		// actors[0] is the player. The state code treats actors 1 to 4 as enemies.
		player = actors[0];
	}
	/**
	* run game
	*/
	public void startApp() {
		// the host's resume after pauseApp: the game stays on the pause screen with its one loop
		if (gameLoop!=null) return;
		// the splash screen begins on the first tick
		currentState = 12;
		nextState = 12;
		// initialize screen
		display.setCurrent(gameCanvas);
		// set command listener
		gameCanvas.setCommandListener(this);
		gameLoop = new GameLoop(this);
		gameLoop.start();
	}
	/**
	* game loop
	*/
	public static class GameLoop extends Thread {
		private final IceBlox owner;
		public GameLoop(IceBlox game) {
			owner = game;
		}
		public void run() {
			long ticks;
			int e, i, k;
			int minutes;
			int seconds;
			String s;
			// short delay before the loop starts
			try {Thread.sleep(1000);} catch (Exception e1) {}
			// main loop
			while (owner.currentState!=0) {
				ticks = System.currentTimeMillis();
				switch (owner.currentState) {
					// running level
					case 1:
						owner.stateTicks++;
						owner.elapsedTicks++;
						// if the player is not moving and a direction was pressed
						if (owner.player.moving==false&&owner.gameCanvas.direction!=-1) {
							// try to move the player in that direction
							owner.player.startMove(owner.gameCanvas.direction,true);
						}
						// if fire button held, or direction held and push mode is active
						if (
							owner.player.moving==false&&(
							owner.gameCanvas.fireHeld||
							owner.onlyDirectionControl&&
							owner.player.direction==owner.gameCanvas.direction
							)
						) {
							// push a block infront of the player
							owner.player.pushBlock();
							// if the last actor is sliding
							if (owner.actors[5].visible) {
								// set the player's push state
								owner.player.pushState = 1;
							}
						}
						// update the board
						owner.gameCanvas.tick();
					break;
					// three special blocks in a row: the enemies freeze
					case 2:
						// if this is the first frame
						if (owner.stateTicks++==0) {
							// collect the special block cells
							k = 0;
							// Scans columns e 0..12 across rows i 0..14 and keeps at most three
							// special block cells as (x,y) pairs. If fewer than three are found, the
							// remaining entries keep their earlier values.
							search:
							for (i=0;i<15;i++) {
								for (e=0;e<13;e++) {
									// take the special blocks from the board
									if (owner.gameCanvas.grid[e][i]==2) {
										owner.specialCells[k++] = e;
										owner.specialCells[k++] = i;
										if (k==6) break search;
									}
								}
							}
							// start flashing
							owner.gameCanvas.startFlash(21,1,24,5);
							owner.gameCanvas.playing = true;
							// reset visible enemies
							for (i=1;i<5;i++) {
								// if an enemy is visible
								if (owner.actors[i].visible) {
									// change it's states
									owner.actors[i].direction = Actor.UP;
									owner.actors[i].pushState = 4;
									owner.actors[i].moving = false;
								}
							}
							// create a big banner
							owner.gameCanvas.createOffscreen(51,20,0);
							// draw the banner image to it
							owner.gameCanvas.bannerGraphics.drawImage(owner.gameCanvas.sheetImage,-87,2,Graphics.TOP|Graphics.LEFT);
							// draw a border around the banner
							owner.gameCanvas.bannerGraphics.drawRect(1,1,48,17);
							owner.gameCanvas.bannerGraphics.setColor(0xFFFFFF);
							owner.gameCanvas.bannerGraphics.drawRect(0,0,50,19);
							// set banner coords
							owner.gameCanvas.bannerX = 112;
							// The banner goes below the player when the player is near the top
							// edge, and above otherwise.
							owner.gameCanvas.bannerY = ((owner.player.pixelY<30)?owner.player.pixelY+8:owner.player.pixelY-20);
							owner.gameCanvas.bannerShown = true;
							owner.introPhase = 2;
							owner.delayCounter = 0;
						}
						// if state counter is less than 200
						if (owner.stateTicks<200) {
							// Moves 6 pixels left per tick and wraps to the right edge once fully
							// past x -87.
							owner.gameCanvas.bannerX-=6;
							// if delay counter expired
							if (owner.delayCounter--==0) {
								owner.delayCounter = 1;
								// animate the special block cells
								for (i=0;i<3;i++) {
									// i<<1 and (i<<1)+1 pick the x and y of the i-th stored pair.
									owner.gameCanvas.drawCell(owner.specialCells[i<<1],owner.specialCells[(i<<1)+1],owner.introPhase);
								}
								// switch to next animation frame
								owner.introPhase = (owner.introPhase==3)?2:3;
							}
							// if the banner has scrolled off screen
							if (owner.gameCanvas.bannerX<-87) {
								// wrap the banner back to the beginning
								owner.gameCanvas.bannerX = 112;
							}
							owner.gameCanvas.addScore(50);
						} else {
							// reset the shared actor counter
							Actor.stateCounter = 100;
							// clear banner and flash objects and go to running state
							owner.gameCanvas.bannerShown = owner.gameCanvas.flashActive = false;
							owner.nextState = 1;
						}
					break;
					// level end
					case 3:
						// if this is the first frame
						if (owner.stateTicks++==0) {
							// show title "level clear!"
							owner.gameCanvas.showBanner(70, "level clear!");
							owner.player.startMove(Actor.DOWN,false);
							owner.player.pushState = 2;
							owner.gameCanvas.onDrag(5,1);
						} else if (owner.stateTicks==50) {
							// tell the player to leave the board
							owner.player.startMove(Actor.LEFT,false);
							owner.player.pushState = 2;
						} else if (owner.stateTicks==60) {
							// get elapsed game time
							minutes = owner.elapsedTicks/(20*60);
							seconds = owner.elapsedTicks/20%60;
							// create tabulation board
							owner.gameCanvas.createOffscreen(96,55,0);
							// set colour to yellow
							owner.gameCanvas.bannerGraphics.setColor(0xFFFF00);
							// draw boxes
							owner.gameCanvas.bannerGraphics.drawRect(0,0,95,54);
							owner.gameCanvas.bannerGraphics.drawRect(0,8,95,0);
							// draw a title
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 10, 2, 1, "game time");
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 63, 2, 0, minutes+"."+(seconds<10?"0":"")+seconds);
							// bonus points per time bracket
							int[] bonus = new int[]{5000,2000,1000,500,10,0};
							for (i=1;i<7;i++) {
								// draw the time bracket and its points
								owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 2, i*7+5, 0, (i==1?"00":""+(i*10)));
								owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 17, i*7+5, 0, ((i+1)*10-1)+"  "+(bonus[i-1]<100?"0":"")+(bonus[i-1]<1000?"0":"")+bonus[i-1]+" points");
								owner.gameCanvas.bannerGraphics.setClip(0,0,96,60);
								// draw separators
								owner.gameCanvas.bannerGraphics.drawRect(14,i*7+7,1,0);
								owner.gameCanvas.bannerGraphics.drawRect(29,i*7+6,4,0);
								owner.gameCanvas.bannerGraphics.drawRect(29,i*7+8,4,0);
								// flash the first bracket the game time falls into
								if ((owner.elapsedTicks/20<(i+1)*10||i==6)&&owner.gameCanvas.flashActive==false) {
									// points added per frame of the count-up
									owner.bonusPoints = bonus[i-1]/10;
									owner.gameCanvas.startFlash(10,48+i*7,92,5);
								}
							}
							// last bracket
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 2, 47, 0, "over 59,");
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 47, 47, 0, "no points");
							// make the banner visible
							owner.gameCanvas.bannerShown = true;
							owner.gameCanvas.bannerX = 8;
							owner.gameCanvas.bannerY = 43;
							// increase level count
							owner.levelCount++;
						} else if (owner.stateTicks>60&&owner.stateTicks<71) {
							owner.gameCanvas.addScore(owner.bonusPoints);
						} else if (owner.stateTicks==120) {
							// clear banner and flash objects and go to next level
							owner.gameCanvas.bannerShown = owner.gameCanvas.flashActive = false;
							owner.nextState = 4;
						}
						// if the player is visible and time was elapsed
						if (owner.player.visible&&owner.stateTicks>50) {
							// move the player sprite into a central position
							for (i=0;i<2;i++) {
								// Steps the player two pixels per tick on each axis toward
								// (53,68).
								if (owner.player.pixelX<53) {
									owner.player.pixelX+=1;
								} else if (owner.player.pixelX>53) {
									owner.player.pixelX-=1;
								}
								if (owner.player.pixelY<68) {
									owner.player.pixelY+=1;
								} else if (owner.player.pixelY>68) {
									owner.player.pixelY-=1;
								}
							}
						}
					break;
					// level start
					case 4:
						// if this is the first frame
						if (owner.stateTicks++==0) {
							// generate the board
							owner.gameCanvas.generateLevel();
							// reset the delay counter
							owner.delayCounter = 0;
							owner.introPhase = 0;
							owner.flashPhase = 1;
							// reset the slide speed
							owner.slideSpeed = -2;
							owner.gameCanvas.onDrag(2, 2);
						}
						// open the path from both ends
						else if (owner.stateTicks<owner.gameCanvas.pathLength/2+4) {
							// wipe from both sides
							owner.gameCanvas.setCell(owner.gameCanvas.path[owner.stateTicks-2][0],owner.gameCanvas.path[owner.stateTicks-2][1],0);
							owner.gameCanvas.setCell(owner.gameCanvas.path[owner.gameCanvas.pathLength-(owner.stateTicks-2)][0],owner.gameCanvas.path[owner.gameCanvas.pathLength-(owner.stateTicks-2)][1],0);
							// Records the last wipe tick, so the next phase lasts 60 ticks from
							// the end of the wipe, whatever the path length.
							owner.introPhase = owner.stateTicks;
							// bounce the player off screen edges
							if (owner.player.pixelY<30) {
								// The player bounces between y 30 and 84 at 2 pixels per tick
								// while the path opens.
								owner.slideSpeed = 2;
							}
							if (owner.player.pixelY>84) {
								owner.slideSpeed = -2;
							}
							owner.player.pixelY+=owner.slideSpeed;
						}
						// if the state counter hasn't timed out
						else if (owner.stateTicks<owner.introPhase+60) {
							// stop the player just before they reach the centre
							if ((owner.gameCanvas.grid[6][7]==0&&owner.player.pixelY>56)||(owner.gameCanvas.grid[6][7]!=0&&owner.player.pixelY>64)) {
								owner.player.pixelY--;
							}
							// blink the player near the end
							if (owner.stateTicks>owner.introPhase+35) {
								// Toggling visible on tick parity blinks the player for the last
								// 24 ticks of the intro.
								owner.player.visible = (owner.stateTicks&1)==1;
							}
							// if delay counter expired
							if (owner.delayCounter--==0) {
								// reset the delay counter
								owner.delayCounter = 5;
								// switch between board brightness values
								owner.flashPhase = (owner.flashPhase==1)?9:1;
								// update flashing enemy spawn positions
								for (i=0;i<owner.gameCanvas.enemyCount;i++) {
									owner.gameCanvas.setCell(owner.gameCanvas.spawnPoints[i][0],owner.gameCanvas.spawnPoints[i][1],owner.flashPhase);
								}
							}
							// show the level banner
							if (owner.stateTicks==owner.introPhase+29) {
								// Pads to two digits and shows levelCount+1, so levelCount 0 shows
								// "level 01" and 9 shows "level 10".
								owner.gameCanvas.showBanner(52, "level "+(owner.levelCount<9?"0":"")+(owner.levelCount+1));
							}
						}
						// if the state counter timed out
						else {
							// reset the level
							owner.gameCanvas.resetLevel();
							// kick off the player
							owner.player.visible = true;
							// clear path array and input
							owner.gameCanvas.path = null;
							owner.gameCanvas.resetInput();
							owner.elapsedTicks = 0;
							// kick off game loop
							owner.nextState = 1;
						}
					break;
					// player lost a life
					case 6:
						// if this is the first frame
						if (owner.stateTicks++==0) {
							// set player walking
							owner.player.startMove(Actor.UP,false);
							owner.player.pushState = 2;
							// title phrase
							if (owner.livesLeft>0) {
								owner.gameCanvas.showBanner(owner.livesLeft>1?94:90, owner.livesLeft+" li"+(owner.livesLeft>1?"ves":"fe")+" remaining");
							} else {
								owner.gameCanvas.showBanner(60, "game over");
							}
							owner.gameCanvas.onDrag(6,1);
						}
						// count waiting enemies and reset them
						else if (owner.stateTicks==20) {
							owner.gameCanvas.enemiesToPlace = 0;
							for (i=1;i<5;i++) {
								if (owner.actors[i].waitTicks>0) owner.gameCanvas.enemiesToPlace++;
								owner.actors[i].reset();
							}
						}
						// animation completed
						else if (owner.stateTicks==70) {
							// one life less
							owner.livesLeft--;
							// game over?
							if (owner.livesLeft==-1) {
								// go to the game over transition
								owner.nextState = 7;
							} else {
								// prepare the round
								owner.gameCanvas.startRound();
								// back to the action
								owner.nextState = 1;
							}
						}
					break;
					// end game collapse transition
					case 7:
						// if this is the first frame
						if (owner.stateTicks++==0) {
							owner.gameCanvas.resetLevel();
							owner.gameCanvas.backGraphics.setColor(0);
						}
						// draw the collapsing rectangle
						if (owner.stateTicks<56) {
							owner.gameCanvas.backGraphics.setClip(0,0,112,128);
							owner.gameCanvas.backGraphics.drawRect(owner.stateTicks-1,owner.stateTicks+5,112-(owner.stateTicks<<1),123-(owner.stateTicks<<1)
							);
						}
						// if the transition timer has elapsed
						else {
							// if my score beats the lowest of the 10 high scores
							if (owner.scoreValue>owner.hiScores.getScore(9)) {
								// show hi-scores
								owner.nextState = 9;
							} else {
								// show title
								owner.nextState = 10;
							}
						}
					break;
					// new game
					case 8:
						// swap menu commands for game commands
						owner.gameCanvas.removeCommand(owner.startCommand);
						owner.gameCanvas.removeCommand(owner.menuExitCommand);
						owner.gameCanvas.addCommand(owner.pauseCommand);
						owner.gameCanvas.addCommand(owner.exitCommand);
						// load resource sheet
						owner.gameCanvas.loadSheet(0);
						// initialize game var's and redraw screen
						owner.gameCanvas.createOffscreen(50,20,0);
						owner.gameCanvas.bannerShown = false;
						owner.levelCount = 0;
						owner.scoreValue = 0;
						// Two spare lives, plus the current one.
						owner.livesLeft = 2;
						owner.nextState = 4;
						owner.gameCanvas.showTitle();
					break;
					// hi scores
					case 9:
						// if this is the first frame of the state
						if (owner.stateTicks++==0) {
							// reset position
							owner.menuIndex = 0;
							owner.player.setPosition(53,61);
							owner.gameCanvas.resetInput();
							// clear screen
							owner.clearScreen();
							// panel outline
							owner.gameCanvas.backGraphics.fillRect(9,40,93,62);
							owner.gameCanvas.backGraphics.setColor(0xFFFFFF);
							owner.gameCanvas.backGraphics.drawRect(9,40,93,62);
							// draw heading separator
							owner.gameCanvas.backGraphics.drawLine(9,48,102,48);
							// letter box colour
							owner.gameCanvas.backGraphics.setColor(0x00FFFF);
							// generate the initialisation values for the initials selection boxes
							for (i=0;i<6;i++) {
								// Each of the six name slots holds an index into glyphChars,
								// limited to 0..39 by the key handling below. Every slot starts at
								// 10.
								owner.nameLetters[i] = 10;
								// draw base box and write initial
								owner.gameCanvas.backGraphics.setClip(0,0,112,128);
								owner.gameCanvas.backGraphics.drawRect(16+i*14,87,9,9);
								owner.gameCanvas.drawTextAt(18+i*14,89,0,"a");
							}
							// draw instructions
							owner.gameCanvas.drawTextAt(19, 42,0,"new high score!");
							owner.gameCanvas.drawTextAt(17,53,1,"use up and down");
							owner.gameCanvas.drawTextAt(16,59,1,"to pick letters,");
							owner.gameCanvas.drawTextAt(12,65,1,"left and right to");
							owner.gameCanvas.drawTextAt(22,71,1,"pick position.");
							owner.gameCanvas.drawTextAt(16,77,1,"hit fire to end.");
							owner.gameCanvas.onDrag(1, 2);
							// draw the flashing message
							owner.gameCanvas.startFlash(19,42,60,9);
						}
						// erase the old selection box
						owner.clearScreen();
						owner.gameCanvas.backGraphics.drawRect(14+owner.menuIndex*14,85,13,13);
						owner.gameCanvas.backGraphics.drawRect(15+owner.menuIndex*14,86,11,11);
						// if down key held
						if (owner.gameCanvas.downHeld&&owner.nameLetters[owner.menuIndex]>0) {
							// previous letter
							owner.nameLetters[owner.menuIndex]--;
						} else if (owner.gameCanvas.upHeld&&owner.nameLetters[owner.menuIndex]<39) {
							// next letter
							owner.nameLetters[owner.menuIndex]++;
						}
						// if left key held
						else if (owner.gameCanvas.leftHeld&&owner.menuIndex>0) {
							// move selectetion box left
							owner.menuIndex--;
						} else if (owner.gameCanvas.rightHeld&&owner.menuIndex<5) {
							// move selection box right
							owner.menuIndex++;
						}
						// draw selection box
						owner.gameCanvas.backGraphics.setColor(0xFFFFFF);
						owner.gameCanvas.backGraphics.drawRect(14+owner.menuIndex*14,85,13,13);
						owner.gameCanvas.backGraphics.drawRect(15+owner.menuIndex*14,86,11,11);
						// clear selected letter box
						owner.gameCanvas.backGraphics.setColor(0);
						owner.gameCanvas.backGraphics.fillRect(18+owner.menuIndex*14,89,5,5);
						// display selected letter
						owner.gameCanvas.drawTextAt(18+owner.menuIndex*14,89,0,owner.gameCanvas.glyphChars.charAt(owner.nameLetters[owner.menuIndex])+"");
						// if fire key held
						if (owner.gameCanvas.fireHeld) {
							// add new high score and name to list
							s = "";
							// The recorded name is always six characters, one per slot.
							for (i=0;i<6;i++) {
								s+=owner.gameCanvas.glyphChars.charAt(owner.nameLetters[i]);
							}
							owner.hiScores.record(owner.scoreValue,s);
							// clear playfield
							owner.gameCanvas.clearPlayfield();
							owner.nextState = 10;
							owner.gameCanvas.flashActive = false;
						}
						owner.gameCanvas.resetInput();
					break;
					// title screen
					case 10:
						// if this is the first frame
						if (owner.stateTicks==0) {
							// set commands to start game
							owner.gameCanvas.removeCommand(owner.exitCommand);
							owner.gameCanvas.removeCommand(owner.resumeCommand);
							owner.gameCanvas.removeCommand(owner.pauseCommand);
							owner.gameCanvas.addCommand(owner.startCommand);
							owner.gameCanvas.addCommand(owner.menuExitCommand);
							// reset the level
							owner.gameCanvas.resetLevel();
							owner.gameCanvas.bannerShown = owner.gameCanvas.messageActive = owner.gameCanvas.flashActive = false;
							owner.gameCanvas.loadSheet(0);
							owner.gameCanvas.firstPaint = true;
							owner.gameCanvas.showTitle();
							owner.gameCanvas.clearPlayfield();
							owner.gameCanvas.levelImage = null;
							// Places the player just above the visible area.
							owner.player.setPosition(53,-6);
							owner.gameCanvas.resetInput();
							// clear playfield
							owner.clearScreen();
							owner.gameCanvas.backGraphics.fillRect(0,122,112,6);
						}
						// if it's the second frame
						if (owner.stateTicks++==1) {
							owner.gameCanvas.loadSheet(0);
							// generate title banner
							owner.gameCanvas.createOffscreen(60,35,0);
							// draw logo
							owner.gameCanvas.bannerGraphics.drawImage(owner.gameCanvas.sheetImage,-76,-21,Graphics.TOP|Graphics.LEFT);
							owner.gameCanvas.bannerX = 45;
							owner.gameCanvas.bannerY = -25;
							owner.gameCanvas.bannerSrcY = 18;
							owner.gameCanvas.bannerHeight = 18;
							owner.gameCanvas.bannerSpeed = 1;
							owner.gameCanvas.bannerShown = true;
							// clear playfield
							owner.gameCanvas.clearPlayfield();
						}
						// banner slide in
						else if (owner.stateTicks<30) {
							// slide down
							owner.gameCanvas.bannerY+= owner.gameCanvas.bannerSpeed>>1;
							// bounce
							if (owner.gameCanvas.bannerSpeed>0&&owner.gameCanvas.bannerY>13) {
								owner.gameCanvas.bannerSpeed = -owner.gameCanvas.bannerSpeed;
							}
							owner.gameCanvas.bannerSpeed+=2;
							if (owner.gameCanvas.bannerY<15) {
								owner.gameCanvas.bannerY+=2;
							}
						}
						// fix the first banner in place
						else if (owner.stateTicks==30) {
							// draw the banner onto the background
							owner.gameCanvas.backGraphics.setClip(owner.gameCanvas.bannerX,owner.gameCanvas.bannerY,60,18);
							owner.gameCanvas.backGraphics.drawImage(owner.gameCanvas.bannerImage,owner.gameCanvas.bannerX,owner.gameCanvas.bannerY-18,Graphics.TOP|Graphics.LEFT);
							// set up the second banner
							owner.gameCanvas.bannerX = 8;
							owner.gameCanvas.bannerSpeed = 1;
							owner.gameCanvas.bannerY = -25;
							owner.gameCanvas.bannerSrcY = 0;
							owner.gameCanvas.bannerSrcX = 24;
						}
						// slide in banner
						else if (owner.stateTicks<57) {
							owner.gameCanvas.bannerY+=owner.gameCanvas.bannerSpeed>>1;
							if (owner.gameCanvas.bannerSpeed>0&&owner.gameCanvas.bannerY>13) {
								owner.gameCanvas.bannerSpeed = -owner.gameCanvas.bannerSpeed;
							}
							owner.gameCanvas.bannerSpeed+=2;
							if (owner.gameCanvas.bannerY<15) {
								owner.gameCanvas.bannerY+=2;
							}
						}
						// fix the second banner in place
						else if (owner.stateTicks==57) {
							owner.gameCanvas.bannerY = 14;
							// draw the banner onto the background
							owner.gameCanvas.backGraphics.setClip(owner.gameCanvas.bannerX,owner.gameCanvas.bannerY,36,18);
							owner.gameCanvas.backGraphics.drawImage(owner.gameCanvas.bannerImage,owner.gameCanvas.bannerX-24,owner.gameCanvas.bannerY,Graphics.TOP|Graphics.LEFT);
							// load the second sheet
							owner.gameCanvas.loadSheet(1);
							owner.gameCanvas.createOffscreen(32,64,0);
							owner.gameCanvas.bannerGraphics.drawImage(owner.gameCanvas.sheetImage,0,0,Graphics.TOP|Graphics.LEFT);
							owner.gameCanvas.bannerX = 112;
							// Uses y 52 when there is spare screen height; otherwise the banner is
							// centred on the actual height.
							owner.gameCanvas.bannerY = owner.gameCanvas.hasSpareHeight?52:31+(owner.gameCanvas.height-62)/2;
							owner.gameCanvas.bannerHeight = 32;
							owner.gameCanvas.bannerSpeed = -2;
							// reset swap counter
							owner.animTimer = 0;
							// reset cel counter
							owner.animStep = 0;
							owner.scrollOffset = 0;
							owner.scrollCounter = -4;
						}
						// animate the sliding sprite
						else if (owner.stateTicks<219) {
							// The post-increment fires every third tick. scrollCounter starts at
							// -4, so the first segment advance comes after 13 firings.
							if (owner.animTimer++==2) {
								// reset counter
								owner.animTimer = 0;
								// switch between frames
								owner.gameCanvas.bannerSrcY = owner.gameCanvas.bannerSrcY==0?32:0;
								if (owner.scrollCounter++==8) {
									owner.scrollOffset+=32;
									// 128 is reached after four 32-pixel segments. A counter
									// of -200 then holds off further segments for the rest of this
									// phase.
									owner.scrollCounter = owner.scrollOffset==128?-200:0;
									// draw next segment
									owner.gameCanvas.bannerGraphics.drawImage(owner.gameCanvas.sheetImage,-owner.scrollOffset,0,Graphics.TOP|Graphics.LEFT);
									// bannerSpeed is the banner's horizontal step: 0 holds it still
									// while a segment shows, and -2 lets it leave after the last
									// one.
									owner.gameCanvas.bannerSpeed = owner.scrollOffset==128?-2:0;
								}
							}
							owner.gameCanvas.bannerX+=owner.gameCanvas.bannerSpeed;
						}
						// build the hi-score table
						else if (owner.stateTicks==219) {
							owner.gameCanvas.loadSheet(0);
							owner.gameCanvas.createOffscreen(90,60,0);
							for (i=0;i<10;i++) {
								s = owner.hiScores.getScore(i)+"";
								while (s.length()<6) s="0"+s;
								owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 0, 1+i*6, 1, (i<9?"0":"")+(i+1)+" "+owner.hiScores.getName(i));
								owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 55,1+i*6,1,s);
							}
							// set up the scrolling
							owner.delayCounter = 1;
							owner.introPhase = 1;
							// Panel height is 76 on screens taller than 120 and height-44
							// otherwise, capped at 62. A tall screen therefore always uses 62.
							owner.panelHeight = owner.gameCanvas.height>120?76:owner.gameCanvas.height-44;
							if (owner.panelHeight>62) {owner.panelHeight = 62;}
							owner.flashPhase = -(owner.panelHeight-1);
							// draw title phrase
							owner.gameCanvas.drawTextAt(22,35,0,"best players");
							// clear playfield
							owner.clearScreen();
							// create transition panel
							owner.gameCanvas.backGraphics.fillRect(9,42,93,owner.panelHeight);
							owner.gameCanvas.backGraphics.setColor(0xFFFFFF);
							owner.gameCanvas.backGraphics.drawRect(9,42,93,owner.panelHeight);
							owner.gameCanvas.bannerX = 11;
							owner.gameCanvas.bannerHeight = owner.panelHeight-2;
							owner.gameCanvas.bannerY = 43;
							owner.gameCanvas.bannerSrcY = -(owner.panelHeight-8);
						}
						// scroll the table down, pause, then back up
						else if (owner.stateTicks>219&&owner.stateTicks<389) {
							if (--owner.delayCounter==0) {
								// move banner
								owner.gameCanvas.bannerSrcY+= owner.introPhase;
								// reached end of the table?
								if (owner.gameCanvas.bannerSrcY>61-owner.panelHeight) {
									// pause phase
									owner.introPhase =-1;
									owner.delayCounter = 10;
								}
								// back at the top?
								else if (owner.introPhase==-1&&owner.gameCanvas.bannerSrcY<1) {
									// complete?
									if (owner.panelHeight==62) {
										owner.introPhase = 0;
										owner.stateTicks = 400;
									} else {
										// reset control var's
										owner.introPhase = 1;
									}
									owner.delayCounter = 10;
								} else {
									// wait until next frame
									owner.delayCounter = 1;
								}
							}
						}
						// return the table to its start position
						else if (owner.stateTicks<430) {
							// Brings bannerSrcY back to 0 one pixel per tick.
							if (owner.gameCanvas.bannerSrcY<0) {
								owner.gameCanvas.bannerSrcY++;
							} else if (owner.gameCanvas.bannerSrcY>0) {
								owner.gameCanvas.bannerSrcY--;
							}
						} else if (owner.stateTicks==430) {
							// clear playfield
							owner.clearScreen();
							// draw transition panel
							owner.gameCanvas.backGraphics.drawRect(9,42,93,owner.panelHeight);
							owner.gameCanvas.backGraphics.fillRect(22,35,70,6);
						} else if (owner.stateTicks<452) {
							// slide the table off screen
							owner.gameCanvas.bannerX-= 5;
						} else if (owner.stateTicks==452) {
							// clear playfield
							owner.clearScreen();
							owner.gameCanvas.backGraphics.fillRect(0,34,112,86);
							owner.gameCanvas.createOffscreen(96,53,0);
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 32, 0, 0, "options");
							i = owner.gameCanvas.hasSpareHeight?50:34+(owner.gameCanvas.height-65)/2;
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 1, 8, 1, "1.play");
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 1, 14, 1, "2.change controls");
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 1, 20, 1, "3.sync hi scores");
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 1, 26, 1, "4.exit");
							// control setting
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 1, 36, 0, "control type");
							owner.gameCanvas.drawText(owner.gameCanvas.bannerGraphics, 1, 42, 0, owner.onlyDirectionControl?"direction only":"direction and fire");
							owner.introPhase =-1;
							// alt position for small screens
							if (owner.gameCanvas.height<92) {
								// Short screens place the options near the top and blank a
								// 50-pixel band behind them.
								i = 6+(owner.gameCanvas.height-59)/2;
								// clear playfield
								owner.clearScreen();
								owner.gameCanvas.backGraphics.fillRect(0,6,112,50);
							}
							// start the slide-in
							owner.gameCanvas.bannerX = 112;
							owner.gameCanvas.bannerY = i;
						}
						// options screen main
						else if (owner.stateTicks<531) {
							// slide banner on screen
							if (owner.gameCanvas.bannerX>8) {
								owner.gameCanvas.bannerX-=4;
							}
						}
						// slide options off screen
						else if (owner.stateTicks>600&&owner.stateTicks<630) {
							owner.gameCanvas.bannerX-=4;
						} else if (owner.stateTicks==630) {
							// restart animation
							owner.stateTicks = 1;
						}
						// check if the user pressed a menu key
						if (owner.gameCanvas.lastKey==Canvas.KEY_NUM1) {
							// start the game
							owner.nextState = 8;
						} else if (owner.gameCanvas.lastKey==Canvas.KEY_NUM4) {
							// exit
							owner.nextState = 0;
						} else if (owner.gameCanvas.lastKey==Canvas.KEY_NUM2) {
							// toggle the control setting
							owner.onlyDirectionControl = !owner.onlyDirectionControl;
							// if onscreen jump back so player knows their setting was changed
							owner.stateTicks = owner.stateTicks>239?430:1;
						} else if (owner.gameCanvas.lastKey==Canvas.KEY_NUM3) {
							// jump sync screen
							owner.stateTicks = 1000;
						}
						// sync screen
						if (owner.stateTicks==1000) {
							// tiny offscreen banner
							owner.gameCanvas.createOffscreen(4,4,0);
							// reload the first sheet
							owner.gameCanvas.loadSheet(0);
							// clear playfield
							owner.gameCanvas.clearPlayfield();
							owner.gameCanvas.bannerShown = false;
							owner.gameCanvas.drawTextAt(20,34,0,"synchronizing");
							owner.gameCanvas.drawTextAt(20,80,1,"connecting to");
							owner.gameCanvas.drawTextAt(17,86,1,"hiscore server");
							owner.gameCanvas.drawTextAt(20,92,1,"please wait...");
						} else if (owner.stateTicks==1002) {
							// start synchronization
							owner.hiScores.sync();
							// Returning to 0 reruns the title's first-frame setup after syncing.
							owner.stateTicks = 0;
						}
						owner.gameCanvas.resetInput();
					break;
					// pause menu
					case 11:
						// if this is the first frame
						if (owner.stateTicks==0) {
							owner.stateTicks = 1;
							owner.clearScreen();
							owner.gameCanvas.removeCommand(owner.pauseCommand);
							owner.gameCanvas.addCommand(owner.resumeCommand);
						}
					break;
					// splash screen
					case 12:
						// if this is the first frame
						if (owner.stateTicks++==0) {
							owner.player.setPosition(53,-6);
							owner.gameCanvas.backGraphics.drawImage(owner.gameCanvas.sheetImage,11,24,Graphics.TOP|Graphics.LEFT
							);
						}
						// The splash lasts 40 ticks, two seconds at 20 ticks per second.
						if (owner.stateTicks==40) {
							owner.nextState = 10;
						}
					break;
				}
				// request a repaint
				if (owner.currentState!=11) owner.gameCanvas.repaint();
				// force garbage collection
				System.gc();
				// sleep until next game tick
				e = (int)(System.currentTimeMillis()-ticks);
				try {
					if (e<50) {
						Thread.sleep(50-e);
					}
				} catch (Exception ex) {}
				// switch to next state if applicable, locked against pauseApp and Resume on the UI thread
				synchronized (owner) {
					if (owner.nextState!=owner.currentState) {
						owner.currentState = owner.nextState;
						owner.stateTicks = 0;
					}
				}
			}
			// shut down game
			owner.quit();
		}
	}
	/**
	* load graphics, music and data resources
	*/
	public boolean loadResource(int id) {
		int[] resSizes = {137,70,19,24,141,25};
		try {
			// try to load the resources
			DataInputStream res = new DataInputStream(Class.forName("IceBlox").getResourceAsStream("/s"+id));
			// id is 1-based and must be 1 to 6 to index resSizes. Any exception, including an id
			// out of range or a missing stream, makes this return false.
			resourceData = new byte[resSizes[id-1]];
			res.read(resourceData,0,resourceData.length);
			res.close();
			return true;
		}
		catch (Exception ex) {return false;}
	}
	/**
	* clear playfield
	*/
	public void clearScreen() {
		gameCanvas.backGraphics.setClip(0,0,112,128);
		gameCanvas.backGraphics.setColor(0);
	}
	/**
	* pause game - called when user receives phone call
	* or presses the middle softkey
	*/
	public synchronized void pauseApp() {
		// reset user input
		gameCanvas.resetInput();
		// The state and tick count are saved before nextState is set to 11, so resume can return
		// to the exact frame. Only the switch at the end of the loop applies the pause.
		// A pause on the pause screen (a call after the Pause command) keeps what the first one saved.
		if (currentState==11) return;
		savedState = currentState;
		savedTicks = stateTicks;
		nextState = 11;
	}
	public void destroyApp(boolean unconditional) {
	}
	/**
	* real exit
	*/
	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}
	/**
	* handle commands
	*/
	public void commandAction(Command c, Displayable s) {
		// if the command was a menu exit
		if (c==menuExitCommand) {
			nextState = 0;
		}
		if (c==startCommand) {
			nextState = 8;
		}
		// if the command was an in game exit
		if (c==exitCommand) {
			// show title
			nextState = 10;
		}
		// if the pause command was used
		if (c==pauseCommand) {
			pauseApp();
		}
		// if the resume command was used
		if (c==resumeCommand) {
			// clear playfield
			clearScreen();
			gameCanvas.firstPaint = true;
			// restore commands
			gameCanvas.removeCommand(resumeCommand);
			gameCanvas.addCommand(pauseCommand);
			// clear user input
			gameCanvas.resetInput();
			// Resume sets currentState and nextState directly and to the same value, under the lock of
			// the loop's switch, so the switch does not reset stateTicks. The saved tick count is
			// restored, so the first-frame setup of the resumed state does not run again.
			synchronized (this) {
				stateTicks = savedTicks;
				currentState = savedState;
				nextState = savedState;
			}
		}
	}
}
