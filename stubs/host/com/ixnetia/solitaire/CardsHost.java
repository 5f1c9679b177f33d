package com.ixnetia.solitaire;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's host (cards.example), which can't be had here. It serves the files of
 * a folder by id (GET /files/ID), answers the posts of UrlSql (POST /php/set_NAME.php) with 200
 * and keeps them, and gives the permission for a winnable deal (GET /php/get_permission.php).
 * The app reaches it through the JVM's http.proxyHost and http.proxyPort, set by proxy().
 * Run alone: java CardsHost FOLDER [PORT].
 */
public class CardsHost {

    final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    private final File folder;
    private final HttpServer server;

    CardsHost(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    // points the JVM's HTTP at this host
    CardsHost proxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", "" + port());
        return this;
    }

    void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        if (path.startsWith("/php/set_")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(path.substring("/php/set_".length()).replace(".php", "") + "?" + body);
            answer = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/php/get_permission.php")) {
            answer = "permission".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (file.isFile() && file.getParentFile().equals(folder)) answer = Files.readAllBytes(file.toPath());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        CardsHost host = new CardsHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("cards.example stand-in on port " + host.port() + ", files of " + args[0]);
    }
}
