package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app update server (https://my.jallalin.com) that com.jallalin.upgrade asks on
 * start. It keeps, per app id, the newest version in a folder of its data (stubs/data/update/{id}):
 * app.properties with the record's fields id, size, version_code and version_name, and package.apk,
 * the package file. It answers
 *   GET /apps/{id}?package=...  the record as JSON (404 for an unknown id)
 *   GET /apps/{id}/download     the package file
 * Run it alone with: java standin.UpdateServer [port]
 */
public final class UpdateServer {

    /** The system property the updater reads its base URL from. */
    public static final String PROPERTY = "com.jallalin.upgrade.baseUrl";

    private static String baseUrl;

    private final File dataDir;

    private UpdateServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Serves stubs/data/update on a free port of 127.0.0.1 (once), points the updater at it and
     * returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (baseUrl == null)
            baseUrl = serve(new File("stubs/data/update"), 0);
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    /**
     * Serves the given data folder on the given port of 127.0.0.1 (0: a free one); returns the
     * base URL.
     */
    public static String serve(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final UpdateServer handler = new UpdateServer(dataDir);
        server.createContext("/apps/", exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println("Update server at " + serve(new File("stubs/data/update"), port));
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "Only GET\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // /apps/{id} or /apps/{id}/download
        String[] parts = exchange.getRequestURI().getPath().substring("/apps/".length()).split("/", -1);
        boolean download = parts.length == 2 && parts[1].equals("download");
        if (parts.length > 2 || (parts.length == 2 && !download)) {
            notFound(exchange, "No such resource");
            return;
        }
        File appDir = appDir(parts[0]);
        if (appDir == null) {
            notFound(exchange, "No app " + parts[0]);
            return;
        }

        Properties record = new Properties();
        try (InputStream in = new FileInputStream(new File(appDir, "app.properties"))) {
            record.load(in);
        }
        File packageFile = new File(appDir, "package.apk");
        if (download) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, packageFile.length());
            try (InputStream in = new FileInputStream(packageFile); OutputStream out = exchange.getResponseBody()) {
                in.transferTo(out);
            }
            return;
        }

        JSONObject json = new JSONObject();
        json.put("id", record.getProperty("id"));
        json.put("size", Long.valueOf(record.getProperty("size")));
        json.put("version_code", Integer.valueOf(record.getProperty("version_code")));
        json.put("version_name", record.getProperty("version_name"));
        send(exchange, 200, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The folder of an app id, or null when the data holds no such app.
     */
    private File appDir(String appId) {
        if (appId.isEmpty() || appId.startsWith("."))
            return null;
        File dir = new File(dataDir, appId);
        return new File(dir, "app.properties").isFile() ? dir : null;
    }

    private static void notFound(HttpExchange exchange, String message) throws IOException {
        send(exchange, 404, "text/plain", (message + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
