/*
 * Every request goes through handle: it parses the query and the JSON body, and answer picks the
 * reply by path from rows of the data file. A NotFound thrown anywhere becomes a 404 whose body
 * holds an error object with a title and message. A JSONException, including one from a malformed
 * body, becomes a 400. Binding to port 0 lets the system choose a free port, which getBaseUrl
 * reports.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ordering API, which can't be had here: a small HTTP server on a free local port
 * that answers the app's calls from stubs/data.json and the request. Unknown ids answer an error.
 * Tests and the run command start it in-process and point the app's API base URL at it.
 */
public class ApiStub {

    private final JSONObject data;
    private final HttpServer server;

    public ApiStub() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath(), query, body.isEmpty() ? new JSONObject() : new JSONObject(body));
        } catch (NotFound e) {
            status = 404;
            answer = error(e.getMessage(), "Please check and try again.");
        } catch (JSONException e) {
            status = 400;
            answer = error("Bad request", String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> query, JSONObject body) throws JSONException, NotFound {
        switch (path) {
            case "/style":
                return new JSONObject().put("style", data.getJSONObject("style"));
            case "/venues":
                return venues(query.get("venueId"));
            case "/menus": {
                JSONObject salesArea = salesArea(query);
                String orderModeId = query.get("orderModeId");
                JSONArray menus = new JSONArray();
                for (JSONObject menu : rows("menus", "salesAreaId", salesArea.getString("id"))) {
                    if (contains(menu.getJSONArray("orderModes"), orderModeId)) {
                        menus.put(new JSONObject().put("id", menu.get("id")).put("menuId", menu.get("menuId"))
                                .put("salesAreaId", menu.get("salesAreaId")).put("name", menu.get("name")));
                    }
                }
                String layout = "BANNER";
                for (JSONObject type : rows("menuLayoutTypes", "salesAreaId", salesArea.getString("id"))) {
                    if (type.getString("orderModeId").equals(orderModeId)) {
                        layout = type.getString("menuLayoutType");
                    }
                }
                return new JSONObject().put("salesAreaId", salesArea.get("id")).put("orderModeId", Integer.parseInt(orderModeId))
                        .put("canPlaceOrder", salesArea.get("canPlaceOrder")).put("menuDisplayType", layout).put("menus", menus);
            }
            case "/menudisplaygroups": {
                JSONObject salesArea = salesArea(query);
                for (JSONObject menu : rows("menus", "salesAreaId", salesArea.getString("id"))) {
                    if (menu.getString("menuId").equals(query.get("menuId"))) {
                        return menu.getJSONObject("displayGroups");
                    }
                }
                throw new NotFound("Menu not found");
            }
            case "/tables":
                return new JSONObject().put("tables", new JSONArray(rows("tables", "salesAreaId", salesArea(query).getString("id"))));
            case "/additionalinformation":
                return data.getJSONObject("additionalInformation");
            case "/loyalty/enrol":
                if (body.optString("email").isEmpty() || body.optLong("userId") <= 0) {
                    throw new NotFound("Unknown user");
                }
                return new JSONObject().put("user", new JSONObject().put("userId", body.getLong("userId")).put("email", body.getString("email")));
            case "/loyalty/verify":
                if (!contains(data.getJSONArray("loyaltyCards"), body.optString("cardNumber"))) {
                    throw new NotFound("Card not recognised");
                }
                return new JSONObject().put("cardNumber", body.getString("cardNumber")).put("verified", true);
            default:
                throw new NotFound("Unknown call " + path);
        }
    }

    /** The venues (all, or the one asked for) with their images, sales areas and service modes. */
    private JSONObject venues(String venueId) throws JSONException, NotFound {
        JSONArray venues = new JSONArray();
        JSONArray salesAreas = new JSONArray();
        JSONObject answer = new JSONObject().put("serviceModes", data.getJSONArray("serviceModes")).put("venues", venues)
                .put("salesAreas", salesAreas).put("venueImages", new JSONArray()).put("salesAreaImages", new JSONArray())
                .put("joinVenueServiceModes", new JSONArray()).put("joinSalesAreaServiceModes", new JSONArray());
        for (JSONObject venue : rows("venues", null, null)) {
            if (venueId == null || venue.getString("id").equals(venueId)) {
                String id = venue.getString("id");
                venues.put(venue);
                append(answer, "venueImages", rows("venueImages", "venueId", id));
                append(answer, "joinVenueServiceModes", rows("joinVenueServiceModes", "venueId", id));
                for (JSONObject salesArea : rows("salesAreas", "venueId", id)) {
                    salesAreas.put(salesArea);
                    append(answer, "salesAreaImages", rows("salesAreaImages", "salesAreaId", salesArea.getString("id")));
                    append(answer, "joinSalesAreaServiceModes", rows("joinSalesAreaServiceModes", "salesAreaId", salesArea.getString("id")));
                }
            }
        }
        if (venues.length() == 0) {
            throw new NotFound("Venue not found");
        }
        return answer;
    }

    /** The sales area of the query's salesAreaId, when it belongs to the query's venueId. */
    private JSONObject salesArea(Map<String, String> query) throws JSONException, NotFound {
        for (JSONObject salesArea : rows("salesAreas", "id", query.get("salesAreaId"))) {
            if (salesArea.getString("venueId").equals(query.get("venueId"))) {
                return salesArea;
            }
        }
        throw new NotFound("Sales area not found");
    }

    /** The rows of a data array whose field equals the value; all rows when the field is null. */
    private List<JSONObject> rows(String array, String field, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = data.getJSONArray(array);
        for (int i = 0; i < all.length(); i++) {
            if (field == null || all.getJSONObject(i).optString(field).equals(value)) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void append(JSONObject answer, String array, List<JSONObject> rows) throws JSONException {
        for (JSONObject row : rows) {
            answer.getJSONArray(array).put(row);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JSONObject error(String title, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("title", title).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }
}
