package stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the taxi service's server, which can't be had here: its endpoint
 * (taxi/client_app/get_taxi_light.php, computed from data.json and what earlier requests left) and
 * plain billing stand-ins on https://127.0.0.1, its images on http://127.0.0.1. The billing
 * stand-ins answer unpaid/declined unless a test calls setPaid(true).
 */
public final class TaxiServer {
    /** Each Robolectric sandbox loads this class anew: later starts reach the first one's state. */
    private static final String CONTROLS = "stub.TaxiServer.controls";
    private static final AtomicBoolean PAID = new AtomicBoolean();
    private static JSONObject data;
    /** Priced routes and placed orders by id, each with the customer's phone. */
    private static final Map<String, JSONObject> ROUTES = new HashMap<>(), ORDERS = new HashMap<>();
    /** Given out: "wfp "+form reference, "rivhit "+verification id (to the phone), "token "+card token. */
    private static final Map<String, String> GIVEN = new HashMap<>();
    private static int next;

    private interface Page {
        String answer(HttpExchange exchange, String body) throws Exception;
    }

    /** An error answer's code and text. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private TaxiServer() {
    }

    /**
     * Starts the server once per JVM; each call reloads data.json and makes billing unpaid again.
     */
    public static synchronized void start() {
        if (System.getProperties().get(CONTROLS) == null) {
            serve();
            System.getProperties().put(CONTROLS, new Object[]{(Runnable) TaxiServer::load, PAID, (Consumer<String[]>) TaxiServer::put});
        }
        ((Runnable) ((Object[]) System.getProperties().get(CONTROLS))[0]).run();
    }

    /**
     * Whether the billing stand-ins approve; call after start.
     */
    public static void setPaid(boolean paid) {
        ((AtomicBoolean) ((Object[]) System.getProperties().get(CONTROLS))[1]).set(paid);
    }

    /**
     * Changes one value of the service's data until the next start, e.g. ("setup",
     * "tariff_default", "7"); call after start.
     */
    @SuppressWarnings("unchecked")
    public static void change(String object, String key, String value) {
        ((Consumer<String[]>) ((Object[]) System.getProperties().get(CONTROLS))[2]).accept(new String[]{object, key, value});
    }

    private static synchronized void put(String[] change) {
        try {
            data.getJSONObject(change[0]).put(change[1], change[2]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static synchronized void load() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        ROUTES.clear();
        ORDERS.clear();
        GIVEN.clear();
        next = 100;
        PAID.set(false);
    }

    private static void serve() {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            route(https, "/taxi/client_app/get_taxi_light.php", "application/json", TaxiServer::answer);
            route(https, "/api/iCreditRestApiService.svc/ChargeSimple", "application/json", TaxiServer::rivhit);
            route(https, "/wfp/bind", "text/html", TaxiServer::wfp);
            route(https, "/paystack/charge", "application/json", TaxiServer::paystack);
            https.start();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            route(http, "/taxi/images/", "image/png", null);
            http.start();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pages answer one at a time; one that can't read its request answers 400. No page: an image.
     */
    private static void route(HttpServer server, String path, String type, Page page) {
        server.createContext(path, ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            int code;
            byte[] answer;
            try {
                synchronized (TaxiServer.class) {
                    answer = page != null ? page.answer(ex, body).getBytes(UTF_8) : image(ex.getRequestURI().getPath().substring(1));
                }
                code = answer == null ? 404 : 200;
            } catch (Exception e) {
                code = 400;
                answer = String.valueOf(e).getBytes(UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", code != 200 ? "text/plain" : page == null ? type : type + "; charset=utf-8");
            ex.sendResponseHeaders(code, answer == null ? -1 : answer.length);
            ex.getResponseBody().write(answer == null ? new byte[0] : answer);
            ex.close();
        });
    }

    /**
     * The pairs of a query or form-encoded body; a repeated name keeps its last value.
     */
    private static Map<String, String> pairs(String text) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int at = pair.indexOf('=');
            pairs.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), UTF_8),
                    at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), UTF_8));
        }
        return pairs;
    }

    /**
     * The endpoint: {"command": answer} for the query's parameters and the JSON body merged.
     */
    private static String answer(HttpExchange ex, String body) throws JSONException {
        Map<String, String> query = pairs(ex.getRequestURI().getRawQuery());
        String command = query.getOrDefault("command", "");
        Object answer;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            for (Map.Entry<String, String> pair : query.entrySet()) {
                request.put(pair.getKey(), pair.getValue());
            }
            command = request.optString("command");
            answer = run(command, request, customer(request), "https://" + ex.getRequestHeaders().getFirst("Host"));
        } catch (Fail | JSONException e) {
            answer = new JSONObject().put("status", -1).put("error", e instanceof Fail ? ((Fail) e).code : 3)
                    .put("error_data", e.getMessage());
        }
        return new JSONObject().put(command, answer).toString();
    }

    private static Object run(String command, JSONObject request, JSONObject customer, String site)
            throws JSONException, Fail {
        String phone = customer.getString("phone");
        JSONArray cards = customer.getJSONArray("cards");
        JSONObject ok = new JSONObject().put("status", 1);
        switch (command) {
            case "get_taxi_service":
                return ok.put("api", data.getInt("api")).put("currency", data.getString("currency"))
                        .put("info", data.getJSONObject("info")).put("setup", data.getJSONObject("setup"))
                        .put("tariffs", new JSONObject().put("tariffs", list("tariffs")).put("additional", list("additional")));
            case "calculate_cost":
                return calculate(request, customer, ok);
            case "get_price_by_tariffs":
                JSONObject route = route(request, phone);
                JSONArray prices = new JSONArray();
                for (int i = 0; i < list("tariffs").length(); i++) {
                    String carType = list("tariffs").getJSONObject(i).getString("car_type");
                    double[] price = price(request, customer, carType, route);
                    prices.put(new JSONObject().put("tariff", carType).put("price", String.format(Locale.US, "%.2f", price[0] - price[1])));
                }
                return prices;
            case "create_order":
                JSONObject priced = route(request, phone);
                double[] price = price(request, customer, request.getString("tariff"), priced);
                request.getDouble("bonus");
                request.getBoolean("invoice");
                ORDERS.put(String.valueOf(++next), new JSONObject().put("phone", phone).put("paid", false)
                        .put("cost", round(price[0] - price[1] + priced.getDouble("adding"))));
                return ok.put("id_order", next);
            case "check_default_card":
                for (int i = 0; i < cards.length(); i++) {
                    if (cards.getJSONObject(i).getBoolean("is_default") && cards.getJSONObject(i).getBoolean("verified")) {
                        return ok;
                    }
                }
                return ok.put("status", 2);
            case "get_cards":
                return ok.put("data", cards);
            case "set_default_card":
                JSONObject card = cards.getJSONObject(find(cards, request.getInt("id_card")));
                if (!card.getBoolean("verified")) {
                    throw new Fail(3, "The card is not verified");
                }
                for (int i = 0; i < cards.length(); i++) {
                    cards.getJSONObject(i).put("is_default", cards.getJSONObject(i) == card);
                }
                return ok.put("data", cards);
            case "clear_card":
                cards.remove(find(cards, request.getInt("id_card")));
                return ok;
            case "get_form_bind_card":
                GIVEN.put("wfp bind-" + ++next, phone);
                JSONObject form = new JSONObject().put("merchantAccount", data.getString("wfp_merchant"))
                        .put("orderReference", "bind-" + next).put("orderDate", System.currentTimeMillis() / 1000)
                        .put("amount", 1).put("currency", data.getString("currency")).put("clientPhone", phone)
                        .put("productName", new JSONArray().put("Card verification"))
                        .put("productPrice", new JSONArray().put(1)).put("productCount", new JSONArray().put(1));
                return ok.put("data", new JSONObject().put("url", site + "/wfp/bind").put("body", form));
            case "get_rivhit_card":
                if (customer.getBoolean("rivhit")) {
                    return ok;
                }
                GIVEN.put("rivhit " + ++next, phone);
                return ok.put("status", 2).put("credit_box_token", data.getString("rivhit_box_token"))
                        .put("is_test", true).put("verification_id", next);
            case "add_rivhit_card":
                String token = "token " + request.optString("card_token"), verification = "rivhit " + request.getInt("verification_id");
                if (!"approved".equals(request.optString("status")) || !GIVEN.containsKey(token) || !phone.equals(GIVEN.get(verification))) {
                    throw new Fail(3, "The card was not approved");
                }
                GIVEN.keySet().removeAll(Arrays.asList(token, verification));
                customer.put("rivhit", true);
                return ok;
            case "pay_order":
                JSONObject order = ORDERS.get(request.getString("id_order"));
                if (order == null || !order.getString("phone").equals(phone)) {
                    throw new Fail(3, "No such order");
                }
                if (order.getBoolean("paid")) {
                    return ok.put("complete", true).put("evaluate", true);
                }
                return ok.put("complete", false).put("data", new JSONObject()
                        .put("reference", "order-" + request.getString("id_order")).put("amount", order.getDouble("cost"))
                        .put("currency", data.getString("currency")).put("email", customer.getString("email"))
                        .put("url", site + "/paystack/charge"));
            default:
                throw new Fail(2, "Unknown command");
        }
    }

    private static JSONObject customer(JSONObject request) throws JSONException, Fail {
        for (int i = 0; i < list("customers").length() && data.getString("id_taxi").equals(request.optString("id_taxi")); i++) {
            JSONObject customer = list("customers").getJSONObject(i);
            if (customer.getString("phone").equals(request.optString("phone"))
                    && customer.getString("code").equals(request.optString("code"))) {
                return customer;
            }
        }
        throw new Fail(1, "Wrong phone or code");
    }

    /**
     * Prices the request's route (straight lines between its points, at the city's speed) and
     * keeps it under a new id_route.
     */
    private static JSONObject calculate(JSONObject request, JSONObject customer, JSONObject ok) throws JSONException, Fail {
        JSONArray points = request.getJSONArray("route");
        double km = 0;
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i), last = points.getJSONObject(Math.max(i - 1, 0));
            if (point.getDouble("lat") == 0 && point.getDouble("lng") == 0) {
                throw new Fail(5, "No route");
            }
            double lat = Math.toRadians(point.getDouble("lat")), lastLat = Math.toRadians(last.getDouble("lat"));
            double a = Math.pow(Math.sin((lat - lastLat) / 2), 2) + Math.cos(lat) * Math.cos(lastLat)
                    * Math.pow(Math.sin(Math.toRadians(point.getDouble("lng") - last.getDouble("lng")) / 2), 2);
            km += 2 * 6371 * Math.asin(Math.sqrt(a));
        }
        km = round(km);
        if (points.length() < 1) {
            throw new Fail(5, "No route");
        } else if (km > data.getDouble("max_distance_km")) {
            throw new Fail(4, "The route is too long");
        }
        JSONObject route = new JSONObject().put("phone", customer.getString("phone")).put("distance", km)
                .put("duration", Math.round(km / data.getDouble("speed_kmh") * 60));
        double[] price = price(request, customer, request.getString("tariff"), route);
        double summary = round(price[0] - price[1]), adding = request.has("adding_cost") ? request.getDouble("adding_cost") : 0;
        double most = data.getJSONObject("rates").getJSONObject(request.getString("tariff")).getDouble("max_adding");
        if (adding < 0 || adding > most) {
            throw new Fail(3, "The proposed addition is out of range");
        }
        route.put("adding", adding);
        ROUTES.put(String.valueOf(++next), route);
        return ok.put("id_route", String.valueOf(next)).put("cost", round(summary + adding)).put("distance", km)
                .put("duration", route.getLong("duration")).put("use_time_distance", true)
                .put("adding_cost", round(adding - price[1])).put("pre_order", request.has("advanced")).put("route", points)
                .put("bonus", new JSONObject().put("full", customer.getDouble("bonus")).put("sale", price[1])
                        .put("minute", price[2]).put("distance", price[3]))
                .put("propose", new JSONObject().put("enabled", data.getJSONObject("setup").getBoolean("propose_price"))
                        .put("adding", adding).put("summary", summary).put("adding_price", most)
                        .put("recommended", round(summary + most / 2)));
    }

    /**
     * {price before the bonus sale, the sale, the time part, the distance part} of a route with a
     * tariff, the chosen services and the pre-order fee.
     */
    private static double[] price(JSONObject request, JSONObject customer, String carType, JSONObject route)
            throws JSONException, Fail {
        JSONObject rates = data.getJSONObject("rates").optJSONObject(carType);
        if (rates == null) {
            throw new Fail(6, "No such tariff");
        }
        double distance = round(rates.getDouble("km") * route.getDouble("distance"));
        double time = round(rates.getDouble("minute") * route.getLong("duration"));
        double price = rates.getDouble("start") + distance + time;
        JSONArray chosen = request.getJSONArray("tariff_add");
        for (int i = 0; i < chosen.length(); i++) {
            price += list("additional").getJSONObject(find(list("additional"), chosen.getInt(i))).getDouble("price");
        }
        if (request.has("advanced")) {
            if (!request.getString("advanced").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00")) {
                throw new Fail(3, "Wrong pre-order time");
            }
            price += rates.getDouble("pre_order");
        }
        if (request.getInt("pay_type") < 0 || request.getInt("pay_type") > 2) {
            throw new Fail(3, "Wrong payment type");
        }
        boolean bonus = request.getBoolean("use_bonuses") && data.getJSONObject("setup").getBoolean("use_bonus_system");
        return new double[]{round(price), bonus ? round(Math.min(customer.getDouble("bonus"), price)) : 0, time, distance};
    }

    /**
     * The index of the card (or service) with that id, else error 3.
     */
    private static int find(JSONArray items, int id) throws JSONException, Fail {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        throw new Fail(3, "No such card or service " + id);
    }

    private static JSONObject route(JSONObject request, String phone) throws JSONException, Fail {
        JSONObject route = ROUTES.get(request.getString("id_route"));
        if (route == null || !route.getString("phone").equals(phone)) {
            throw new Fail(5, "No such route");
        }
        return route;
    }

    private static JSONArray list(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    /**
     * Rivhit's charge of a JSON request: when paid, approved with a card token for add_rivhit_card.
     */
    private static String rivhit(HttpExchange ex, String body) throws JSONException {
        new JSONObject(body);
        if (!PAID.get()) {
            return new JSONObject().put("status", "declined").toString();
        }
        String token = UUID.randomUUID().toString();
        GIVEN.put("token " + token, "");
        return new JSONObject().put("status", "approved").put("card_token", token).toString();
    }

    /**
     * WayForPay's card binding form: when paid, the customer of its orderReference gets a new
     * verified card.
     */
    private static String wfp(HttpExchange ex, String body) throws JSONException {
        // WayForPay checks a merchantSignature over the form's fields and rejects a mismatch, but
        // this page reads no signature and looks only at orderReference; while PAID is set an
        // approved reference is removed from GIVEN, so posting it a second time is declined.
        String phone = PAID.get() ? GIVEN.remove("wfp " + pairs(body).get("orderReference")) : null;
        for (int i = 0; phone != null && i < list("customers").length(); i++) {
            if (list("customers").getJSONObject(i).getString("phone").equals(phone)) {
                list("customers").getJSONObject(i).getJSONArray("cards").put(new JSONObject().put("id", ++next)
                        .put("number", "4242 **** **** 4242").put("type", "visa").put("is_default", false).put("verified", true));
            }
        }
        return "<html><body><h1>" + (phone != null ? "Approved" : "Declined") + "</h1></body></html>";
    }

    /**
     * Paystack's charge of a pay_order reference with a card: when paid, the order becomes paid.
     */
    private static String paystack(HttpExchange ex, String body) throws JSONException {
        // Paystack's real charge is authorised by a secret key in the Authorization header and
        // requires the customer's email and an amount in subunits, but this page reads no header,
        // ignores any amount or email, and only checks that the four card fields are present
        // before approving while PAID is set.
        JSONObject request = new JSONObject(body), card = request.getJSONObject("card");
        for (String field : new String[]{"number", "cvv", "expiry_month", "expiry_year"}) {
            card.getString(field);
        }
        String reference = request.getString("reference");
        JSONObject order = reference.startsWith("order-") && PAID.get() ? ORDERS.get(reference.substring(6)) : null;
        if (order != null) {
            order.put("paid", true);
        }
        return new JSONObject().put("status", order != null ? "success" : "declined").toString();
    }

    /**
     * A solid square PNG for an image path that data.json names (a tariff's image, a driver's or
     * car's photo), else null.
     */
    private static byte[] image(String path) throws IOException, JSONException {
        boolean known = false;
        for (int i = 0; i < list("tariffs").length(); i++) {
            known |= path.equals("taxi/images/tariffs/" + list("tariffs").getJSONObject(i).getString("image"));
        }
        for (int i = 0; i < list("drivers").length(); i++) {
            JSONObject driver = list("drivers").getJSONObject(i);
            known |= path.equals(driver.getString("photo")) || path.equals(driver.getString("car_photo"));
        }
        if (!known) {
            return null;
        }
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
