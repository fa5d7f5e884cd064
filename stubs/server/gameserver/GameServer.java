/*
 * Stand-in for the game's config and order server, which is not part of this project. GET serves
 * the file of that path from a folder (404 when there is none); POST registers a form-encoded order
 * and answers it as JSON (400 without order_id or service_id, 409 for an order_id it already holds).
 *
 * Run: java stubs/server/gameserver/GameServer.java PORT FOLDER   (listens on 127.0.0.1)
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private static final String[] ORDER_FIELDS = {"order_id", "service_id", "quantity", "price", "desc", "mode"};

    private final HttpServer mServer;
    private final File mFolder;
    private final Map<String, Map<String, String>> mOrders = new ConcurrentHashMap<>();

    public GameServer(int port, File folder) throws IOException {
        mFolder = folder.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + path;
    }

    public Map<String, Map<String, String>> orders() {
        return mOrders;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                order(exchange, parseForm(body));
            } else {
                File file = new File(mFolder, exchange.getRequestURI().getPath()).getCanonicalFile();
                if (!file.toPath().startsWith(mFolder.toPath()) || !file.isFile()) {
                    reply(exchange, 404, "not found");
                } else {
                    reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void order(HttpExchange exchange, Map<String, String> form) throws IOException {
        String orderId = form.get("order_id");
        if (orderId == null || orderId.isEmpty() || form.get("service_id") == null || form.get("service_id").isEmpty()) {
            reply(exchange, 400, "order_id and service_id are required");
        } else if (mOrders.putIfAbsent(orderId, form) != null) {
            reply(exchange, 409, "order " + orderId + " exists");
        } else {
            StringBuilder json = new StringBuilder("{");
            for (String field : ORDER_FIELDS) {
                if (form.containsKey(field)) {
                    json.append(json.length() > 1 ? "," : "").append(quote(field)).append(':').append(quote(form.get(field)));
                }
            }
            reply(exchange, 200, json.append('}').toString());
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Game server on " + server.url("") + " serving " + server.mFolder);
    }
}
