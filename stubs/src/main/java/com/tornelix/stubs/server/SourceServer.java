/*
 * Stand-in for the Source server (R.string.source_url, host source.example), which is not
 * reachable here: answers the new-items count, serves the embed page and its images, all from
 * stubs/data/source. Listens on port 80 of the address source.example resolves to (stubs/hosts,
 * through -Djdk.net.hosts.file).
 */
package com.tornelix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SourceServer {

  public static final String HOST = "source.example";
  static final Path DATA = Paths.get("stubs/data/source");
  /** The format of the app's "date" query parameter. */
  static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  private static HttpServer server;

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("Source stand-in serving http://" + HOST + "/");
  }

  /** Starts the server once; an address already served (e.g. by the start command) is left as is. */
  public static synchronized void start() throws IOException {
    if (server != null) return;
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
    } catch (BindException e) {
      return;
    }
    server.createContext("/source-api/ffas/new", SourceServer::newCount);
    server.createContext("/mobile_embed_ios", SourceServer::embedPage);
    server.createContext("/images/", SourceServer::image);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  /** Items as {date, app name, image file}, from ffas.tsv. */
  static List<String[]> items() throws IOException {
    List<String[]> items = new ArrayList<>();
    for (String line : Files.readAllLines(DATA.resolve("ffas.tsv"))) {
      if (!line.isEmpty() && !line.startsWith("#")) items.add(line.split("\t"));
    }
    return items;
  }

  /** GET /source-api/ffas/new?appname=&date=, header x-auth-token: the app's items newer than date. */
  static void newCount(HttpExchange ex) throws IOException {
    String token = ex.getRequestHeaders().getFirst("x-auth-token");
    Map<String, String> query = query(ex);
    String date = query.get("date");
    if (token == null || token.isEmpty()) {
      send(ex, 401, "application/json", "{\"error\":\"missing token\"}".getBytes(StandardCharsets.UTF_8));
      return;
    }
    try {
      SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
      long since = format.parse(date).getTime();
      int count = 0;
      for (String[] item : items()) {
        if (item[1].equals(query.get("appname")) && format.parse(item[0]).getTime() > since) count++;
      }
      String json = "{\"newCount\":" + count + ",\"sinceDate\":\"" + date + "\"}";
      send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    } catch (ParseException | NullPointerException e) {
      send(ex, 400, "application/json", "{\"error\":\"bad date\"}".getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The embed page: each item's image, linked for download in the app. */
  static void embedPage(HttpExchange ex) throws IOException {
    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>Source</h1>\n");
    for (String[] item : items()) {
      String url = "http://" + HOST + "/images/" + item[2];
      html.append("<a href=\"").append(url).append("?download-in-app=true\"><img src=\"")
          .append(url).append("\"></a>\n");
    }
    html.append("</body></html>\n");
    send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
  }

  static void image(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring("/images/".length());
    Path file = DATA.resolve("images").resolve(name).normalize();
    if (name.isEmpty() || !file.startsWith(DATA.resolve("images")) || !Files.isRegularFile(file)) {
      send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      return;
    }
    send(ex, 200, "image/jpeg", Files.readAllBytes(file));
  }

  static Map<String, String> query(HttpExchange ex) throws IOException {
    Map<String, String> params = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw == null) return params;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return params;
  }

  static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
    ex.close();
  }
}
