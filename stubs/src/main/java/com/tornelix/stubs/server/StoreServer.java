/*
 * Stands in for the pack store (store.example) that the store screen reads, serving the files in
 * stubs/data/store. Port 80: GET /iap-api/fragment (products.json, the pack list) and
 * GET /iap-api/fragment/{identifier} (packs/{identifier}.json, one pack with its bundleUrl), only
 * with the x-auth-token the app sends (else 401), and the pack bundles under /bundles/. Port 443
 * (https, StubTls): the store page /iap/fragment (fragment.html). Listens on the address
 * store.example resolves to, so run it with -Djdk.net.hosts.file=stubs/hosts from the project folder.
 */
package com.tornelix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

public class StoreServer {

  public static final String HOST = "store.example";
  /** The token the app's StoreModule sends. */
  static final String TOKEN = "YOUR_AUTH_TOKEN";
  private static final String API = "/iap-api/fragment";

  private final File dir;
  private HttpServer api;
  private HttpsServer page;

  public StoreServer(File dir) {
    this.dir = dir;
  }

  /** Starts both ports; the argument, if any, is the data folder. */
  public static void main(String[] args) throws Exception {
    new StoreServer(new File(args.length > 0 ? args[0] : "stubs/data/store")).start(true);
  }

  /** Starts port 80, and port 443 too when withPage is set. */
  public StoreServer start(boolean withPage) throws IOException, GeneralSecurityException {
    api = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
    api.createContext(API, exchange -> {
      String identifier = exchange.getRequestURI().getPath().substring(API.length());
      if (!TOKEN.equals(exchange.getRequestHeaders().getFirst("x-auth-token"))) {
        send(exchange, 401, "text/plain", "Unauthorized".getBytes());
      } else {
        send(exchange, identifier.isEmpty() ? "products.json" : "packs" + identifier + ".json",
            "application/json");
      }
    });
    api.createContext("/bundles/", exchange ->
        send(exchange, exchange.getRequestURI().getPath(), "application/zip"));
    api.start();
    if (withPage) {
      page = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
      page.setHttpsConfigurator(new HttpsConfigurator(StubTls.serverContext()));
      page.createContext("/iap/fragment", exchange -> send(exchange, "fragment.html", "text/html"));
      page.start();
    }
    return this;
  }

  public void stop() {
    api.stop(0);
    if (page != null) {
      page.stop(0);
    }
  }

  /** Sends the data file at path, or a 404 when there is none (or the path leaves the folder). */
  private void send(HttpExchange exchange, String path, String type) throws IOException {
    File file = new File(dir, path);
    if (!path.contains("..") && file.isFile() && exchange.getRequestMethod().equals("GET")) {
      send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    } else {
      send(exchange, 404, "text/plain", "Not found".getBytes());
    }
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
