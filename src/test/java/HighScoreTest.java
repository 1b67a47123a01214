/*
 * Ends a game with a best score, edits the name with the direction keys, confirms with fire and
 * reads the entry back from the record store through a fresh HiScores.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HighScoreTest {

    /**
     * Waits on each key's effect so the next key never reaches the game before it.
     */
    static void press(IceBlox g, int key, String what, java.util.function.BooleanSupplier done) {
        Host.key(g, key);
        Host.waitFor(what, done);
    }

    @Test
    public void aBestScoreIsEnteredWithSixLettersAndKept() {
        IceBlox g = Host.play();
        g.livesLeft = 0;
        g.scoreValue = 1234;
        PlayTest.enemy(g, 1, 16, 40);
        Host.command(g, "Resume");
        Host.waitFor("high-score entry", () -> g.currentState == 9 && g.stateTicks > 1);
        assertTrue("new high score! flashes", g.gameCanvas.flashActive);
        press(g, Canvas.UP, "next letter", () -> g.nameLetters[0] == 11);
        press(g, Canvas.RIGHT, "next slot", () -> g.menuIndex == 1);
        press(g, Canvas.DOWN, "previous letter", () -> g.nameLetters[1] == 9);
        press(g, Canvas.FIRE, "title", () -> g.currentState == 10);
        // The host keeps record stores in memory, so a new table in this VM reads what the game
        // saved.
        HiScores kept = new HiScores(10, "IceBlox", "nobody");
        assertEquals(1234, kept.getScore(0));
        assertEquals("b9aaaa", kept.getName(0));
        assertEquals("nobody", kept.getName(1));
        assertEquals(0, kept.getScore(9));
    }
}
