package com.example.createtickcontroller.web;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.profiler.WorldSnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Serves the latest world snapshot as JSON on GET / at webBindAddress:webPort, with the JDK's HTTP
 * server. It never touches the game: it only reads the snapshot the server thread publishes.
 */
public final class AdminWebServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static HttpServer server;

    private AdminWebServer() {}

    /** Starts serving unless already serving; a failure to bind is logged, never thrown. */
    public static synchronized void start(MinecraftServer minecraftServer) {
        if (server != null) return;
        // Captures once before serving, so the first requests do not find a null snapshot.
        WorldSnapshot.capture(minecraftServer);
        try {
            // A backlog of 0 lets the system choose its default.
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(TickControllerConfig.webBindAddress, TickControllerConfig.webPort), 0);
            http.createContext("/", AdminWebServer::handle);
            // Requests are handled on the server's own dispatcher thread, which inherits the daemon
            // flag of the thread that starts it, so it never keeps the game's JVM alive.
            Thread starter = new Thread(http::start, "createtickcontroller-web-start");
            starter.setDaemon(true);
            starter.start();
            // Waits for http.start to return, so server is set and success logged only once the
            // dispatcher is running.
            starter.join();
            server = http;
            LOGGER.info("Admin web server listening on {}:{}", TickControllerConfig.webBindAddress, TickControllerConfig.webPort);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Admin web server failed to start on {}:{}: {}", TickControllerConfig.webBindAddress, TickControllerConfig.webPort, e.toString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        // A delay of 0 closes the listener and open exchanges at once, without waiting for them to
        // finish.
        server.stop(0);
        server = null;
        LOGGER.info("Admin web server stopped");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Closing the exchange on every path, the early return included, ends each response.
        try (exchange) {
            // A GET on any other path gets 404, any other method 405; -1 sends no body.
            if (!"GET".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 404 : 405, -1);
                return;
            }
            // If no snapshot exists, Gson writes the JSON literal null.
            byte[] body = GSON.toJson(WorldSnapshot.latest()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }
}
