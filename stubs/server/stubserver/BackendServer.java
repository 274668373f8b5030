/*
 * Stand-in for the app's backend (not the real server, which can't be had): a small JDK HTTP server written from the
 * app's callers, contract in notes/API.md. It serves `/api?op=N...` (ops 1, 2, 3, 4 and 5 as POSTs, 7 with its
 * FuncNames, 9) and placeholder images under `/images/<kind>/<id>.png|.jpg`, on 127.0.0.1:18090 (system property
 * `stubserver.port`). It reads stubs/server/seed.json (relative to the working directory; system property
 * `stubserver.seed`) and keeps its own state in memory: customers, cards, codes sent, redemptions, feedbacks, orders.
 * Every answer is computed from the request, the seed and that state. It prints each code it sends.
 *
 * A small front door on the public port hands each connection to the JDK server on an inner port, after escaping
 * the characters that clients send raw in the request line (OkHttp leaves `|` as is) and that java.net.URI, and so
 * com.sun.net.httpserver, would refuse with a 400. It asks for one exchange a connection.
 *
 * Run alone: `mvn -B -q test-compile exec:java@server`. Tests: BackendServer.ensureStarted() (once per JVM, also from
 * Robolectric's sandbox class loader: the server lives in the outermost loader that sees this class, and the static
 * accessors reach it there).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18090;
    private static final int MAX_OTP_ATTEMPTS = 3;
    /** image folder -> seed list and the id key its file names use */
    private static final Map<String, String[]> IMAGE_SOURCES = Map.of(
            "stations", new String[]{"Stations", "Station_ID"}, "services", new String[]{"Services", "Service_ID"},
            "notifications", new String[]{"Notifications", "N_ID"}, "gifts", new String[]{"Gifts", "PosSrl"},
            "promos", new String[]{"AbsherPromotions", "P_ID"});

    private static BackendServer instance;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> images = new HashMap<>();
    private final int port;

    // state, reset from the seed by load()
    private JsonObject seed;
    private Map<String, Map<String, String>> customers;   // national number -> record (JSON names)
    private Map<String, String> cards;                     // card number -> valid | used | cancelled
    private Map<String, String> codes;                     // national number -> code waiting to be checked
    private Map<String, Integer> wrongAttempts;            // national number -> wrong tries of that code
    private Map<String, String> lastCodes;                 // national number -> last code sent
    private List<Map<String, String>> feedbacks;
    private List<Map<String, String>> orders;
    private Map<String, Integer> served;                   // op=7 FuncName -> requests received
    private int nextCustomerNo;
    private int nextDigitalCard;
    private int nextTrxId;

    private BackendServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void ensureStarted() {
        Class<?> home = home();
        if (home != BackendServer.class) {
            relay(home, "ensureStarted");
            return;
        }
        synchronized (BackendServer.class) {
            if (instance != null) {
                return;
            }
            BackendServer server = new BackendServer(Integer.getInteger("stubserver.port", DEFAULT_PORT));
            try {
                server.load();
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            instance = server;
        }
    }

    // ---- accessors for tests: plain JDK types, so that they cross class loaders ----

    /** The last code sent to this phone (any form: 962..., 07..., 7...), or null. */
    public static String lastCode(String phone) {
        Class<?> home = home();
        if (home != BackendServer.class) {
            return (String) relay(home, "lastCode", phone);
        }
        BackendServer s = running();
        synchronized (s) {
            return s.lastCodes.get(national(phone));
        }
    }

    /** A copy of the stored customer record (Phone, Password, FirstName, ..., CardNo, PointsBal), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> customer(String phone) {
        Class<?> home = home();
        if (home != BackendServer.class) {
            return (Map<String, String>) relay(home, "customer", phone);
        }
        BackendServer s = running();
        synchronized (s) {
            Map<String, String> c = s.customers.get(national(phone));
            return c == null ? null : new LinkedHashMap<>(c);
        }
    }

    /** The customer's points balance, or -1 for an unknown phone. */
    public static long points(String phone) {
        Map<String, String> c = customer(phone);
        return c == null ? -1 : Long.parseLong(c.get("PointsBal"));
    }

    /** The feedbacks received by op=4, oldest first, each with the FB_* fields sent. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> feedbacks() {
        Class<?> home = home();
        if (home != BackendServer.class) {
            return (List<Map<String, String>>) relay(home, "feedbacks");
        }
        BackendServer s = running();
        synchronized (s) {
            return new ArrayList<>(s.feedbacks);
        }
    }

    /** The diesel orders received by op=5, oldest first, each with the fields sent. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> orders() {
        Class<?> home = home();
        if (home != BackendServer.class) {
            return (List<Map<String, String>>) relay(home, "orders");
        }
        BackendServer s = running();
        synchronized (s) {
            return new ArrayList<>(s.orders);
        }
    }

    /** How many op=7 requests of this FuncName came in since the last reset. */
    public static int served(String func) {
        Class<?> home = home();
        if (home != BackendServer.class) {
            return (Integer) relay(home, "served", func);
        }
        BackendServer s = running();
        synchronized (s) {
            return s.served.getOrDefault(func, 0);
        }
    }

    /** Puts the state back to the seed (customers, cards, codes, feedbacks, orders, requests counted). */
    public static void reset() {
        Class<?> home = home();
        if (home != BackendServer.class) {
            relay(home, "reset");
            return;
        }
        BackendServer s = running();
        synchronized (s) {
            try {
                s.load();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static BackendServer running() {
        ensureStarted();
        return instance;
    }

    /** This class as loaded by the outermost class loader that can see it. */
    private static Class<?> home() {
        Class<?> home = BackendServer.class;
        for (ClassLoader l = BackendServer.class.getClassLoader().getParent(); l != null; l = l.getParent()) {
            try {
                home = Class.forName(BackendServer.class.getName(), false, l);
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        return home;
    }

    private static Object relay(Class<?> home, String name, Object... args) {
        try {
            for (Method m : home.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- start-up ----

    private void load() throws IOException {
        String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        customers = new LinkedHashMap<>();
        cards = new LinkedHashMap<>();
        codes = new HashMap<>();
        wrongAttempts = new HashMap<>();
        lastCodes = new HashMap<>();
        feedbacks = new ArrayList<>();
        orders = new ArrayList<>();
        served = new HashMap<>();
        nextCustomerNo = 100001;
        nextDigitalCard = 1;
        nextTrxId = 1;
        for (JsonElement e : seed.getAsJsonArray("Cards")) {
            cards.put(e.getAsJsonObject().get("CardNo").getAsString(), e.getAsJsonObject().get("Status").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("Customers")) {
            Map<String, String> c = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                c.put(f.getKey(), f.getValue().getAsString());
            }
            c.put("CustomerNo", String.valueOf(nextCustomerNo++));
            c.putIfAbsent("RedeemPoints", "0");
            c.putIfAbsent("LastTrxDate", "");
            cards.put(c.get("CardNo"), "used");
            customers.put(national(c.get("Phone")), c);
        }
    }

    private void start() throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket front = new ServerSocket(port, 50, loopback);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stubserver-exchange")));
        // threads inherit daemon status: started from a daemon thread, the JDK's dispatcher won't keep a JVM alive
        Thread starter = daemon(http::start, "stubserver-start");
        starter.start();
        starter.join();
        int inner = http.getAddress().getPort();
        daemon(() -> accept(front, inner), "stubserver-front").start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- front door ----

    private void accept(ServerSocket front, int inner) {
        while (true) {
            try {
                Socket client = front.accept();
                daemon(() -> pass(client, inner), "stubserver-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pass(Socket client, int inner) {
        try (Socket c = client; Socket up = new Socket(InetAddress.getByName("127.0.0.1"), inner)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                line.write(b);
            }
            String requestLine = line.toString(StandardCharsets.ISO_8859_1.name()).trim();
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            if (first < 0 || last <= first) {
                return;
            }
            StringBuilder target = new StringBuilder();
            for (char ch : requestLine.substring(first + 1, last).toCharArray()) {
                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || "-._~%:/?&=+;,@!$'()*".indexOf(ch) >= 0) {
                    target.append(ch);
                } else {
                    target.append(String.format("%%%02X", (int) ch));
                }
            }
            OutputStream upOut = up.getOutputStream();
            upOut.write((requestLine.substring(0, first) + " " + target + requestLine.substring(last) + "\r\nConnection: close\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            upOut.flush();
            daemon(() -> {
                try {
                    in.transferTo(upOut);
                } catch (IOException ignored) {
                    // the exchange is over
                }
            }, "stubserver-body").start();
            up.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] png;
                synchronized (this) {
                    png = image(path.substring("/images/".length()));
                }
                send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
                        png == null ? ("no image " + path).getBytes(StandardCharsets.UTF_8) : png);
                return;
            }
            if (!path.equals("/api")) {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            Object answer;
            synchronized (this) {
                answer = api(ex, query, new String(body, StandardCharsets.UTF_8));
            }
            if (answer instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (BadRequest e) {
            send(ex, 400, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException | IOException e) {
            throw new BadRequest("bad percent-encoding: " + s);
        }
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private Object api(HttpExchange ex, Map<String, String> query, String body) {
        String op = query.getOrDefault("op", "");
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        if (post != (op.equals("4") || op.equals("5"))) {
            throw new BadRequest("op=" + op + " does not take " + ex.getRequestMethod());
        }
        switch (op) {
            case "1":
                return appData();
            case "2":
                return distances(query.get("MyLoc"), query.get("Lang"));
            case "3":
                return data("Notifications", seed.get("Notifications"));
            case "4":
                return keep(body, "Feedback", feedbacks);
            case "5":
                return keep(body, "GasOrder", orders);
            case "7":
                String param = query.get("param");
                String func = query.get("FuncName");
                if (param == null || func == null) {
                    throw new BadRequest("op=7 needs param and FuncName");
                }
                served.merge(func, 1, Integer::sum);
                return loyalty(func, param.split("\\|", -1), "http://" + ex.getRequestHeaders().getFirst("Host"));
            case "9":
                return data("AbsherPromotions", seed.get("AbsherPromotions"));
            default:
                throw new BadRequest("unknown op: " + op);
        }
    }

    private static Map<String, Object> data(String key, Object list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, list);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Status", "OK");
        r.put("Data", data);
        return r;
    }

    // ---- op=1, 2, 4, 5 ----

    private Map<String, Object> appData() {
        JsonArray stations = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("Stations")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.addProperty("Gas_Products_AR", names("Gas_Products", "Gas_ID", "Gas_Desc_Ar", st.get("GasProduct_IDs").getAsString(), "، "));
            st.addProperty("Gas_Products_EN", names("Gas_Products", "Gas_ID", "Gas_Desc_En", st.get("GasProduct_IDs").getAsString(), ", "));
            st.addProperty("Services_AR", names("Services", "Service_ID", "Service_Desc_Ar", st.get("Services_IDs").getAsString(), "، "));
            st.addProperty("Services_EN", names("Services", "Service_ID", "Service_Desc_En", st.get("Services_IDs").getAsString(), ", "));
            stations.add(st);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ServicesImagesVersion", seed.get("ServicesImagesVersion").getAsString());
        data.put("EFill_URL", seed.get("EFill_URL").getAsString());
        data.put("CallCenterNO", seed.get("CallCenterNO").getAsString());
        data.put("Services", seed.get("Services"));
        data.put("Gas_Products", seed.get("Gas_Products"));
        data.put("Stations", stations);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Status", "OK");
        r.put("Data", data);
        return r;
    }

    /** The names of the ids in a "1,3," list, looked up in a seed list. */
    private String names(String list, String idKey, String nameKey, String ids, String separator) {
        List<String> names = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get(idKey).getAsString().equals(id.trim())) {
                    names.add(e.getAsJsonObject().get(nameKey).getAsString());
                }
            }
        }
        return String.join(separator, names);
    }

    private Map<String, Object> distances(String myLoc, String lang) {
        double[] me = latLng(myLoc);
        if (me == null) {
            throw new BadRequest("MyLoc must be lat,lng: " + myLoc);
        }
        String unit = "ar".equals(lang) ? " كم" : " km";
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("Stations")) {
            JsonObject st = e.getAsJsonObject();
            double[] at = latLng(st.get("Station_GPS").getAsString());
            Map<String, String> d = new LinkedHashMap<>();
            d.put("Station_ID", st.get("Station_ID").getAsString());
            d.put("StationDist", String.format(Locale.US, "%.1f", km(me, at)) + unit);
            list.add(d);
        }
        return data("StationsDist", list);
    }

    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** op=4/5: the raw body is JSON (sent as form-urlencoded but not form-encoded). */
    private String keep(String body, String key, List<Map<String, String>> store) {
        JsonArray items;
        try {
            items = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray(key);
        } catch (RuntimeException e) {
            items = null;
        }
        if (items == null || items.size() == 0) {
            throw new BadRequest("error: the body needs {\"" + key + "\":[...]}");
        }
        for (JsonElement e : items) {
            Map<String, String> item = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                item.put(f.getKey(), f.getValue().isJsonNull() ? null : f.getValue().getAsString());
            }
            store.add(item);
            System.out.println(key + " received: " + item);
        }
        return "success";
    }

    // ---- op=7 ----

    private Object loyalty(String func, String[] p, String base) {
        switch (func) {
            case "CustomerLogin": {
                Map<String, String> c = customers.get(national(p[0]));
                if (c == null) {
                    return result(20, "This mobile number is not registered");
                }
                if (p.length < 2 || !c.get("Password").equals(p[1])) {
                    return result(30, "Wrong mobile number or password");
                }
                Map<String, Object> r = result(0, "Logged in");
                r.put("UserID", c.get("CustomerNo"));
                r.put("UserName", c.get("FirstName") + " " + c.get("LastName"));
                return r;
            }
            case "GetCustomerContactInfo": {
                Map<String, String> c = customers.get(national(p[0]));
                List<Map<String, Object>> records = new ArrayList<>();
                Map<String, Object> r = c == null ? result(20, "This mobile number is not registered") : result(0, "Found");
                if (c != null) {
                    Map<String, Object> rec = new LinkedHashMap<>();
                    for (String k : Arrays.asList("FirstName", "LastName", "ContactEmail", "ContactDateOfBirth", "ContactGender")) {
                        rec.put(k, c.get(k));
                    }
                    rec.put("CityID", Integer.parseInt(c.get("CityID")));
                    rec.put("CustAddress", c.get("CustAddress"));
                    records.add(rec);
                }
                r.put("CustContactRecord", records);
                return r;
            }
            case "GetCustomerBalance": {
                Map<String, String> c = customers.get(national(p[0]));
                if (c == null) {
                    return result(20, "This mobile number is not registered");
                }
                Map<String, Object> bal = new LinkedHashMap<>();
                bal.put("CustomerNo", c.get("CustomerNo"));
                bal.put("CustomerName", c.get("FirstName") + " " + c.get("LastName"));
                bal.put("PointsBal", c.get("PointsBal"));
                bal.put("RedeemPoints", c.get("RedeemPoints"));
                bal.put("LastTrxDate", c.get("LastTrxDate"));
                bal.put("CustomerStatus", "Active");
                Map<String, Object> r = result(0, "Found");
                r.put("CustBalRecord", bal);
                return r;
            }
            case "GetCustomerLoyaltyCards": {
                Map<String, String> c = customers.get(national(p[0]));
                List<Map<String, String>> rows = new ArrayList<>();
                Map<String, Object> r = c == null ? result(20, "This mobile number is not registered") : result(0, "Found");
                if (c != null) {
                    Map<String, String> card = new LinkedHashMap<>();
                    card.put("Srl", "1");
                    card.put("CardNo", c.get("CardNo"));
                    card.put("CardStatus", "Active");
                    card.put("CardType", c.get("CardNo").startsWith("7") ? "Digital" : "Physical");
                    card.put("PurseBalance", c.get("PointsBal"));
                    card.put("AllowRedeem", "Y");
                    rows.add(card);
                }
                r.put("CustLoyRecord", new LinkedHashMap<>());
                r.put("CustLoyCardRowRecords", rows);
                return r;
            }
            case "ReplaceLoyaltyCard": {
                Map<String, String> c = customers.get(national(p[0]));
                if (c == null) {
                    return result(20, "This mobile number is not registered");
                }
                String card = p.length < 2 ? "" : p[1].trim();
                Map<String, Object> refused = cardRefused(card);
                if (refused != null) {
                    return refused;
                }
                cards.put(c.get("CardNo"), "cancelled");
                cards.put(card, "used");
                c.put("CardNo", card);
                return result(0, "Card replaced");
            }
            case "ValidateCardNoForRegn": {
                Map<String, Object> refused = cardRefused(p[0].trim());
                return refused != null ? refused : result(0, "Card is valid");
            }
            case "GetCities": {
                List<JsonElement> cities = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("Cities")) {
                    if (e.getAsJsonObject().get("CountryCode").getAsString().equalsIgnoreCase(p[0].trim())) {
                        cities.add(e);
                    }
                }
                Map<String, Object> r = result(0, "Found");
                r.put("CityRecord", cities);
                return r;
            }
            case "GetLoyalityAddressesData": {
                List<JsonElement> addresses = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("Addresses")) {
                    if (e.getAsJsonObject().get("CityID").getAsString().equals(p[0].trim())) {
                        addresses.add(e);
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("LoyalityAddresses", addresses);
                Map<String, Object> r = result(0, "Found");
                r.put("Data", data);
                return r;
            }
            case "GenerateNewOTP": {
                String phone = p.length < 2 ? "" : p[1];
                if (national(phone).length() < 7) {
                    return result(1, "Invalid mobile number");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(national(phone), code);
                lastCodes.put(national(phone), code);
                wrongAttempts.put(national(phone), 0);
                System.out.println("code for " + phone + ": " + code);
                return result(0, "Code sent");
            }
            case "ValidateOTP": {
                String key = national(p.length < 2 ? "" : p[1]);
                String code = codes.get(key);
                if (code == null) {
                    return wrongAttempts.containsKey(key) ? result(10, "Too many attempts, ask for a new code")
                            : result(12, "No code was sent to this number");
                }
                if (p.length >= 3 && code.equals(p[2].trim())) {
                    codes.remove(key);
                    wrongAttempts.remove(key);
                    return result(0, "Code verified");
                }
                int tries = wrongAttempts.merge(key, 1, Integer::sum);
                if (tries >= MAX_OTP_ATTEMPTS) {
                    codes.remove(key);
                    return result(9, "Too many wrong codes, ask for a new code");
                }
                return result(11, "Wrong code");
            }
            case "RegisterLoyaltyCustomer":
            case "StandaloneLoyaltyCustomerRegn": {
                if (p.length < 10) {
                    return result(1, "Missing registration fields");
                }
                String key = national(p[3]);
                if (key.length() < 7) {
                    return result(1, "Invalid mobile number");
                }
                if (customers.containsKey(key)) {
                    return result(21, "This mobile number is already registered");
                }
                String card;
                if (func.equals("StandaloneLoyaltyCustomerRegn")) {
                    card = String.format("70001%05d", nextDigitalCard++);
                } else {
                    card = p[0].trim();
                    Map<String, Object> refused = cardRefused(card);
                    if (refused != null) {
                        return refused;
                    }
                }
                Map<String, Object> invalid = invalidContact(p[5], p[7], p[9]);
                if (invalid != null) {
                    return invalid;
                }
                Map<String, String> c = new LinkedHashMap<>();
                c.put("Phone", "962" + key);
                c.put("Password", p[9]);
                c.put("FirstName", p[1]);
                c.put("LastName", p[2]);
                c.put("ContactEmail", p[4]);
                c.put("ContactDateOfBirth", p[5]);
                c.put("ContactGender", p[6]);
                c.put("CityID", p[7].trim());
                c.put("CustAddress", p[8]);
                c.put("CardNo", card);
                c.put("PointsBal", "0");
                c.put("CustomerNo", String.valueOf(nextCustomerNo++));
                c.put("RedeemPoints", "0");
                c.put("LastTrxDate", "");
                cards.put(card, "used");
                customers.put(key, c);
                return result(0, "Registered, card " + card);
            }
            case "UpdateMobileNo": {
                Map<String, String> c = customers.get(national(p[0]));
                if (c == null) {
                    return result(20, "This mobile number is not registered");
                }
                if (p.length < 3 || !c.get("Password").equals(p[2])) {
                    return result(30, "Wrong password");
                }
                String key = national(p[1]);
                if (key.length() < 7) {
                    return result(1, "Invalid mobile number");
                }
                if (customers.containsKey(key)) {
                    return result(21, "This mobile number is already registered");
                }
                customers.remove(national(p[0]));
                c.put("Phone", "962" + key);
                customers.put(key, c);
                return result(0, "Mobile number changed");
            }
            case "LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink": {
                Map<String, String> c = customers.get(national(p[0]));
                if (c == null || p.length < 2 || !c.get("ContactDateOfBirth").equals(p[1].trim())) {
                    return result(40, "Mobile number and birth date do not match");
                }
                String password = "Pw" + String.format("%06d", random.nextInt(1000000));
                c.put("Password", password);
                System.out.println("new password for " + c.get("Phone") + " (sent to " + c.get("ContactEmail") + "): " + password);
                return result(0, "A new password was sent");
            }
            case "UpdateCustomerContactInfo": {
                Map<String, String> c = customers.get(national(p[0]));
                if (c == null) {
                    return result(20, "This mobile number is not registered");
                }
                if (p.length < 8) {
                    return result(1, "Missing profile fields");
                }
                Map<String, Object> invalid = invalidContact(p[4], p[6], "-");
                if (invalid != null) {
                    return invalid;
                }
                c.put("FirstName", p[1]);
                c.put("LastName", p[2]);
                c.put("ContactEmail", p[3]);
                c.put("ContactDateOfBirth", p[4]);
                c.put("ContactGender", p[5]);
                c.put("CityID", p[6].trim());
                c.put("CustAddress", p[7]);
                return result(0, "Profile updated");
            }
            case "GetRedemptionOfferItems": {
                List<Map<String, String>> items = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("Gifts")) {
                    Map<String, String> item = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                        item.put(f.getKey(), f.getValue().getAsString());
                    }
                    item.put("ItemUrl", base + "/images/gifts/" + item.get("PosSrl") + ".jpg");
                    item.put("UseForLoyRedm", "Y");
                    item.put("ItemListStatus", "A");
                    items.add(item);
                }
                Map<String, Object> r = result(0, "Found");
                r.put("PosItemLstRecord", items);
                return r;
            }
            case "RedeemProduct": {
                Map<String, String> c = null;
                for (Map<String, String> each : customers.values()) {
                    if (each.get("CardNo").equals(p[0].trim())) {
                        c = each;
                    }
                }
                if (c == null) {
                    return result(50, "Unknown card number");
                }
                JsonObject gift = null;
                for (JsonElement e : seed.getAsJsonArray("Gifts")) {
                    if (p.length > 1 && e.getAsJsonObject().get("PosSrl").getAsString().equals(p[1].trim())) {
                        gift = e.getAsJsonObject();
                    }
                }
                if (gift == null) {
                    return result(90, "Unknown item");
                }
                long qty;
                try {
                    qty = Long.parseLong(p[2].trim());
                } catch (RuntimeException e) {
                    qty = 0;
                }
                if (qty < 1) {
                    return result(1, "Invalid quantity");
                }
                long cost = qty * Long.parseLong(gift.get("PointsNeedToRedeem").getAsString());
                long balance = Long.parseLong(c.get("PointsBal"));
                if (balance < cost) {
                    return result(80, "Not enough points");
                }
                c.put("PointsBal", String.valueOf(balance - cost));
                c.put("RedeemPoints", String.valueOf(Long.parseLong(c.get("RedeemPoints")) + cost));
                c.put("LastTrxDate", p.length > 3 ? p[3] : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                Map<String, Object> r = result(0, "Redeemed");
                r.put("AuthCode", String.format("%06d", random.nextInt(1000000)));
                r.put("OnlineTrxID", String.valueOf(nextTrxId++));
                r.put("AwardPoints", "0");
                r.put("RedeemPoints", String.valueOf(cost));
                r.put("PointsBal", c.get("PointsBal"));
                return r;
            }
            default:
                return result(99, "Unknown FuncName: " + func);
        }
    }

    private Map<String, Object> result(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ResponseCode", code);
        r.put("ResponseMessage", message);
        r.put("CustType", 1);
        return r;
    }

    /** Card rules: unknown 50, used 60, cancelled 70; null when the card is free. */
    private Map<String, Object> cardRefused(String card) {
        String status = cards.get(card);
        if (status == null) {
            return result(50, "Unknown card number");
        }
        if (status.equals("used")) {
            return result(60, "This card is already used");
        }
        if (status.equals("cancelled")) {
            return result(70, "This card is cancelled");
        }
        return null;
    }

    private Map<String, Object> invalidContact(String dob, String cityId, String password) {
        if (!dob.trim().matches("\\d{4}-\\d{2}-\\d{2}")) {
            return result(1, "Birth date must be yyyy-MM-dd");
        }
        if (!cityId.trim().matches("\\d+")) {
            return result(1, "Invalid city");
        }
        if (password.isEmpty()) {
            return result(1, "Password is empty");
        }
        return null;
    }

    /** A phone as its national number: digits only, without 00, 962 and leading zeros. */
    private static String national(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.startsWith("00")) {
            digits = digits.substring(2);
        }
        if (digits.startsWith("962")) {
            digits = digits.substring(3);
        }
        return digits.replaceFirst("^0+", "");
    }

    // ---- images ----

    /** A small plain PNG for a known station, service, notification, gift or promotion; null otherwise. */
    private byte[] image(String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[1].matches("[^.]+\\.(png|jpg)")) {
            return null;
        }
        String id = parts[1].substring(0, parts[1].indexOf('.'));
        String[] source = IMAGE_SOURCES.get(parts[0]);
        if (source == null) {
            return null;
        }
        boolean known = false;
        for (JsonElement e : seed.getAsJsonArray(source[0])) {
            known |= e.getAsJsonObject().get(source[1]).getAsString().equals(id);
        }
        if (!known) {
            return null;
        }
        String key = parts[0] + "/" + id;
        if (!images.containsKey(key)) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 256f, 0.5f, 0.85f);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(key, out.toByteArray());
        }
        return images.get(key);
    }
}
