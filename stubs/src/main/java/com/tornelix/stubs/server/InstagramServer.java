/*
 * Stands in for the Instagram API (https://api.instagram.com/v1/) that the inspiration screens read.
 * Serves GET /v1/users/{user-id}/media/recent from stubs/data/instagram/recent.json: only for the
 * "user_ids" listed there and to an access_token listed under "access_tokens" (else a 400 with an
 * Instagram-style "meta" error), newest post first, pageSize posts a page; max_id asks for the posts
 * after that id, and pagination.next_max_id/next_url name the next page while one is left. Serves
 * the post images under /images/ from stubs/data/instagram/images. Listens with https (StubTls) on
 * port 443 of the address api.instagram.com resolves to, so run it with
 * -Djdk.net.hosts.file=stubs/hosts from the project folder.
 */
package com.tornelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramServer {

  public static final String HOST = "api.instagram.com";
  private static final Pattern RECENT = Pattern.compile("/v1/users/([^/]+)/media/recent/?");

  private final File dir;
  private final int pageSize;
  private HttpsServer server;

  public InstagramServer(File dir, int pageSize) {
    this.dir = dir;
    this.pageSize = pageSize;
  }

  /** Starts the server with 20 posts a page; the argument, if any, is the data folder. */
  public static void main(String[] args) throws Exception {
    new InstagramServer(new File(args.length > 0 ? args[0] : "stubs/data/instagram"), 20).start();
  }

  public InstagramServer start() throws IOException, GeneralSecurityException {
    server = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(StubTls.serverContext()));
    server.createContext("/", this::handle);
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Matcher recent = RECENT.matcher(path);
    File image = new File(dir, "images/" + new File(path).getName());
    if (path.startsWith("/images/") && image.isFile()) {
      send(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
    } else if (!exchange.getRequestMethod().equals("GET") || !recent.matches()) {
      error(exchange, 404, "APINotFoundError", "invalid path");
    } else {
      JsonObject feed;
      try (Reader in = new InputStreamReader(
          Files.newInputStream(new File(dir, "recent.json").toPath()), StandardCharsets.UTF_8)) {
        feed = new JsonParser().parse(in).getAsJsonObject();
      }
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      String token = query.get("access_token");
      if (token == null || !listed(feed.getAsJsonArray("access_tokens"), token)) {
        error(exchange, 400, "OAuthParameterException", "The access_token provided is invalid.");
      } else if (!listed(feed.getAsJsonArray("user_ids"), recent.group(1))) {
        error(exchange, 400, "APINotFoundError", "this user does not exist");
      } else {
        send(exchange, 200, "application/json", page(feed.getAsJsonArray("data"), path, token,
            query.get("max_id")).toString().getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  /** The posts after maxId (from the first when null; none when no post has that id). */
  private JsonObject page(JsonArray posts, String path, String token, String maxId) {
    int from = 0;
    if (maxId != null) {
      from = posts.size();
      for (int i = 0; i < posts.size(); i++) {
        if (id(posts.get(i)).equals(maxId)) {
          from = i + 1;
        }
      }
    }
    JsonArray data = new JsonArray();
    for (int i = from; i < Math.min(from + pageSize, posts.size()); i++) {
      data.add(posts.get(i));
    }
    JsonObject pagination = new JsonObject();
    if (from + pageSize < posts.size()) {
      String next = id(data.get(data.size() - 1));
      pagination.addProperty("next_url",
          "https://" + HOST + path + "?access_token=" + token + "&max_id=" + next);
      pagination.addProperty("next_max_id", next);
    }
    JsonObject meta = new JsonObject();
    meta.addProperty("code", 200);
    JsonObject body = new JsonObject();
    body.add("pagination", pagination);
    body.add("meta", meta);
    body.add("data", data);
    return body;
  }

  private static String id(JsonElement post) {
    return post.getAsJsonObject().get("id").getAsString();
  }

  private static boolean listed(JsonArray values, String value) {
    for (JsonElement e : values) {
      if (e.getAsString().equals(value)) {
        return true;
      }
    }
    return false;
  }

  private static Map<String, String> query(String raw) throws IOException {
    Map<String, String> params = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return params;
  }

  private static void error(HttpExchange exchange, int code, String type, String message)
      throws IOException {
    JsonObject meta = new JsonObject();
    meta.addProperty("error_type", type);
    meta.addProperty("code", code);
    meta.addProperty("error_message", message);
    JsonObject body = new JsonObject();
    body.add("meta", meta);
    send(exchange, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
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
