/*
 * Stand-in for the Blood in Emergency server, which can't be had here; not part of the app.
 * Plain JDK HTTP server, users kept in memory. Start: java stubs/server/bloodserver/BloodServer.java [port]
 * POST /signup and /signin take form fields and answer {"token":...} or {"error":...};
 * GET /donors answers {"donors":[...]}, those who ticked help.
 */
package bloodserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

public class BloodServer {

    /** Registered users by email, each the sign-up form's fields; one handler runs at a time. */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Starts a server with no users on the port, 0 for a free one. */
    public static HttpServer start(int port) throws IOException {
        BloodServer blood = new BloodServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/signup", blood::signUp);
        server.createContext("/signin", blood::signIn);
        server.createContext("/donors", blood::donors);
        server.start();
        return server;
    }

    private void signUp(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (users.containsKey(form.get("email"))) {
            answer(exchange, 409, "error", quote("A user with this email already exists"));
        } else {
            form.put("id", String.valueOf(users.size() + 1));
            users.put(form.get("email"), form);
            answer(exchange, 200, "token", quote(UUID.randomUUID().toString()));
        }
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Map<String, String> user = users.get(form.get("email"));
        if (user == null || !user.get("password").equals(form.get("password"))) {
            answer(exchange, 401, "error", quote("Invalid email or password"));
        } else {
            answer(exchange, 200, "token", quote(UUID.randomUUID().toString()));
        }
    }

    private void donors(HttpExchange exchange) throws IOException {
        StringJoiner donors = new StringJoiner(",", "[", "]");
        for (Map<String, String> user : users.values()) {
            if ("true".equals(user.get("help"))) {
                donors.add("{\"id\":" + quote(user.get("id")) + ",\"name\":" + quote(user.get("name"))
                        + ",\"mobile\":" + quote(user.get("mobile")) + ",\"blood\":" + quote(user.get("blood")) + "}");
            }
        }
        answer(exchange, 200, "donors", donors.toString());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String quote(String value) {
        return "\"" + (value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String key, String json) throws IOException {
        byte[] body = ("{\"" + key + "\":" + json + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
