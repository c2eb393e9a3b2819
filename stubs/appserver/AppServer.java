// Stand-in for the app's server (its ad API, its update API and the files they name): a small HTTP server
// on 127.0.0.1 that answers from the files of a data folder. The app's api_adve and api_updata point here.
//   /api/adve?inid=..&position=ad|sidead         -> <data>/adve-<position>.json
//   /api/updata?inid=..&versionCode=..&baseInfo=.. -> <data>/updata.json
//   any other path                                -> the file of that name under <data>
// Parameters are read from the query. Anything else answers 404.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    private final HttpServer server;
    private final File dataDir;

    public AppServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            File file;
            if (path.equals("/api/adve")) {
                file = new File(dataDir, "adve-" + params.get("position") + ".json");
            } else if (path.equals("/api/updata")) {
                file = new File(dataDir, "updata.json");
            } else {
                file = new File(dataDir, path);
            }
            file = file.getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                send(exchange, 404, "application/json", "{\"code\":\"404\",\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "png": return "image/png";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves stubs/appserver/data (run from the project folder) on port 8089 until killed. */
    public static void main(String[] args) throws IOException {
        new AppServer(8089, new File("stubs/appserver/data")).start();
        System.out.println("App server on http://localhost:8089");
    }
}
