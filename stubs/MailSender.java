// Stand-in for the e-mail sender service the key screen posts to (not reachable here): takes
// POST /api/sender/send with the app's JSON and writes the mail it would send as one file in an
// outbox folder. Start: java stubs/MailSender.java 8025 target/outbox
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MailSender {

    private static final AtomicInteger COUNT = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path outbox = Paths.get(args[1]);
        Files.createDirectories(outbox);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/sender/send", exchange -> handle(exchange, outbox));
        server.start();
        System.out.println("mail sender on http://127.0.0.1:" + port + "/api/sender/send, outbox " + outbox);
    }

    private static void handle(HttpExchange exchange, Path outbox) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"POST only\"}");
                return;
            }
            Map<String, Object> request = new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).object();
            Object to = request.get("to");
            if (!(to instanceof String) || ((String) to).isEmpty()) {
                answer(exchange, 400, "{\"error\":\"to is missing\"}");
                return;
            }
            Map<?, ?> data = request.get("data") instanceof Map ? (Map<?, ?>) request.get("data") : Map.of();
            String mail = "To: " + to + "\n"
                    + "Subject: Your access code for " + data.get("lockname") + "\n\n"
                    + "Hi " + data.get("name") + ",\n\n"
                    + "Lock: " + data.get("lockname") + "\n"
                    + "From: " + data.get("startdate") + "\n"
                    + "Until: " + data.get("enddate") + "\n"
                    + "Code: " + data.get("kinfo") + "\n";
            String name = "mail-" + System.currentTimeMillis() + "-" + COUNT.incrementAndGet() + ".txt";
            Files.write(outbox.resolve(name), mail.getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"sent\":\"" + name + "\"}");
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "{\"error\":\"bad JSON\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the JSON the app sends: objects, strings, numbers, true, false and null. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Map<String, Object> object() {
            Object value = value();
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("not an object");
            }
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) value;
            return map;
        }

        private Object value() {
            skip();
            if (at >= text.length()) {
                throw new IllegalArgumentException("end of text");
            }
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                skip();
                if (peek('}')) {
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '"') {
                return string();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (at < text.length() && text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\') {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        private boolean peek(char c) {
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + at);
            }
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
