import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest {

    /** an enemy standing still at pixel (x, y) */
    static void enemy(IceBlox g, int x, int y) {
        Actor e = g.actors[1];
        e.setPosition(x, y);
        e.sliding = true;
        e.waitTicks = 6;
    }

    @Test
    public void pushedBlockSlidesAndCrushesAnEnemyForPoints() {
        IceBlox g = Host.play();
        g.gameCanvas.grid[3][5] = IceBlox.TILE_WALL;
        enemy(g, 64, 40);
        int score = g.scoreValue;
        Host.command(g, "Resume");
        Host.key(g, Canvas.FIRE);
        Host.waitFor("the block to stop at the edge", () -> g.gameCanvas.grid[12][5] == IceBlox.TILE_WALL);
        assertEquals(0, g.gameCanvas.grid[3][5]);
        assertEquals(score + 100, g.scoreValue);
        assertFalse(g.actors[1].sliding);
    }

    @Test
    public void fireChipsABlockThatCannotMove() {
        IceBlox g = Host.play();
        g.gameCanvas.grid[3][5] = g.gameCanvas.grid[4][5] = IceBlox.TILE_WALL;
        Host.command(g, "Resume");
        Host.key(g, Canvas.FIRE);
        Host.waitFor("the block to chip", () -> g.gameCanvas.grid[3][5] >= 10);
        assertEquals(IceBlox.TILE_WALL, g.gameCanvas.grid[4][5]);
    }

    @Test
    public void directionOnlyControlPushesTowardABlock() {
        IceBlox g = Host.play();
        g.onlyDirectionControl = true;
        g.gameCanvas.grid[3][5] = IceBlox.TILE_WALL;
        Host.command(g, "Resume");
        Host.key(g, Canvas.RIGHT);
        Host.waitFor("the block to slide", () -> g.gameCanvas.grid[3][5] == 0 && g.actors[5].sliding);
    }

    @Test
    public void anEnemyTouchingThePlayerCostsALife() {
        IceBlox g = Host.play();
        enemy(g, 16, 40);
        Host.command(g, "Resume");
        Host.waitFor("a life lost", () -> g.currentState == 6);
        Host.waitFor("the next round", () -> g.currentState == 1);
        assertEquals(1, g.livesLeft);
    }

    @Test
    public void gameOverWithoutAHighScoreGoesToTheTitle() {
        IceBlox g = Host.play();
        g.livesLeft = 0;
        enemy(g, 16, 40);
        Host.command(g, "Resume");
        Host.waitFor("game over", () -> g.currentState == 7);
        Host.waitFor("title", () -> g.currentState == 10);
    }

    @Test
    public void clearingTheLevelGivesTheTimeBonusAndTheNextLevel() {
        IceBlox g = Host.play();
        g.gameCanvas.spawnFinished = true;
        g.gameCanvas.enemiesAlive = 0;
        g.elapsedTicks = 10 * 20;
        int score = g.scoreValue;
        Host.command(g, "Resume");
        Host.waitFor("level clear", () -> g.currentState == 3);
        Host.waitFor("next level", () -> g.currentState == 4);
        assertEquals(score + 5000, g.scoreValue);
        assertEquals(1, g.levelCount);
        assertEquals(8, g.gameCanvas.enemyCount);
    }

    @Test
    public void theHostsPauseAndResumeKeepTheGameOnItsPauseScreen() throws Exception {
        IceBlox g = Host.title();
        Host.key(g, '1');
        Host.waitFor("play", () -> g.currentState == 1 && g.stateTicks > 5);
        MIDletAccess host = MIDletBridge.getMIDletAccess(g);
        host.pauseApp();
        Host.waitFor("pause", () -> g.currentState == 11);
        host.startApp();
        Thread.sleep(500);
        assertEquals(11, g.currentState);
        assertEquals(1, Host.gameLoops());
        Host.command(g, "Resume");
        Host.waitFor("play", () -> g.currentState == 1);
        assertTrue(g.stateTicks >= g.savedTicks && g.stateTicks < g.savedTicks + 5);
    }

    @Test
    public void pauseAndResumeKeepTheStateAndTickAndExitLeavesForTheTitle() {
        IceBlox g = Host.play();
        int saved = g.savedTicks;
        assertNull(Host.find(g, "Pause"));
        Host.command(g, "Resume");
        Host.waitFor("play", () -> g.currentState == 1);
        assertTrue(g.stateTicks >= saved && g.stateTicks < saved + 5);
        assertNull(Host.find(g, "Resume"));
        Host.command(g, "Exit");
        Host.waitFor("title", () -> g.currentState == 10);
    }
}
