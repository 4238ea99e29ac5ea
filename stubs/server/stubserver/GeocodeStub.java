// Stand-in for Google's Geocoding API (a server that can't be reached here): an HTTP server on
// 127.0.0.1 answering GET /maps/api/geocode/json?address=...&key=... in Google's JSON from the
// place list of places.json. Places whose name holds the address (case-insensitive) are the
// results, best first; none gives ZERO_RESULTS, a missing address or key INVALID_REQUEST or
// REQUEST_DENIED.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galberia.core.AppSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class GeocodeStub {
  private final JsonArray places;
  private final HttpServer server;

  private GeocodeStub() throws IOException {
    places = JsonParser.parseString(Files.readString(Paths.get("stubs/server/places.json"))).getAsJsonArray();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/maps/api/geocode/json", this::answer);
    server.start();
  }

  /** Starts the stand-in and points the app's GEOCODE_URL setting at it. */
  public static GeocodeStub start() {
    try {
      GeocodeStub stub = new GeocodeStub();
      AppSession.getInstance().getPreferences().putString("GEOCODE_URL",
          "http://127.0.0.1:" + stub.server.getAddress().getPort());
      return stub;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange ex) throws IOException {
    Map<String, String> params = new HashMap<>();
    String query = ex.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    String address = params.getOrDefault("address", "").trim().toLowerCase();
    JsonObject out = new JsonObject();
    JsonArray results = new JsonArray();
    if (address.isEmpty()) {
      out.addProperty("status", "INVALID_REQUEST");
    } else if (params.getOrDefault("key", "").isEmpty()) {
      out.addProperty("status", "REQUEST_DENIED");
      out.addProperty("error_message", "You must use an API key to authenticate each request.");
    } else {
      for (JsonElement p : places) {
        JsonObject place = p.getAsJsonObject();
        if (place.get("name").getAsString().toLowerCase().contains(address)
            || address.contains(place.get("name").getAsString().toLowerCase())) {
          results.add(result(place));
        }
      }
      out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
    }
    out.add("results", results);
    byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  /**
   * Results carry only address_components, formatted_address and geometry.location. Google's
   * results also hold place_id and types, their geometry holds location_type and viewport, and
   * each component lists its types.
   */
  private static JsonObject result(JsonObject place) {
    JsonObject result = new JsonObject();
    JsonArray components = new JsonArray();
    for (JsonElement c : place.getAsJsonArray("components")) {
      JsonObject component = new JsonObject();
      component.add("long_name", c.getAsJsonArray().get(0));
      component.add("short_name", c.getAsJsonArray().get(1));
      components.add(component);
    }
    result.add("address_components", components);
    result.add("formatted_address", place.get("formatted_address"));
    JsonObject location = new JsonObject();
    location.add("lat", place.get("lat"));
    location.add("lng", place.get("lng"));
    JsonObject geometry = new JsonObject();
    geometry.add("location", location);
    result.add("geometry", geometry);
    return result;
  }
}
