/*
 * Stand-in for the YouTube Data API v3, which can't be reached from here. It serves, on
 * localhost, the three endpoints that the app reads (channels, playlistItems and search) from a
 * JSON data file, re-read on every request, in the API's response shape, and the thumbnail images
 * that the data names from the thumbs/ folder beside that file. A request without key is refused.
 * Any other path answers 404, so it also serves as the HTTP proxy of a reachability probe.
 *
 * Data file: {"channels": [{"id", "uploads"}], "videos": [{"videoId", "channelId", "playlistId",
 * "title", "description", "publishedAt", "thumbnail"}]}, where thumbnail is a file of thumbs/.
 */
package youtubeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class YouTubeApiStub {
    private final File dataFile;
    private final HttpServer server;

    private YouTubeApiStub(final File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving dataFile on a free port of the loopback address. */
    public static YouTubeApiStub start(final File dataFile) throws IOException {
        return new YouTubeApiStub(dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API's base address, ending in a slash. */
    public String base() {
        return "http://127.0.0.1:" + port() + "/youtube/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/thumbs/")) {
                final File image = new File(new File(dataFile.getParentFile(), "thumbs"), new File(path).getName());
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    sendError(exchange, 404, "notFound");
                }
            } else if (!path.startsWith("/youtube/v3/")) {
                sendError(exchange, 404, "notFound");
            } else if (query.get("key") == null || query.get("key").isEmpty()) {
                sendError(exchange, 403, "forbidden");
            } else {
                final JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
                final String endpoint = path.substring("/youtube/v3/".length());
                final JSONArray items;
                if (endpoint.equals("channels")) {
                    items = channels(data, query);
                } else if (endpoint.equals("playlistItems")) {
                    items = videos(data, query, false);
                } else if (endpoint.equals("search")) {
                    items = videos(data, query, true);
                } else {
                    // Every other endpoint answers 404 here, including videos, which the real API
                    // serves.
                    sendError(exchange, 404, "notFound");
                    return;
                }
                final JSONObject answer = new JSONObject();
                answer.put("kind", "youtube#" + endpoint + "ListResponse");
                answer.put("items", items);
                // Every match fits in one answer here, with no nextPageToken, unlike the real API,
                // which pages longer results.
                answer.put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length()));
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (final JSONException e) {
            sendError(exchange, 500, "backendError");
        } finally {
            exchange.close();
        }
    }

    /**
     * The part parameter is ignored here, while the real API refuses a request without it.
     */
    private static JSONArray channels(final JSONObject data, final Map<String, String> query) throws JSONException {
        final JSONArray items = new JSONArray();
        final JSONArray channels = data.optJSONArray("channels");
        final String ids = "," + query.getOrDefault("id", "") + ",";
        for (int i = 0; channels != null && i < channels.length(); i++) {
            final JSONObject channel = channels.getJSONObject(i);
            if (ids.contains("," + channel.getString("id") + ",")) {
                items.put(new JSONObject()
                        .put("kind", "youtube#channel")
                        .put("id", channel.getString("id"))
                        .put("contentDetails", new JSONObject().put("relatedPlaylists",
                                new JSONObject().put("uploads", channel.getString("uploads")))));
            }
        }
        return items;
    }

    /** The videos of a playlist, or of a channel that match the search terms, up to maxResults. */
    private JSONArray videos(final JSONObject data, final Map<String, String> query, final boolean search) throws JSONException {
        final JSONArray items = new JSONArray();
        final JSONArray videos = data.optJSONArray("videos");
        final int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        final String terms = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        for (int i = 0; videos != null && i < videos.length() && items.length() < maxResults; i++) {
            final JSONObject video = videos.getJSONObject(i);
            final boolean match = search
                    ? video.getString("channelId").equals(query.get("channelId"))
                        && (video.getString("title") + " " + video.optString("description")).toLowerCase(Locale.ROOT).contains(terms)
                    : video.getString("playlistId").equals(query.get("playlistId"));
            if (match) {
                final JSONObject snippet = new JSONObject()
                        .put("publishedAt", video.getString("publishedAt"))
                        .put("channelId", video.getString("channelId"))
                        .put("title", video.getString("title"))
                        .put("description", video.optString("description"))
                        .put("thumbnails", new JSONObject().put("default", new JSONObject()
                                .put("url", "http://127.0.0.1:" + port() + "/thumbs/" + video.getString("thumbnail"))));
                final JSONObject videoId = new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("videoId"));
                final JSONObject item = new JSONObject().put("snippet", snippet);
                if (search) {
                    item.put("kind", "youtube#searchResult").put("id", videoId);
                } else {
                    snippet.put("playlistId", video.getString("playlistId")).put("resourceId", videoId);
                    item.put("kind", "youtube#playlistItem");
                }
                items.put(item);
            }
        }
        return items;
    }

    private static Map<String, String> parseQuery(final String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (final String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendError(final HttpExchange exchange, final int status, final String reason) throws IOException {
        final String body = "{\"error\":{\"code\":" + status + ",\"errors\":[{\"reason\":\"" + reason + "\"}]}}";
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(final HttpExchange exchange, final int status, final String type, final byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
