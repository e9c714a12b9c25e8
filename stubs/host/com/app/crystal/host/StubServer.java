// Replacement for the game's rank server and stand-in for the promotion feed, on loopback (no run
// reaches the real hosts). /game/ keeps the submitted scores and answers from them as RankFetcher
// reads them: one "place,score,name,id" line a row. /gamepopularize/ serves the files of stubs/feed.
package com.app.crystal.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    /** A player's best score in one game. */
    private static final class Entry {
        final long id;
        String name;
        int score;

        Entry(long id) {
            this.id = id;
        }
    }

    private final Map<Integer, Map<Long, Entry>> games = new HashMap<>();
    private final HttpServer server;

    /** Starts on a free loopback port and points the app's settings at it. */
    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game/", this::rank);
        server.createContext("/gamepopularize/", this::feed);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("crystal.rankserver", base + "/game/");
        System.setProperty("crystal.promo", base + "/gamepopularize/");
    }

    public void stop() {
        server.stop(0);
    }

    private void rank(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String page = ex.getRequestURI().getPath().substring("/game/".length());
        int game;
        long id;
        try {
            game = Integer.parseInt(q.get("gameid"));
            id = Long.parseLong(q.get("gamemac"));
        } catch (RuntimeException e) {
            reply(ex, 400, new byte[0]);
            return;
        }
        StringBuilder body = new StringBuilder();
        synchronized (games) {
            Map<Long, Entry> players = games.computeIfAbsent(game, g -> new HashMap<>());
            if (page.equals("get1.php")) {
                Entry e = players.computeIfAbsent(id, Entry::new);
                e.name = q.get("gamename");
                e.score = Math.max(e.score, Integer.parseInt(q.get("gamescore")));
            } else if (page.equals("gettop10.php") || page.equals("get10.php")) {
                List<Entry> ranking = new ArrayList<>(players.values());
                ranking.sort((a, b) -> b.score - a.score);
                int from = 0;
                Entry me = players.get(id);
                if (page.equals("get10.php") && me != null) {
                    from = Math.max(0, Math.min(ranking.indexOf(me) - 4, ranking.size() - 10));
                }
                for (int i = from; i < Math.min(from + 10, ranking.size()); i++) {
                    Entry e = ranking.get(i);
                    body.append(i + 1).append(',').append(e.score).append(',').append(e.name)
                            .append(',').append(e.id).append('\n');
                }
            } else {
                reply(ex, 404, new byte[0]);
                return;
            }
        }
        reply(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void feed(HttpExchange ex) throws IOException {
        Path file = Paths.get("stubs/feed").resolve(ex.getRequestURI().getPath().substring("/gamepopularize/".length())).normalize();
        if (file.startsWith("stubs/feed") && Files.isRegularFile(file)) {
            reply(ex, 200, Files.readAllBytes(file));
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
