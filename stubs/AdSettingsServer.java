// Stand-in for the ad-settings server that SplashScreen asks at start, which can't be had here.
// It answers add_list.php with the requested package's settings from ad-settings/<package>.json
// beside it, and {"status":"false"} for a package it doesn't know.
// Start: java stubs/AdSettingsServer.java PORT; the app reaches it through the JVM's proxy
// settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdSettingsServer {

    public static void main(String[] args) throws IOException {
        Path settings = Paths.get(args.length > 1 ? args[1] : "stubs/ad-settings");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/live-app/book_app/service/add_list.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String packageName = query != null && query.startsWith("package_name=") ? query.substring(13) : "";
            Path file = settings.resolve(packageName + ".json");
            String body = !packageName.isEmpty() && Files.isRegularFile(file)
                    ? "{\"status\":\"true\",\"data\":" + Files.readString(file).trim() + "}"
                    : "{\"status\":\"false\"}";
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + body);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Ad-settings stand-in on 127.0.0.1:" + args[0]);
    }
}
