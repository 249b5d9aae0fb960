/*
 * Stand-in for the app's content backend (which can't be reached from here): a small HTTP server
 * on a free loopback port that answers the three requests ApiService makes, computed from a JSON
 * data file. Posts and quiz questions are filed in the data by "project" (and posts by "tag");
 * those filing keys are not sent. Everything else is 404.
 *
 *   GET tags/{projectId}[/{key}]            -> {"tags": [...]}      the tags of that project
 *   GET post-tag/{project}/{tagId}[/{key}]  -> {"posts": [...]}     the posts of that tag (404 if no such tag)
 *   GET quiz-project/{projectId}[/{key}]    -> {"questions": [...]} that project's quiz questions
 *
 * Run: java ... contentbackend.ContentBackend <data.json> [port]  (prints the address it listens on)
 */
package contentbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ContentBackend {
    private final JsonObject data;
    private final HttpServer server;

    private ContentBackend(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a loopback port (0: a free one) with the data file at {@code dataFile}. */
    public static ContentBackend start(Path dataFile, int port) throws IOException {
        return new ContentBackend(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject(), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's setting takes, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        JsonObject body = null;
        try {
            if (exchange.getRequestMethod().equals("GET")) body = answer(path);
        } catch (NumberFormatException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"Not Found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a request path (its key segment, if any, ignored), or null for 404. */
    private JsonObject answer(String[] path) {
        String route = path[0];
        if (route.equals("tags") && (path.length == 2 || path.length == 3)) {
            int project = Integer.parseInt(path[1]);
            return wrap("tags", filter("tags", "project", project, null, 0, false));
        }
        if (route.equals("post-tag") && (path.length == 3 || path.length == 4)) {
            int project = Integer.parseInt(path[1]);
            int tag = Integer.parseInt(path[2]);
            JsonArray tags = filter("tags", "project", project, "id", tag, false);
            if (tags.size() == 0) return null;
            return wrap("posts", filter("posts", "project", project, "tag", tag, true));
        }
        if (route.equals("quiz-project") && (path.length == 2 || path.length == 3)) {
            int project = Integer.parseInt(path[1]);
            return wrap("questions", filter("questions", "project", project, null, 0, true));
        }
        return null;
    }

    /** The items of data[list] whose key equals value (and key2 equals value2, when given). */
    private JsonArray filter(String list, String key, int value, String key2, int value2, boolean dropKeys) {
        JsonArray result = new JsonArray();
        JsonArray items = data.has(list) ? data.getAsJsonArray(list) : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.get(key).getAsInt() != value) continue;
            if (key2 != null && item.get(key2).getAsInt() != value2) continue;
            if (dropKeys) {
                item = item.deepCopy();
                item.remove(key);
                if (key2 != null) item.remove(key2);
            }
            result.add(item);
        }
        return result;
    }

    private static JsonObject wrap(String name, JsonArray items) {
        JsonObject object = new JsonObject();
        object.add(name, items);
        return object;
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/backend/sample-data.json");
        ContentBackend backend = start(data, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Content backend stand-in listening on " + backend.url());
    }
}
