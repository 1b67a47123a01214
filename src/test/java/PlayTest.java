/*
 * Drives play from the paused board Host.play sets up, with the player at pixel (16, 40) facing
 * right and no enemy on the board; each test places blocks or actors, resumes, and waits on game
 * fields for the outcome.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class PlayTest {

    /** enemy i, out of its egg and standing still at pixel (x, y) */
    static Actor enemy(IceBlox g, int i, int x, int y) {
        // A waitTicks of 6 is what the egg test waits for as hatched, so the enemy starts out of
        // its egg.
        Actor e = g.actors[i];
        e.setPosition(x, y);
        e.visible = true;
        e.waitTicks = 6;
        return e;
    }

    @Test
    public void pushedBlockSlidesAndCrushesAnEnemyForPoints() {
        // Actor 5 is shown while a block slides, so its vanishing with the block in the last
        // column marks the slide's end; the enemy in the path is crushed for 100 points.
        IceBlox g = Host.play();
        g.gameCanvas.grid[3][5] = IceBlox.TILE_WALL;
        enemy(g, 1, 64, 40);
        int score = g.scoreValue;
        Host.command(g, "Resume");
        Host.key(g, Canvas.FIRE);
        Host.waitFor("the block to stop at the edge", () -> g.gameCanvas.grid[12][5] == IceBlox.TILE_WALL && !g.actors[5].visible);
        assertEquals(0, g.gameCanvas.grid[3][5]);
        assertEquals(score + 100, g.scoreValue);
        assertFalse(g.actors[1].visible);
    }

    @Test
    public void fireChipsABlockThatCannotMove() {
        // The second block leaves the first no room, so fire chips it, raising its tile to 10 or
        // more.
        IceBlox g = Host.play();
        g.gameCanvas.grid[3][5] = g.gameCanvas.grid[4][5] = IceBlox.TILE_WALL;
        Host.command(g, "Resume");
        Host.key(g, Canvas.FIRE);
        Host.waitFor("the block to chip", () -> g.gameCanvas.grid[3][5] >= 10);
        assertEquals(IceBlox.TILE_WALL, g.gameCanvas.grid[4][5]);
    }

    @Test
    public void directionOnlyControlPushesTowardABlock() {
        // Walking toward a block pushes it when only direction control is on.
        IceBlox g = Host.play();
        g.onlyDirectionControl = true;
        g.gameCanvas.grid[3][5] = IceBlox.TILE_WALL;
        Host.command(g, "Resume");
        Host.key(g, Canvas.RIGHT);
        Host.waitFor("the block to slide", () -> g.gameCanvas.grid[3][5] == 0 && g.actors[5].visible);
    }

    @Test
    public void anEnemyTouchingThePlayerCostsALife() {
        // An enemy on the player's spot touches it at once.
        IceBlox g = Host.play();
        enemy(g, 1, 16, 40);
        Host.command(g, "Resume");
        Host.waitFor("a life lost", () -> g.currentState == 6);
        Host.waitFor("the next round", () -> g.currentState == 1);
        assertEquals(1, g.livesLeft);
    }

    @Test
    public void gameOverWithoutAHighScoreGoesToTheTitle() {
        // The score stays as play starts it, so after game over the title follows without name
        // entry.
        IceBlox g = Host.play();
        g.livesLeft = 0;
        enemy(g, 1, 16, 40);
        Host.command(g, "Resume");
        Host.waitFor("game over", () -> g.currentState == 7);
        Host.waitFor("title", () -> g.currentState == 10);
    }

    @Test
    public void frozenEnemiesWakeWhenTheCountdownEndsThoughOneWasEaten() {
        // The countdown is shared and static; eating one enemy before it ends must not keep the
        // other in pushState 4.
        IceBlox g = Host.play();
        Actor eaten = enemy(g, 1, 16, 40), other = enemy(g, 2, 80, 80);
        eaten.pushState = other.pushState = 4;
        Actor.stateCounter = 100;
        Host.command(g, "Resume");
        Host.waitFor("the enemy to be eaten", () -> !eaten.visible);
        assertTrue(Actor.stateCounter > 0);
        Host.waitFor("the other to wake", () -> other.pushState != 4 && other.moving);
    }

    @Test
    public void anEnemyInItsEggKeepsHatchingWhenTheCountdownEnds() {
        // A waitTicks of 1 keeps the enemy in its egg; when the countdown ends it must not move,
        // yet still hatch.
        IceBlox g = Host.play();
        Actor egg = enemy(g, 1, 40, 72);
        egg.waitTicks = 1;
        Actor.stateCounter = 3;
        Host.command(g, "Resume");
        Host.waitFor("the countdown's end", () -> Actor.stateCounter == 0);
        assertFalse(egg.moving);
        Host.waitFor("the enemy to hatch", () -> egg.waitTicks == 6);
        assertEquals(0, g.gameCanvas.grid[5][9]);
    }

    @Test
    public void clearingTheLevelGivesTheTimeBonusAndTheNextLevel() {
        // No enemies left and spawning finished count as a cleared level.
        IceBlox g = Host.play();
        g.gameCanvas.spawnFinished = true;
        g.gameCanvas.enemiesAlive = 0;
        // cleared in 0:19, the last second of the best bracket
        g.elapsedTicks = 19 * 20;
        int score = g.scoreValue;
        Host.command(g, "Resume");
        Host.waitFor("the time table", () -> g.currentState == 3 && g.stateTicks > 65);
        // the table, at board x 8 on a screen wider than the board, is drawn up to its yellow right border
        assertTrue(g.gameCanvas.offsetX > 8);
        MutableImage screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] column = new int[screen.getHeight()];
        // Reads one pixel column, the screen's full height, where the border should be; alpha is
        // masked off before the compare.
        screen.getRGB(column, 0, 1, g.gameCanvas.offsetX + 8 + 95, 0, 1, column.length);
        boolean yellow = false;
        for (int rgb : column) yellow |= (rgb & 0xFFFFFF) == 0xFFFF00;
        assertTrue("the table's right border", yellow);
        Host.waitFor("next level", () -> g.currentState == 4 && g.stateTicks > 1);
        // One more enemy than the first level's 7.
        assertEquals(score + 5000, g.scoreValue);
        assertEquals(1, g.levelCount);
        assertEquals(8, g.gameCanvas.enemyCount);
    }

    @Test
    public void theHostsPauseAndResumeKeepTheGameOnItsPauseScreen() throws Exception {
        // A host pause moves play to the pause screen, state 11; the host's restart must keep it
        // there with one game loop, and Resume returns within five ticks of the saved tick.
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
    public void aHostPauseOnThePauseScreenKeepsTheGameToResume() throws Exception {
        // A host pause and restart on the pause screen must keep the saved tick, and Resume brings
        // back the Pause command.
        IceBlox g = Host.play();
        int saved = g.savedTicks;
        MIDletAccess host = MIDletBridge.getMIDletAccess(g);
        host.pauseApp();
        host.startApp();
        Host.command(g, "Resume");
        Host.waitFor("play", () -> g.currentState == 1);
        assertTrue(g.stateTicks >= saved && g.stateTicks < saved + 5);
        assertNotNull(Host.find(g, "Pause"));
    }

    @Test
    public void pauseAndResumeKeepTheStateAndTickAndExitLeavesForTheTitle() {
        // The pause screen offers Resume but not Pause, play the reverse.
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
