// A stand-in for the game's hiscore server, which can't be had here. It keeps a table per game
// in memory, merges into it the "score name" lines that a client POSTs to /GAME (an entry that is
// already there is not added twice), and answers with its best entries, best first, as many as
// the client sent. Start it with: java stubs/HiScoreServer.java [port]   (port 8642 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiScoreServer {

    private static final Map<String, List<String>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", HiScoreServer::handle);
        server.start();
        System.out.println("hiscore server on http://localhost:" + port + "/");
    }

    private static int score(String entry) {
        return Integer.parseInt(entry.substring(0, entry.indexOf(' ')));
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        List<String> table = tables.computeIfAbsent(exchange.getRequestURI().getPath().substring(1), game -> new ArrayList<>());
        List<String> sent = new ArrayList<>();
        int status = 200;
        StringBuilder answer = new StringBuilder();
        try {
            for (String line : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.isEmpty()) continue;
                score(line);
                sent.add(line);
            }
            for (String line : sent) if (!table.contains(line)) table.add(line);
            table.sort(Comparator.comparingInt(HiScoreServer::score).reversed());
            for (int i = 0; i < sent.size() && i < table.size(); ++i) answer.append(table.get(i)).append('\n');
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
