/*
 * Stand-in for the Google Drive server: a loopback HTTP server (JDK httpserver, port 0) that takes
 * the Drive v3 client's resumable uploads. It accepts only bearer tokens that ShadowGoogleAuthUtil
 * handed out; POST /upload/drive/v3/files?uploadType=resumable takes the (gzip-compressed) JSON
 * metadata and answers with the session's Location; each PUT chunk is placed by its Content-Range
 * and answered 308 until the last, which stores the file and answers {"id": ...}.
 * Point the app at rootUrl() through the "driveRootUrl" preference.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Sessions wait in uploads until their last byte arrives, then move to files under a new random
 * id. Both maps are concurrent because the JDK server runs the handler on its own dispatcher
 * thread, not the test's.
 */
public class DriveServer implements Closeable {

    public static class DriveFile {
        public String name;
        public List<String> parents;
        public transient byte[] content;
        private transient ByteArrayOutputStream received;
    }

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");

    private final HttpServer server;
    private final Map<String, DriveFile> uploads = new ConcurrentHashMap<>();
    private final Map<String, DriveFile> files = new ConcurrentHashMap<>();

    public DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload/drive/v3/files", this::upload);
        server.start();
    }

    public String rootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** The stored files by id. */
    public Map<String, DriveFile> files() {
        return files;
    }

    private void upload(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !ShadowGoogleAuthUtil.TOKENS.contains(auth.replaceFirst("^Bearer ", ""))) {
            respond(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            return;
        }
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = body.read(buffer)) > 0; ) bytes.write(buffer, 0, n);

        String query = exchange.getRequestURI().getQuery();
        if ("POST".equals(exchange.getRequestMethod()) && query.contains("uploadType=resumable")) {
            String session = UUID.randomUUID().toString();
            // Gson drops unknown fields, so only name and parents are kept from the metadata;
            // anything else the client sends, such as a MIME type, is lost.
            DriveFile file = new Gson().fromJson(bytes.toString("UTF-8"), DriveFile.class);
            file.received = new ByteArrayOutputStream();
            uploads.put(session, file);
            exchange.getResponseHeaders().add("Location",
                    rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
            respond(exchange, 200, null);
            return;
        }
        Matcher session = Pattern.compile("upload_id=([^&]+)").matcher(query);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher chunk = range == null ? null : CONTENT_RANGE.matcher(range);
        if (!"PUT".equals(exchange.getRequestMethod()) || !session.find() || chunk == null
                || !chunk.matches() || !uploads.containsKey(session.group(1))) {
            respond(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Bad upload request\"}}");
            return;
        }
        ByteArrayOutputStream data = uploads.get(session.group(1)).received;
        if (chunk.group(1) != null && Long.parseLong(chunk.group(1)) == data.size()) {
            bytes.writeTo(data);
        }
        if (chunk.group(2).equals("*") || data.size() < Long.parseLong(chunk.group(2))) {
            if (data.size() > 0) exchange.getResponseHeaders().add("Range", "bytes=0-" + (data.size() - 1));
            respond(exchange, 308, null);
            return;
        }
        DriveFile file = uploads.remove(session.group(1));
        file.content = data.toByteArray();
        String id = UUID.randomUUID().toString();
        files.put(id, file);
        // The answer holds only the id, where Drive also returns kind, name and MIME type by
        // default, so a client reading the returned file resource gets null for those.
        respond(exchange, 200, "{\"id\":\"" + id + "\"}");
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
