/*
 * Stand-in for the app's update server, which cannot be had here. It answers the update check
 *   GET /de/update?package=&appversion=&updatetype=core|content&actualversion=
 * with {"update":true|false,"url":...}: true when the package of that type in its folder
 * (VBMAppCore.zip or VBMAppContent.zip, each with a version.txt in its top folder) has a higher
 * version than actualversion; and it serves those zips at the urls it gives, /files/<name>.
 * Start: java -cp target/classes servers.UpdateServer FOLDER [ADDRESS [PORT]]  (127.0.0.1 80)
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateServer {

    private final File folder;
    private final HttpServer server;

    public UpdateServer(File folder, String address, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/de/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerUpdate(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.parameters(exchange.getRequestURI().getRawQuery());
        String type = query.get("updatetype");
        String name = "core".equals(type) ? "VBMAppCore.zip" : "content".equals(type) ? "VBMAppContent.zip" : null;
        File zip = name == null ? null : new File(folder, name);
        boolean update = zip != null && zip.isFile() && version(zip) > number(query.get("actualversion"));
        String url = update ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name : "";
        Http.sendText(exchange, "application/json", "{\"update\":" + update + ",\"url\":" + Http.quote(url) + "}");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, name);
        if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
            Http.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            Http.send(exchange, 200, "application/zip", Files.readAllBytes(file.toPath()));
        }
    }

    /** The number in the version.txt of the package's top folder, 0 without one. */
    static int version(File zip) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().matches("[^/]+/version\\.txt")) {
                    InputStream in = zipFile.getInputStream(entry);
                    return number(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            return 0;
        } finally {
            zipFile.close();
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        new UpdateServer(new File(args[0]), address, port);
        System.out.println("update server on " + address + ":" + port + " with the packages in " + args[0]);
    }
}
