// Stands in for the app-list web server: serves /apps.json and /icon.png on 127.0.0.1 (port: constructor or -Dapplist.port, default 8765).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AppListServer {
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    public AppListServer() {
        this(Integer.getInteger("applist.port", 8765));
    }

    public AppListServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 8);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] json = ("[{\"packageName\":\"com.example.blocks.one\",\"name\":\"Example App One\","
                + "\"description\":\"A placeholder entry from the local app-list server.\",\"iconURL\":\"" + base + "/icon.png\"},"
                + "{\"packageName\":\"com.example.blocks.two\",\"name\":\"Example App Two\","
                + "\"description\":\"Another placeholder entry.\",\"iconURL\":\"" + base + "/icon.png\"}]")
                .getBytes(StandardCharsets.UTF_8);
        byte[] icon = icon();
        server.createContext("/apps.json", exchange -> reply(exchange, "application/json; charset=utf-8", json));
        server.createContext("/icon.png", exchange -> reply(exchange, "image/png", icon));
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "AppListServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // A 48x48 solid placeholder icon
    private static byte[] icon() {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x3F51B5));
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
