/*
 * Stand-in for the shop's REST server, which cannot be had here. A small HTTP server on 127.0.0.1
 * for the endpoints the app calls, seeded from stubs/shop-data.json, keeping its state in memory and
 * computing every answer from it. SMS sending is a device-side service: the code is printed instead.
 * Product, slide and store images are plain placeholder PNGs drawn by this server.
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.MultipartReader;
import okio.Okio;

public class ShopServer {

    private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX");
    private static final Pattern ID_PATH = Pattern.compile("/api/(cart/update|cart/delete|orders/cancel)/(\\d+)/");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;
    private final int pageSize;

    private final JsonArray categories;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final JsonArray slides;

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, byte[]> storeImages = new HashMap<>();
    private int nextUserId = 1, nextCartId = 1, nextOrderId = 1;

    static class User {
        int id;
        JsonObject profile = new JsonObject();
        int storeImage; // key in storeImages, 0 while the store has no picture
        Set<Integer> favorites = new LinkedHashSet<>();
        Map<Integer, CartLine> cart = new LinkedHashMap<>();
    }

    static class CartLine {
        int id, productId, quantity;
    }

    static class Order {
        int id, userId;
        String status = "обработка";
        JsonObject json;
    }

    public ShopServer(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, JsonObject.class);
        }
        pageSize = data.get("page_size").getAsInt();
        categories = data.getAsJsonArray("categories");
        for (JsonElement c : categories) {
            c.getAsJsonObject().addProperty("image", base + "/media/categories/" + c.getAsJsonObject().get("id").getAsInt() + ".png");
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("main_image", base + "/media/products/" + p.get("id").getAsInt() + ".png");
            products.put(p.get("id").getAsInt(), p);
        }
        slides = data.getAsJsonArray("slides");
        for (int i = 0; i < slides.size(); i++) {
            slides.get(i).getAsJsonObject().addProperty("image", base + "/media/slides/" + (i + 1) + ".png");
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject seed = e.getAsJsonObject();
            User user = newUser(seed.get("phone").getAsString());
            for (String key : seed.keySet()) {
                if (!key.equals("phone") && !key.equals("store_image")) user.profile.add(key, seed.get(key));
            }
            if (seed.has("store_image") && seed.get("store_image").getAsBoolean()) user.storeImage = keepStoreImage(png(96, 64, 7));
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("shop.stub.port", "8000"));
        ShopServer server = new ShopServer(port, System.getProperty("shop.stub.data", "stubs/shop-data.json"));
        server.start();
        System.out.println("Shop stand-in listening on " + server.apiUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The base URL for ApiClient's "shop.api.url" setting. */
    public String apiUrl() {
        return base + "/api/";
    }

    /** The last code sent to a phone, as the SMS would show it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path) throws IOException {
        Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/media/")) {
            media(ex, path);
            return;
        }
        switch (method + " " + path) {
            case "GET /api/sliders/":
                send(ex, 200, slides);
                return;
            case "GET /api/categories/":
                send(ex, 200, categories);
                return;
            case "GET /api/products/":
                products(ex, query);
                return;
            case "POST /api/send_code/":
                sendCode(ex, body(ex));
                return;
            case "POST /api/verify_code/":
                verifyCode(ex, body(ex));
                return;
            case "POST /api/token/refresh/":
                refresh(ex, body(ex));
                return;
            default:
        }
        User user = accessTokens.get(bearer(ex));
        if (user == null) {
            send(ex, 401, error("Given token not valid"));
            return;
        }
        Matcher m = ID_PATH.matcher(path);
        String key = m.matches() ? method + " /api/" + m.group(1) + "/{id}/" : method + " " + path;
        int id = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        switch (key) {
            case "GET /api/me/":
                send(ex, 200, profile(user));
                return;
            case "PATCH /api/me/update/":
                updateProfile(ex, user);
                return;
            case "GET /api/cart/":
                send(ex, 200, cart(user));
                return;
            case "POST /api/cart/add/":
                addToCart(ex, user, body(ex));
                return;
            case "PATCH /api/cart/update/{id}/":
                updateCart(ex, user, id, body(ex));
                return;
            case "DELETE /api/cart/delete/{id}/":
                send(ex, user.cart.remove(id) != null ? 204 : 404, null);
                return;
            case "GET /api/favorites/":
                JsonArray favorites = new JsonArray();
                user.favorites.forEach(pid -> favorites.add(products.get(pid)));
                send(ex, 200, favorites);
                return;
            case "POST /api/favorites/add_remove/":
                toggleFavorite(ex, user, body(ex));
                return;
            case "GET /api/orders/":
                JsonArray list = new JsonArray();
                orders.values().stream().filter(o -> o.userId == user.id).forEach(o -> list.add(orderJson(o)));
                send(ex, 200, list);
                return;
            case "POST /api/orders/create/":
                createOrder(ex, user, body(ex));
                return;
            case "PATCH /api/orders/cancel/{id}/":
                cancelOrder(ex, user, id);
                return;
            default:
                send(ex, 404, error("Not found"));
        }
    }

    private void products(HttpExchange ex, Map<String, List<String>> query) throws IOException {
        List<JsonObject> matches = new ArrayList<>();
        String search = first(query, "search");
        int category = search == null ? Integer.parseInt(first(query, "category", "1")) : 1;
        for (JsonObject p : products.values()) {
            if (search != null) {
                String needle = search.toLowerCase(Locale.ROOT);
                if (p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                        || p.get("description").getAsString().toLowerCase(Locale.ROOT).contains(needle)) matches.add(p);
            } else if (category == 1 || p.get("category").getAsInt() == category) {
                matches.add(p);
            }
        }
        int page = Integer.parseInt(first(query, "page", "1"));
        int from = (page - 1) * pageSize;
        if (page < 1 || (from >= matches.size() && page > 1)) {
            send(ex, 404, error("Invalid page."));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", matches.size());
        boolean more = from + pageSize < matches.size();
        String params = search != null ? "search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "category=" + category;
        result.addProperty("next", more ? base + "/api/products/?" + params + "&page=" + (page + 1) : null);
        JsonArray results = new JsonArray();
        matches.subList(from, Math.min(from + pageSize, matches.size())).forEach(results::add);
        result.add("results", results);
        send(ex, 200, result);
    }

    private void sendCode(HttpExchange ex, JsonObject body) throws IOException {
        String phone = string(body, "phone");
        if (phone == null || phone.trim().isEmpty()) {
            send(ex, 400, error("phone is required"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        send(ex, 200, null);
    }

    private void verifyCode(HttpExchange ex, JsonObject body) throws IOException {
        String phone = string(body, "phone");
        String code = string(body, "code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            send(ex, 400, error("Invalid code"));
            return;
        }
        codes.remove(phone);
        User user = usersByPhone.containsKey(phone) ? usersByPhone.get(phone) : newUser(phone);
        String refresh = token();
        refreshTokens.put(refresh, user);
        send(ex, 200, tokens(user, refresh));
    }

    private void refresh(HttpExchange ex, JsonObject body) throws IOException {
        String refresh = string(body, "refresh");
        User user = refresh == null ? null : refreshTokens.get(refresh);
        if (user == null) {
            send(ex, 401, error("Token is invalid or expired"));
            return;
        }
        send(ex, 200, tokens(user, refresh));
    }

    private JsonObject tokens(User user, String refresh) {
        String access = token();
        accessTokens.put(access, user);
        JsonObject result = new JsonObject();
        result.addProperty("access", access);
        result.addProperty("refresh", refresh);
        return result;
    }

    private JsonObject profile(User user) {
        JsonObject result = user.profile.deepCopy();
        result.addProperty("id", user.id);
        result.addProperty("store_image", user.storeImage == 0 ? null : base + "/media/store/" + user.storeImage + ".png");
        JsonArray favorites = new JsonArray();
        user.favorites.forEach(favorites::add);
        result.add("favorite_products", favorites);
        return result;
    }

    private void updateProfile(HttpExchange ex, User user) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            send(ex, 400, error("multipart body expected"));
            return;
        }
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(ex.getRequestBody())), boundary.group(1))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(String.valueOf(part.headers().get("Content-Disposition")));
                if (!name.find()) continue;
                String field = name.group(1);
                if (field.equals("store_image")) {
                    user.storeImage = keepStoreImage(part.body().readByteArray());
                } else if (field.equals("first_name") || field.equals("last_name") || field.equals("store_address") || field.equals("store_phone")) {
                    user.profile.addProperty(field, part.body().readUtf8());
                }
            }
        }
        send(ex, 200, profile(user));
    }

    private JsonArray cart(User user) {
        JsonArray result = new JsonArray();
        for (CartLine line : user.cart.values()) {
            JsonObject product = products.get(line.productId);
            JsonObject json = new JsonObject();
            json.addProperty("id", line.id);
            json.add("product", product);
            json.addProperty("quantity", line.quantity);
            json.addProperty("total_price", price(product).multiply(BigDecimal.valueOf(line.quantity)));
            result.add(json);
        }
        return result;
    }

    private void addToCart(HttpExchange ex, User user, JsonObject body) throws IOException {
        int productId = integer(body, "product_id");
        int quantity = body.has("quantity") ? integer(body, "quantity") : 1;
        if (!products.containsKey(productId) || quantity < 1) {
            send(ex, 400, error("Unknown product or quantity"));
            return;
        }
        for (CartLine line : user.cart.values()) {
            if (line.productId == productId) {
                line.quantity += quantity;
                send(ex, 200, null);
                return;
            }
        }
        CartLine line = new CartLine();
        line.id = nextCartId++;
        line.productId = productId;
        line.quantity = quantity;
        user.cart.put(line.id, line);
        send(ex, 201, null);
    }

    private void updateCart(HttpExchange ex, User user, int id, JsonObject body) throws IOException {
        CartLine line = user.cart.get(id);
        int quantity = body.has("quantity") ? integer(body, "quantity") : 0;
        if (line == null || quantity < 1) {
            send(ex, line == null ? 404 : 400, error(line == null ? "Not found" : "quantity must be at least 1"));
            return;
        }
        line.quantity = quantity;
        send(ex, 200, null);
    }

    private void toggleFavorite(HttpExchange ex, User user, JsonObject body) throws IOException {
        int productId = integer(body, "product_id");
        if (!products.containsKey(productId)) {
            send(ex, 404, error("Unknown product"));
            return;
        }
        if (!user.favorites.remove(productId)) user.favorites.add(productId);
        send(ex, 200, null);
    }

    private void createOrder(HttpExchange ex, User user, JsonObject body) throws IOException {
        JsonArray requested = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
        JsonArray items = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : requested) {
            JsonObject product = products.get(integer(e.getAsJsonObject(), "product_id"));
            int quantity = integer(e.getAsJsonObject(), "quantity");
            if (product == null || quantity < 1) {
                send(ex, 400, error("Unknown product or quantity"));
                return;
            }
            JsonObject item = new JsonObject();
            item.add("product_id", product.get("id"));
            item.add("name", product.get("name"));
            item.addProperty("price", price(product));
            item.addProperty("quantity", quantity);
            item.add("image", product.get("main_image"));
            items.add(item);
            total = total.add(price(product).multiply(BigDecimal.valueOf(quantity)));
        }
        if (items.size() == 0) {
            send(ex, 400, error("No items"));
            return;
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.userId = user.id;
        order.json = new JsonObject();
        order.json.addProperty("id", order.id);
        order.json.addProperty("total_sum", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.json.addProperty("created_at", OffsetDateTime.now().format(CREATED_AT));
        order.json.addProperty("comments", string(body, "comments"));
        order.json.add("items", items);
        orders.put(order.id, order);
        for (JsonElement item : items) {
            int productId = item.getAsJsonObject().get("product_id").getAsInt();
            user.cart.values().removeIf(line -> line.productId == productId);
        }
        send(ex, 201, orderJson(order));
    }

    private void cancelOrder(HttpExchange ex, User user, int id) throws IOException {
        Order order = orders.get(id);
        if (order == null || order.userId != user.id) {
            send(ex, 404, error("Not found"));
        } else if (!order.status.equals("обработка")) {
            send(ex, 400, error("Заказ в статусе «" + order.status + "» нельзя отменить"));
        } else {
            order.status = "отменен";
            send(ex, 200, orderJson(order));
        }
    }

    private JsonObject orderJson(Order order) {
        JsonObject json = order.json.deepCopy();
        json.addProperty("status", order.status);
        return json;
    }

    /** Every upload is kept under an address of its own, numbered as they arrive. */
    private int keepStoreImage(byte[] image) {
        storeImages.put(storeImages.size() + 1, image);
        return storeImages.size();
    }

    private void media(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/media/(\\w+)/(\\d+)\\.png").matcher(path);
        if (!m.matches()) {
            send(ex, 404, error("Not found"));
            return;
        }
        int id = Integer.parseInt(m.group(2));
        byte[] image = null;
        if (m.group(1).equals("store")) {
            image = storeImages.get(id);
        } else {
            image = png(96, 96, id + m.group(1).length());
        }
        if (image == null) {
            send(ex, 404, error("Not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, image.length);
        ex.getResponseBody().write(image);
    }

    /** A solid placeholder image; the seed picks one of a few clearly different colours. */
    private static byte[] png(int width, int height, int seed) throws IOException {
        Color[] colors = {new Color(0x1E88E5), new Color(0x43A047), new Color(0xFB8C00), new Color(0x8E24AA), new Color(0x00897B), new Color(0xE53935)};
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colors[Math.floorMod(seed, colors.length)]);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private User newUser(String phone) {
        User user = new User();
        user.id = nextUserId++;
        user.profile.addProperty("username", phone);
        usersByPhone.put(phone, user);
        return user;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static BigDecimal price(JsonObject product) {
        return new BigDecimal(product.get("price").getAsString());
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? null : gson.fromJson(text, JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static int integer(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : 0;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            result.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static String first(Map<String, List<String>> query, String key, String fallback) {
        String value = first(query, key);
        return value == null ? fallback : value;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("detail", message);
        return json;
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
