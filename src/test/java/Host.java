import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's Headless host and drives it as the host does. */
class Host {

    private static IceBlox last;

    static IceBlox start(String... args) {
        // one game at a time: the one the last test started ends first
        if (last != null) last.nextState = 0;
        waitFor("the last game to end", () -> gameLoops() == 0);
        // a phone runs each MIDlet in a fresh VM, where the actor ids start at 0
        Actor.nextId = 0;
        String[] all = new String[args.length + 5];
        String[] host = {"--rms", "memory", "--appclassloader", "system"};
        System.arraycopy(host, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        all[all.length - 1] = "IceBlox";
        Headless.main(all);
        return last = (IceBlox) MIDletBridge.getCurrentMIDlet();
    }

    static IceBlox title(String... args) {
        IceBlox g = start(args);
        waitFor("title", () -> g.currentState == 10 && g.stateTicks > 1);
        return g;
    }

    /** a game in play, paused on its first tick so that a test can set the board */
    static IceBlox play() {
        IceBlox g = title();
        key(g, '1');
        waitFor("play", () -> g.currentState == 1);
        command(g, "Pause");
        waitFor("the pause screen", () -> find(g, "Resume") != null);
        BoardCanvas c = g.gameCanvas;
        for (int x = 0; x < 13; ++x) for (int y = 0; y < 15; ++y) c.grid[x][y] = 0;
        for (int i = 0; i < 16; ++i) c.spawnPoints[i][0] = -1;
        for (int i = 1; i < 5; ++i) g.actors[i].reset();
        // four enemies counted but off the board: none hatches, none is met
        c.enemiesAlive = 4;
        g.player.setPosition(16, 40);
        g.player.direction = Actor.RIGHT;
        return g;
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(5); } catch (InterruptedException e) { }
        }
    }

    /** sets the state's tick count between two ticks of the game loop */
    static void jump(IceBlox g, int ticks) {
        int now = g.stateTicks;
        waitFor("a tick", () -> g.stateTicks != now);
        g.stateTicks = ticks;
    }

    static DisplayAccess display(IceBlox g) {
        return MIDletBridge.getMIDletAccess(g).getDisplayAccess();
    }

    /** a key press: a digit, or a game action such as Canvas.UP */
    static void key(IceBlox g, int key) {
        display(g).keyPressed(key >= '0' ? key : g.gameCanvas.getKeyCode(key));
    }

    static Command find(IceBlox g, String label) {
        try {
            Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            for (Object c : (Vector) m.invoke(g.gameCanvas)) {
                if (((Command) c).getLabel().equals(label)) return (Command) c;
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void command(IceBlox g, String label) {
        Command c = find(g, label);
        if (c == null) fail("no " + label + " command");
        display(g).commandAction(c, g.gameCanvas);
    }

    static int gameLoops() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof IceBlox.GameLoop && t.isAlive()) ++n;
        }
        return n;
    }
}
