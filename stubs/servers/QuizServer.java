/*
 * Stand-in for the quiz highscore server, which cannot be had here.
 *   POST /key    date=<device id>&location=<hex SHA-1 of the key phrase and the device id>
 *                -> {"error":false,"url":"http://<host>","key":<a key for one save>}, else {"error":true}
 *   POST /save   device, quiz, points, name, sender=<a key it issued>
 *                -> cb({"error":false}) with the score stored, else cb({"error":true})
 *   GET /scores?quiz=<id> -> [{"name":...,"points":...}, ...], best first, readable by pages
 *                of any origin (the highscore page is a file of the app's)
 * Start: java -cp target/classes servers.QuizServer KEYPHRASE [ADDRESS [PORT]]  (127.0.0.2 80)
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QuizServer {

    private final String keyPhrase;
    private final HttpServer server;
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    /** per quiz: its scores as {name, points} */
    private final Map<String, List<String[]>> scores = new ConcurrentHashMap<String, List<String[]>>();

    public QuizServer(String keyPhrase, String address, int port) throws IOException {
        this.keyPhrase = keyPhrase;
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/key", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                issueKey(exchange);
            }
        });
        server.createContext("/save", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                save(exchange);
            }
        });
        server.createContext("/scores", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                listScores(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void issueKey(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        String device = form.get("date");
        if (device == null || !sha1Hex(keyPhrase + device).equals(form.get("location"))) {
            Http.sendText(exchange, "application/json", "{\"error\":true}");
            return;
        }
        String key = UUID.randomUUID().toString();
        keys.add(key);
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Http.sendText(exchange, "application/json", "{\"error\":false,\"url\":" + Http.quote(url) + ",\"key\":" + Http.quote(key) + "}");
    }

    private void save(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        String quiz = form.get("quiz");
        String name = form.get("name");
        String points = form.get("points");
        boolean stored = false;
        if (quiz != null && name != null && points != null && points.matches("\\d+") && keys.remove(form.get("sender"))) {
            scores.computeIfAbsent(quiz, q -> Collections.synchronizedList(new ArrayList<String[]>())).add(new String[]{name, points});
            stored = true;
        }
        Http.sendText(exchange, "text/javascript", "cb({\"error\":" + !stored + "})");
    }

    private void listScores(HttpExchange exchange) throws IOException {
        String quiz = Http.parameters(exchange.getRequestURI().getRawQuery()).get("quiz");
        List<String[]> list = new ArrayList<String[]>(scores.getOrDefault(quiz == null ? "" : quiz, Collections.<String[]>emptyList()));
        list.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        StringBuilder json = new StringBuilder("[");
        for (String[] score : list) {
            json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(Http.quote(score[0]))
                    .append(",\"points\":").append(score[1]).append('}');
        }
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        Http.sendText(exchange, "application/json", json.append(']').toString());
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 1 ? args[1] : "127.0.0.2";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        new QuizServer(args[0], address, port);
        System.out.println("quiz server on " + address + ":" + port);
    }
}
