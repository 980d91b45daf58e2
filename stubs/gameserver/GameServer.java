// Stand-in for the game's own server (leaderboard, asset-bundle versions, analytics upload), which cannot be had here.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs on the JDK's HTTP server; the game's URL settings (AppInitializeConfig) point at it. Paths:
 * <ul>
 * <li>/Leaderboards/ (any script there): takes the scores submitted ("submitScore=level|score;...",
 * per UUID and level, best kept) and answers "uuid|name|level|score|...-rank|rank|...": with
 * levelEntriesCount (ViewLeaderBoard.fetchScores) the top responseEntriesCount of each level, then
 * the player's rank on levels 1..levelEntriesCount (0 = no score); with currentLevelEntries
 * (ScreenLeaderboardSubSet.postScores) the top responseEntriesCount of that level, then the
 * player's rank there.</li>
 * <li>/RemoteAssets/getAssetBundle6.php: "bundleName=a.zip|b.zip" gives the versions "3,1" in that
 * order ("" for an unknown bundle) from {@link #bundleVersions} (Game.preloadAssetBundles).</li>
 * <li>/analytics/upload.php: the analytics upload (ExecutorUploadModule, AnalyticsUploadWorker);
 * answers "ok", or "error" without data; {@link #analyticsUploads()} lists what came.</li>
 * </ul>
 * Start: {@code java stubs/gameserver/GameServer.java [port] [bundle-versions.properties]} (the
 * properties file holds "a.zip=3" lines); tests call {@link #start(int)}.
 */
public class GameServer {

    /** Bundle file name -> version. */
    public static final Map<String, String> bundleVersions = new ConcurrentHashMap<>();
    /** level -> (uuid -> {name, score}), in submission order. */
    static final Map<Integer, Map<String, String[]>> scores = new TreeMap<>();
    static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();

    /** Starts the server on the port (0 = any free port), on all the machine's addresses. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        return server;
    }

    /** The form fields of each analytics upload received, oldest first ("data" holds the report). */
    public static List<Map<String, String>> analyticsUploads() {
        return new ArrayList<>(uploads);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            Properties versions = new Properties();
            try (FileReader reader = new FileReader(args[1])) {
                versions.load(reader);
            }
            for (String name : versions.stringPropertyNames()) {
                bundleVersions.put(name, versions.getProperty(name));
            }
        }
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GameServer on port " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> form = new LinkedHashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), form);
        readForm(body.toString("UTF-8"), form);
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.contains("/Leaderboards/")) {
            answer = leaderboard(form);
        } else if (path.endsWith("/getAssetBundle6.php")) {
            answer = bundleVersions(form.get("bundleName"));
        } else if (path.endsWith("/analytics/upload.php")) {
            answer = form.containsKey("data") ? "ok" : "error: no data";
            if (form.containsKey("data")) uploads.add(form);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "&a=1&b=2" into the map, URL-decoded; the first value of a repeated name stays. */
    static void readForm(String text, Map<String, String> form) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static synchronized String leaderboard(Map<String, String> form) {
        String uuid = form.getOrDefault("UUID", "");
        String name = form.getOrDefault("fname", "");
        for (String entry : form.getOrDefault("submitScore", "").split(";")) {
            String[] levelScore = entry.split("\\|");
            if (levelScore.length != 2 || uuid.isEmpty()) continue;
            int level = Integer.parseInt(levelScore[0].trim());
            int score = Integer.parseInt(levelScore[1].trim());
            String[] old = scores.computeIfAbsent(level, l -> new LinkedHashMap<>()).get(uuid);
            int best = old == null ? score : Math.max(score, Integer.parseInt(old[1]));
            scores.get(level).put(uuid, new String[] {name, String.valueOf(best)});
        }
        int count = Integer.parseInt(form.getOrDefault("responseEntriesCount", "3"));
        StringBuilder top = new StringBuilder();
        StringBuilder ranks = new StringBuilder();
        if (form.containsKey("currentLevelEntries")) {
            int level = Integer.parseInt(form.get("currentLevelEntries"));
            appendTop(top, level, count);
            ranks.append(rank(level, uuid));
        } else {
            int levels = Integer.parseInt(form.getOrDefault("levelEntriesCount", "0"));
            for (Integer level : scores.keySet()) appendTop(top, level, count);
            for (int level = 1; level <= levels; level++) ranks.append(level > 1 ? "|" : "").append(rank(level, uuid));
        }
        return top + "-" + ranks;
    }

    /** The level's entries, best score first (earlier submission first on a tie). */
    static List<Map.Entry<String, String[]>> ranking(int level) {
        List<Map.Entry<String, String[]>> list = new ArrayList<>(scores.getOrDefault(level, new LinkedHashMap<>()).entrySet());
        list.sort((a, b) -> Integer.parseInt(b.getValue()[1]) - Integer.parseInt(a.getValue()[1]));
        return list;
    }

    static void appendTop(StringBuilder top, int level, int count) {
        List<Map.Entry<String, String[]>> list = ranking(level);
        for (int i = 0; i < Math.min(count, list.size()); i++) {
            Map.Entry<String, String[]> e = list.get(i);
            top.append(top.length() > 0 ? "|" : "").append(e.getKey()).append('|').append(e.getValue()[0])
                    .append('|').append(level).append('|').append(e.getValue()[1]);
        }
    }

    static int rank(int level, String uuid) {
        List<Map.Entry<String, String[]>> list = ranking(level);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(uuid)) return i + 1;
        }
        return 0;
    }

    static String bundleVersions(String bundleNames) {
        if (bundleNames == null || bundleNames.isEmpty()) return "Bundle Name not defined";
        StringBuilder versions = new StringBuilder();
        String[] names = bundleNames.split("\\|");
        for (int i = 0; i < names.length; i++) {
            versions.append(i > 0 ? "," : "").append(bundleVersions.getOrDefault(names[i], ""));
        }
        return versions.toString();
    }
}
