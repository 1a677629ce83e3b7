/*
 * Stand-in: the base of the loopback servers that stand in for the app's and the SDK's servers,
 * which can't be had (written from the callers in src/main/java). It runs the JDK's HttpServer on
 * 127.0.0.1, on a free port, keeps its state in memory, and answers with JSON. Requests it has no
 * route for are kept (see unhandled()) and answered 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public abstract class StandInServer {

    private HttpServer server;
    private final List<String> unhandled = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts on 127.0.0.1 with the given port (0 = a free one) and returns this server. */
    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** "METHOD /path" of each request no route answered. */
    public List<String> unhandled() {
        synchronized (unhandled) {
            return new ArrayList<>(unhandled);
        }
    }

    /** "METHOD /path -> status" of each request answered (not the standin/ ones), oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Answers one request; returns false when no route matches. */
    protected abstract boolean handle(Request request) throws IOException, JSONException;

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if (!handle(request)) {
                unhandled.add(request.method + " " + exchange.getRequestURI());
                request.error(404, "Not found: " + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            if (!exchange.getRequestURI().getPath().startsWith("/standin/")) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + exchange.getResponseCode());
            }
            exchange.close();
        }
    }

    /** One request: method, path without the leading "/", query, body (gunzipped) and headers. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            String p = exchange.getRequestURI().getRawPath();
            path = URLDecoder.decode(p.startsWith("/") ? p.substring(1) : p, "UTF-8");
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            byte[] raw = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(header("Content-Encoding")) && raw.length > 0) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            body = raw;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The Bearer token of the Authorization header, or null. */
        public String bearer() {
            String auth = header("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            return auth.substring(7).trim();
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty body gives an empty object. */
        public JSONObject json() throws JSONException {
            String text = text().trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        public boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        public void send(int status, JSONObject json) throws IOException {
            send(status, json == null ? null : json.toString());
        }

        /** A 204 or a null text sends no body. */
        public void send(int status, String text) throws IOException {
            if (status == 204 || text == null) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }

        /** {"status":"error","message":m,"errors":[{"message":m}]} with the given HTTP status. */
        public void error(int status, String message) throws IOException {
            try {
                JSONObject json = new JSONObject()
                        .put("status", "error")
                        .put("message", message)
                        .put("errors", new JSONArray().put(new JSONObject().put("message", message)));
                send(status, json);
            } catch (JSONException e) {
                send(status, message);
            }
        }

        /** The parts of a multipart/form-data body, in order. */
        public List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            String type = header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                return parts;
            }
            String boundary = type.substring(b + 9).split(";")[0].trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.add(new Part(headers, content));
                pos = next;
            }
            return parts;
        }
    }

    /** One part of a multipart body: its form name, file name (or null) and content. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final byte[] content;

        Part(String headers, byte[] content) {
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }

        /** The content as text, without the JSON quotes a Gson converter puts around a String. */
        public String text() {
            String text = new String(content, StandardCharsets.UTF_8);
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                text = text.substring(1, text.length() - 1);
            }
            return text;
        }

        private static String attribute(String line, String key) {
            for (String item : line.split(";")) {
                String t = item.trim();
                if (t.startsWith(key + "=")) {
                    String v = t.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
