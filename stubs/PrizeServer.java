/*
 * Stand-in for the prize-draw server, so that the game's prize draw can be tried on this
 * machine; it is not the real draw's server. It listens where app.enc's posturl points,
 * http://localhost:8642/prizedraw, takes the entry that PrizeSendScreen posts (board, time in
 * milliseconds, name, phone, edition, origno), adds it with a running entry number to a file,
 * and answers in text made from the entry.
 *
 * Start: java stubs/PrizeServer.java [entries file, default prize-entries.txt]
 */

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class PrizeServer {
    public static void main(String[] args) throws IOException {
        Path entries = Paths.get(args.length > 0 ? args[0] : "prize-entries.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8642), 0);
        server.createContext("/prizedraw", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "Post an entry to the prize draw.\n");
                return;
            }
            Map<String, String> entry = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    entry.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), UTF_8));
                }
            }
            long seconds;
            try {
                seconds = Long.parseLong(entry.getOrDefault("time", "")) / 1000;
            } catch (NumberFormatException e) {
                respond(exchange, 400, "The entry has no time.\n");
                return;
            }
            String time = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            String name = entry.getOrDefault("name", "");
            String board = entry.getOrDefault("board", "");
            long number;
            synchronized (PrizeServer.class) {
                number = Files.exists(entries) ? Files.readAllLines(entries, UTF_8).size() + 1 : 1;
                String line = String.join("\t", String.valueOf(number), board, time, name,
                        entry.getOrDefault("phone", ""), entry.getOrDefault("edition", ""),
                        entry.getOrDefault("origno", "")) + "\n";
                Files.write(entries, line.getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            respond(exchange, 200, "Thank you, " + name + ". Your solution of board " + board + " in " + time
                    + " is entry number " + number + " in the prize draw.");
        });
        server.start();
        System.out.println("Prize-draw stand-in on http://localhost:8642/prizedraw, entries in " + entries.toAbsolutePath());
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
