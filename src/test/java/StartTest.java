/*
 * Checks the splash-then-title start and the game's data resource loading.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenTitleWithItsCommands() {
        IceBlox g = Host.start();
        Host.waitFor("splash", () -> g.currentState == 12 && g.stateTicks > 1);
        assertNull(Host.find(g, "Resume"));
        // The splash offers no Resume, the title offers Start and Exit.
        Host.waitFor("title", () -> g.currentState == 10 && g.stateTicks > 0);
        assertNotNull(Host.find(g, "Start"));
        assertNotNull(Host.find(g, "Exit"));
    }

    @Test
    public void loadResourceReadsTheSixDataResources() {
        IceBlox g = Host.start();
        // The byte length each of the six resources loads to; id 7 lies past them and must fail.
        int[] sizes = {137, 70, 19, 24, 141, 25};
        for (int id = 1; id <= 6; ++id) {
            assertTrue(g.loadResource(id));
            assertEquals(sizes[id - 1], g.resourceData.length);
        }
        assertFalse(g.loadResource(7));
    }
}
