/*
 * Starts from the title screen and checks its keys and commands: 1 and Start begin the first
 * level, 2 toggles the control type, 4 and Exit end the MIDlet, and its banners show again after a
 * game is left.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest {

    /**
     * Shared by both start paths, so key and command must set up the same first level.
     */
    private static void assertFirstLevel(IceBlox g) {
        Host.waitFor("play", () -> g.currentState == 1);
        assertEquals(0, g.levelCount);
        assertEquals(7, g.gameCanvas.enemyCount);
        assertTrue(g.player.visible);
        assertNotNull(Host.find(g, "Pause"));
    }

    @Test
    public void key1StartsAGame() {
        IceBlox g = Host.title();
        Host.key(g, '1');
        assertFirstLevel(g);
    }

    @Test
    public void startCommandStartsAGame() {
        IceBlox g = Host.title();
        Host.command(g, "Start");
        assertFirstLevel(g);
    }

    @Test
    public void key2TogglesTheControlTypeAndRedrawsTheOptions() {
        IceBlox g = Host.title();
        // Jumping the tick count skips ahead to the options part of the title cycle; a new
        // bannerImage object shows the options were redrawn after the toggle.
        Host.jump(g, 460);
        Host.waitFor("options", () -> g.stateTicks > 470);
        Object options = g.gameCanvas.bannerImage;
        Host.key(g, '2');
        Host.waitFor("toggle", () -> g.onlyDirectionControl);
        Host.waitFor("options again", () -> g.gameCanvas.bannerImage != options && g.stateTicks > 452);
        Host.key(g, '2');
        Host.waitFor("toggle back", () -> !g.onlyDirectionControl);
    }

    @Test
    public void theTitleShowsItsBannersAfterAGameLeftWithItsLevelBannerScrolling() {
        IceBlox g = Host.title();
        Host.key(g, '1');
        Host.waitFor("the level banner", () -> g.currentState == 4 && g.gameCanvas.bannerScrolling);
        Host.command(g, "Exit");
        Host.waitFor("the logo", () -> g.currentState == 10 && g.stateTicks > 10);
        assertTrue(g.gameCanvas.bannerShown);
        assertEquals(45, g.gameCanvas.bannerX);
        Host.jump(g, 215);
        Host.waitFor("best players", () -> g.stateTicks > 225);
        assertTrue(g.gameCanvas.bannerShown);
        Host.jump(g, 445);
        Host.waitFor("options", () -> g.stateTicks > 460);
        assertTrue(g.gameCanvas.bannerShown);
    }

    @Test
    public void key4EndsTheMidlet() {
        IceBlox g = Host.title();
        Host.key(g, '4');
        // Ended means state 0 and no game loop thread still alive.
        Host.waitFor("end", () -> g.currentState == 0 && Host.gameLoops() == 0);
    }

    @Test
    public void exitCommandEndsTheMidlet() {
        IceBlox g = Host.title();
        Host.command(g, "Exit");
        Host.waitFor("end", () -> g.currentState == 0 && Host.gameLoops() == 0);
    }
}
