/*
 * Runs the hiscore server stub on a free port, points the game's descriptor at it, records a local
 * 500 and presses 3 to sync, then checks the merged table in the game and in the record store, and
 * the table kept when no server runs.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class SyncTest {

    private final int port = freePort();
    private Process server;

    private static int freePort() {
        // Port 0 lets the system pick a free port, which is released on close for the server
        // process to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** the game, started with its descriptor pointed at the stand-in's port */
    private IceBlox game() throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/IceBlox.jad")), StandardCharsets.UTF_8);
        File file = File.createTempFile("IceBlox", ".jad");
        file.deleteOnExit();
        // The descriptor's server address uses port 8642, the stub's default, so swapping it sends
        // the game's POST here.
        Files.write(file.toPath(), jad.replace(":8642/", ":" + port + "/").getBytes(StandardCharsets.UTF_8));
        IceBlox g = Host.title("--propertiesjad", file.getPath());
        g.hiScores.record(500, "aaaaaa");
        return g;
    }

    /** a client's table sent to the stand-in, and its answer */
    private String post(String table) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/IceBlox").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(table.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void sync(IceBlox g) {
        Host.key(g, '3');
        // The wait first sees the sync screen, with ticks of 1000 or more, and then the title
        // again with fewer.
        Host.waitFor("the sync screen", () -> g.stateTicks >= 1000);
        Host.waitFor("the title again", () -> g.currentState == 10 && g.stateTicks > 1 && g.stateTicks < 1000);
    }

    @After
    public void stopServer() {
        if (server != null) server.destroy();
    }

    @Test
    public void key3MergesTheTableWithTheServers() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/HiScoreServer.java", "" + port).inheritIO().start();
        // Polls until the server accepts a connection, since the process starts asynchronously.
        Host.waitFor("the stand-in", () -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        post("900 bbbbbb\n300 cccccc\n");
        IceBlox g = game();
        sync(g);
        HiScores kept = new HiScores(10, "IceBlox", "nobody");
        for (HiScores t : new HiScores[] {g.hiScores, kept}) {
            // The server keeps one copy of the game's repeated empty entries, so the answer, best
            // first, is 900, 500, 300 and 0; names after it are the game's empty name.
            assertEquals("bbbbbb aaaaaa cccccc nobody", t.getName(0) + " " + t.getName(1) + " " + t.getName(2) + " " + t.getName(3));
            assertEquals(900 + 500 + 300, t.getScore(0) + t.getScore(1) + t.getScore(2) + t.getScore(3));
        }
        // Two lines sent bring back the server's top two, showing it kept the game's 500.
        assertEquals("900 bbbbbb\n500 aaaaaa\n", post("0 nobody\n0 nobody\n"));
    }

    @Test
    public void withNoServerTheTableStaysAndTheTitleComesBack() throws Exception {
        IceBlox g = game();
        sync(g);
        assertEquals(500, g.hiScores.getScore(0));
        assertEquals("aaaaaa", g.hiScores.getName(0));
        assertEquals("nobody", g.hiScores.getName(1));
    }
}
