/*
 * Stand-in for the store service that the app calls (it can't be had here): a small local server
 * on 127.0.0.1, started from the project's root with `java stubs/StoreServer.java <port>`.
 * It serves, from stubs/store:
 *   GET  splash_1/<quality>      the more-apps JSON, built from store/apps.txt (name|link|icon);
 *   GET  images/<icon>           that icon from store/images;
 *   POST storeGCM/example_app    the first-launch report: printed, kept in store/reports.txt, 200;
 *   GET  privacy.html            the privacy page that "privacy_link" names.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class StoreServer {
    static final Path DATA = Paths.get("stubs", "store");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StoreServer::handle);
        server.start();
        System.out.println("store stand-in on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = null;
        String type = "text/plain";
        if (method.equals("GET") && path.startsWith("/splash_1/")) {
            body = splashJson(base).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (method.equals("GET") && path.startsWith("/images/") && !path.contains("..")) {
            Path icon = DATA.resolve(path.substring(1));
            body = Files.isRegularFile(icon) ? Files.readAllBytes(icon) : null;
            type = "image/png";
        } else if (method.equals("POST") && path.equals("/storeGCM/example_app")) {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("first-launch report: " + report);
            Files.write(DATA.resolve("reports.txt"), (report + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (method.equals("GET") && path.equals("/privacy.html")) {
            body = Files.readAllBytes(DATA.resolve("privacy.html"));
            type = "text/html";
        }
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String splashJson(String base) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(DATA.resolve("apps.txt"), StandardCharsets.UTF_8)) {
            String[] app = line.split("\\|");
            if (app.length == 3) {
                data.append(data.length() == 0 ? "" : ",").append("{\"application_name\":").append(quote(app[0]))
                        .append(",\"application_link\":").append(quote(app[1]))
                        .append(",\"icon\":").append(quote(app[2])).append("}");
            }
        }
        return "{\"ac_link\":" + quote(base) + ",\"privacy_link\":" + quote(base + "privacy.html")
                + ",\"data\":[" + data + "]}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
