package com.brideno.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's API server, which cannot be had here. It serves the catalogue from the
 * data files in stubs/resources/api (read from the class path; "{base}" in them becomes baseUrl())
 * and keeps what clients change (sign-ins, devices, favourites, watchlist, saved purchases,
 * schedule events, comments) in memory while it runs. Start: ApiServer.start(0) in a test (a free
 * port), or main with the port (default 8080).
 *
 * Endpoints, all under baseUrl(); bodies and answers are JSON, except that a POST body that is not
 * a JSON object is read as form parameters, which count as query parameters. "auth" means the query carries
 * appId, customerId and accessToken, and the token must be one that sign-in gave that customer,
 * else 401. Catalogue GETs need the x-api-key header (keys.json appKey) and an appId (any value:
 * there is one catalogue); prod is ignored. Unknown paths answer 404.
 *   GET  api2_get_properties.php?appId&prod      -> object of app properties (properties.json)
 *   GET  api2_get_information.php?appId&prod     -> array of objects of basic information (information.json)
 *   GET  api2_get_product.php?appId&prod         -> array of products (products.json)
 *   GET  api2_get_tab.php?appId&prod             -> array of tabs with Items, Properties, Thumbnails, Resources (tabs.json)
 *   GET  api2_get_video.php?appId&prod           -> array of videos with Files, Chapters, Resources, Thumbnails (videos.json)
 *   GET  api2_get_files.php?appId&sourceId&source=VHX -> the Files of the VHX video with that SourceId
 *   GET  vhx/files/NAME  (header Authorization: Basic base64(keys.json vhxApiKey + ":"), else 401)
 *                                                -> [{"_links":{"source":{"href": baseUrl + "media/NAME"}}}]
 *   GET  media/NAME                              -> the media file's bytes with Content-Length
 *   POST api2_sign_in.php?appId  {"Email","Password","DeviceId"(optional)}
 *                                                -> {"AccessToken","ExternalCustomerId","UserName","Email","Avatar"};
 *                                                   401 {"Error"} for a wrong email or password (users.json)
 *   POST api2_remove_device.php?auth&deviceId    -> {"Removed": bool}; the token stops working
 *   GET  api2_get_favourites.php?auth            -> {"Responses":[{"Id","ItemId","ItemType","VideoId","SourceVideoId",
 *                                                   "SourceItemId","DataSource","Title"}]} (per customer and app)
 *   POST api2_add_favourite.php?auth  BrowseBody {"ItemId","ItemType","VideoId","SourceVideoId","SourceItemId",
 *                                                   "DataSource",...} -> the list as above (an item is kept once)
 *   POST api2_delete_favourite.php?auth BrowseBody -> {"Deleted": n}
 *   GET  api2_get_watchlist.php?auth&dataSource, POST api2_add_watchlist.php?auth, POST api2_delete_watchlist.php?auth
 *                                                -> the same for the watchlist
 *   POST api2_save_purchase.php?auth {"OrderId","ProductId","SourceProductId","PurchaseToken"} (or the same as
 *                                                   form parameters: orderId, productId, ...)
 *                                                -> the saved record {"AppId","CustomerId","OrderId","ProductId","PurchaseToken",
 *                                                   "SourceProductId" (when not given: of the product whose ProductId is productId or its prefix + ".")}
 *   GET  api2_get_saved_purchase.php?appId&orderId -> array of the saved records with that order id
 *   GET  api2_get_external_purchases.php?auth    -> {"Products":[saved records of the customer]}
 *   GET  api2_get_comments.php?appId&itemId      -> array of root comments {"CommentId","ItemId","Name","Text","Avatar",
 *                                                   "Date","Responses":[replies, each with "ParentId"]} (comments.json)
 *   POST api2_add_comment.php?auth {"ItemId","Text","ParentId"(optional)} -> the new comment
 *   GET  api2_get_events.php?auth                -> array of {"EventId","VideoId","Title","Type":"scheduled"|"watched",
 *                                                   "Date":"yyyy-MM-dd HH:mm:ss"}
 *   POST api2_add_event.php?auth {"VideoId","Type","Date","Title"(optional: the video's)} -> the new event
 *   POST api2_delete_event.php?auth {"EventId"}  -> {"Deleted": n}
 */
public class ApiServer {

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject keys;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, JsonArray> lists = new HashMap<>();
    private final JsonArray purchases = new JsonArray();
    private final JsonArray comments;
    private long nextId = System.currentTimeMillis();

    private ApiServer(int port) throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        baseUrl = "http://" + host.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        keys = json("keys.json").getAsJsonObject();
        comments = json("comments.json").getAsJsonArray();
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + apiServer.baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            JsonObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if (text.trim().startsWith("{")) {
                    body = JsonParser.parseString(text).getAsJsonObject();
                } else {
                    query.putAll(query(text.trim()));
                    body = new JsonObject();
                }
            }
            if (path.startsWith("media/")) {
                byte[] bytes = resource("media/" + path.substring(6));
                if (bytes == null) {
                    send(exchange, 404, error("Not found"));
                } else {
                    send(exchange, 200, bytes, contentType(path));
                }
            } else if (path.startsWith("vhx/files/")) {
                String expected = "Basic " + Base64.getEncoder().encodeToString(
                        (keys.get("vhxApiKey").getAsString() + ":").getBytes(StandardCharsets.UTF_8));
                if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, error("Unauthorized"));
                } else {
                    JsonObject source = new JsonObject();
                    source.addProperty("href", baseUrl + "media/" + path.substring(10));
                    JsonObject links = new JsonObject();
                    links.add("source", source);
                    JsonObject file = new JsonObject();
                    file.add("_links", links);
                    JsonArray answer = new JsonArray();
                    answer.add(file);
                    send(exchange, 200, answer);
                }
            } else {
                send(exchange, 200, api(path, query, body, exchange.getRequestHeaders().getFirst("x-api-key")));
            }
        } catch (ApiError e) {
            send(exchange, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e)));
        }
    }

    private JsonElement api(String path, Map<String, String> q, JsonObject body, String apiKey) {
        switch (path) {
            case "api2_get_properties.php":
                return catalogue(q, apiKey, "properties.json");
            case "api2_get_information.php":
                return catalogue(q, apiKey, "information.json");
            case "api2_get_product.php":
                return catalogue(q, apiKey, "products.json");
            case "api2_get_tab.php":
                return catalogue(q, apiKey, "tabs.json");
            case "api2_get_video.php":
                return catalogue(q, apiKey, "videos.json");
            case "api2_get_files.php":
                for (JsonElement video : json("videos.json").getAsJsonArray()) {
                    JsonObject v = video.getAsJsonObject();
                    if (v.get("SourceId").getAsString().equals(q.get("sourceId"))
                            && v.get("DataSource").getAsString().equals(q.get("source"))) {
                        return v.get("Files");
                    }
                }
                throw new ApiError(404, "No such video");
            case "api2_sign_in.php":
                return signIn(body);
            case "api2_remove_device.php": {
                String customer = customer(q);
                tokens.remove(q.get("accessToken"));
                JsonObject answer = new JsonObject();
                answer.addProperty("Removed", devices.containsKey(customer) && devices.get(customer).remove(q.get("deviceId")));
                return answer;
            }
            case "api2_get_favourites.php":
                return browseList("favourites", q);
            case "api2_add_favourite.php":
                return addToList("favourites", q, body);
            case "api2_delete_favourite.php":
                return deleteFromList("favourites", q, body);
            case "api2_get_watchlist.php":
                return browseList("watchlist", q);
            case "api2_add_watchlist.php":
                return addToList("watchlist", q, body);
            case "api2_delete_watchlist.php":
                return deleteFromList("watchlist", q, body);
            case "api2_save_purchase.php": {
                Map<String, String> p = new HashMap<>(q);
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    p.put(Character.toLowerCase(field.getKey().charAt(0)) + field.getKey().substring(1), field.getValue().getAsString());
                }
                JsonObject record = new JsonObject();
                record.addProperty("AppId", required(p, "appId"));
                record.addProperty("CustomerId", customer(p));
                record.addProperty("OrderId", required(p, "orderId"));
                record.addProperty("ProductId", required(p, "productId"));
                record.addProperty("PurchaseToken", p.get("purchaseToken"));
                record.addProperty("SourceProductId", p.get("sourceProductId"));
                for (JsonElement product : json("products.json").getAsJsonArray()) {
                    String id = product.getAsJsonObject().get("ProductId").getAsString();
                    String source = p.get("sourceProductId");
                    if ((source == null || source.isEmpty())
                            && (p.get("productId").equals(id) || p.get("productId").startsWith(id + "."))) {
                        record.addProperty("SourceProductId", product.getAsJsonObject().get("SourceProductId").getAsString());
                    }
                }
                purchases.add(record);
                return record;
            }
            case "api2_get_saved_purchase.php":
                return select(purchases, "OrderId", required(q, "orderId"));
            case "api2_get_external_purchases.php": {
                JsonObject answer = new JsonObject();
                answer.add("Products", select(select(purchases, "CustomerId", customer(q)), "AppId", q.get("appId")));
                return answer;
            }
            case "api2_get_comments.php":
                return select(comments, "ItemId", required(q, "itemId"));
            case "api2_add_comment.php":
                return addComment(q, body);
            case "api2_get_events.php":
                return list("events", q);
            case "api2_add_event.php": {
                JsonObject event = body.deepCopy();
                event.addProperty("EventId", String.valueOf(++nextId));
                if (!event.has("Title")) event.addProperty("Title", videoTitle(event.get("VideoId").getAsString()));
                list("events", q).add(event);
                return event;
            }
            case "api2_delete_event.php":
                return deleted(remove(list("events", q), "EventId", body.get("EventId").getAsString(), null));
            default:
                throw new ApiError(404, "Not found");
        }
    }

    private JsonElement catalogue(Map<String, String> q, String apiKey, String file) {
        if (!keys.get("appKey").getAsString().equals(apiKey)) throw new ApiError(401, "Wrong API key");
        required(q, "appId");
        return json(file);
    }

    private JsonObject signIn(JsonObject body) {
        for (JsonElement user : json("users.json").getAsJsonArray()) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("Email").getAsString().equalsIgnoreCase(string(body, "Email"))
                    && u.get("Password").getAsString().equals(string(body, "Password"))) {
                String customer = u.get("ExternalCustomerId").getAsString();
                String token = UUID.randomUUID().toString();
                tokens.put(token, customer);
                if (body.has("DeviceId")) {
                    devices.computeIfAbsent(customer, k -> new HashSet<>()).add(body.get("DeviceId").getAsString());
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("AccessToken", token);
                answer.addProperty("ExternalCustomerId", customer);
                answer.addProperty("UserName", u.get("UserName").getAsString());
                answer.addProperty("Email", u.get("Email").getAsString());
                answer.addProperty("Avatar", u.get("Avatar").getAsString());
                return answer;
            }
        }
        throw new ApiError(401, "Wrong email or password");
    }

    private JsonObject browseList(String kind, Map<String, String> q) {
        JsonObject answer = new JsonObject();
        answer.add("Responses", list(kind, q));
        return answer;
    }

    /**
     * Adds the BrowseBody's item unless the list has it already, and answers the whole list.
     */
    private JsonObject addToList(String kind, Map<String, String> q, JsonObject body) {
        JsonArray list = list(kind, q);
        String itemId = string(body, "ItemId");
        if (remove(list.deepCopy(), "ItemId", itemId, string(body, "ItemType")) == 0) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Id", ++nextId);
            entry.addProperty("ItemId", itemId);
            entry.addProperty("ItemType", string(body, "ItemType"));
            entry.addProperty("VideoId", string(body, "VideoId"));
            entry.addProperty("SourceVideoId", string(body, "SourceVideoId"));
            entry.addProperty("SourceItemId", string(body, "SourceItemId"));
            entry.addProperty("DataSource", string(body, "DataSource"));
            entry.addProperty("Title", videoTitle(itemId));
            list.add(entry);
        }
        return browseList(kind, q);
    }

    private JsonObject deleteFromList(String kind, Map<String, String> q, JsonObject body) {
        return deleted(remove(list(kind, q), "ItemId", string(body, "ItemId"), string(body, "ItemType")));
    }

    private JsonObject addComment(Map<String, String> q, JsonObject body) {
        String customer = customer(q);
        JsonObject user = select(json("users.json").getAsJsonArray(), "ExternalCustomerId", customer).get(0).getAsJsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("CommentId", String.valueOf(++nextId));
        comment.addProperty("ItemId", string(body, "ItemId"));
        comment.addProperty("Name", user.get("UserName").getAsString());
        comment.addProperty("Text", string(body, "Text"));
        comment.addProperty("Avatar", user.get("Avatar").getAsString());
        comment.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        String parentId = string(body, "ParentId");
        if (parentId == null) {
            comment.add("Responses", new JsonArray());
            comments.add(comment);
            return comment;
        }
        comment.addProperty("ParentId", parentId);
        JsonArray parents = select(comments, "CommentId", parentId);
        if (parents.size() == 0) throw new ApiError(404, "No such comment");
        parents.get(0).getAsJsonObject().getAsJsonArray("Responses").add(comment);
        return comment;
    }

    /**
     * The customer's list of this kind for the app; the access token must belong to the customer.
     */
    private JsonArray list(String kind, Map<String, String> q) {
        return lists.computeIfAbsent(kind + "/" + required(q, "appId") + "/" + customer(q), k -> new JsonArray());
    }

    private String customer(Map<String, String> q) {
        String customer = q.get("customerId");
        if (customer == null || customer.isEmpty() || !customer.equals(tokens.get(q.get("accessToken")))) {
            throw new ApiError(401, "Not signed in");
        }
        return customer;
    }

    private String videoTitle(String videoId) {
        JsonArray videos = select(json("videos.json").getAsJsonArray(), "VideoId", videoId);
        return videos.size() > 0 ? videos.get(0).getAsJsonObject().get("Title").getAsString() : "";
    }

    private static JsonArray select(JsonArray array, String key, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : array) {
            if (value != null && value.equals(string(element.getAsJsonObject(), key))) selected.add(element);
        }
        return selected;
    }

    /**
     * Removes the entries whose key has the value (and, when type is given, whose ItemType is
     * empty or equal); returns how many.
     */
    private static int remove(JsonArray array, String key, String value, String type) {
        int removed = 0;
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonObject entry = array.get(i).getAsJsonObject();
            String entryType = string(entry, "ItemType");
            if (value != null && value.equals(string(entry, key))
                    && (type == null || entryType == null || entryType.isEmpty() || entryType.equals(type))) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private static JsonObject deleted(int count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Deleted", count);
        return answer;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) throw new ApiError(400, "Missing " + key);
        return value;
    }

    private JsonElement json(String file) {
        return JsonParser.parseString(new String(resource(file), StandardCharsets.UTF_8)
                .replace("{base}", baseUrl == null ? "" : baseUrl));
    }

    private static byte[] resource(String name) {
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("api/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String contentType(String path) {
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
