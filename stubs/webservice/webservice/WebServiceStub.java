/*
 * Stand-in for TruckMandi's own web service, which can't be had, and for the place search service
 * the app asks for city suggestions and coordinates. It does the real work of every call the app
 * makes (users, OTPs, sessions, devices, booking queries, quotes, bookings, driver details and
 * posted trucks), keeps all of it in memory and listens on loopback only, on the port named by
 * webServiceUrl in src/main/assets/app.properties. OTPs are printed on the console in place of
 * the SMS gateway. The cities come from the class path resource /cities.csv.
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's HTTP calls from static in-memory maps. Each call flows from handle, which
 * merges the query-string and form parameters, into dispatch, which runs while holding LOCK.
 * Dispatch matches the path against ROUTES segment by segment, then checks the method (405), a
 * live JSESSIONID session for routes that are not open (401) and the carrier role for carrier/
 * paths (403) before running the handler. Handlers validate input through check, req, number, pick
 * and positive, which throw Fail. Handle turns a Fail into its status code with a JSON message,
 * any other runtime exception into a 500, and a normal Reply into the response body. A query's
 * status moves from PENDING_NORESPONSE to PENDING_WITHRESPONSE when placeQuote runs, to
 * CUSTOMER_SELECTION_MADE when bookOrder runs, and to PENDING_WITHCOMPLETERESPONSE when
 * updateDriverDetails runs.
 */
public final class WebServiceStub {

    // Value lists: the index is the id the app sends; index 0 is the spinner prompt.
    private static final List<String> TRUCK_TYPES =
            List.of("Select Truck Type", "Open Truck", "Container", "Trailer", "Tanker", "Tipper");
    private static final List<String> MATERIALS = List.of("Select Material", "Building Material",
            "Food Grains", "Machinery", "Chemicals", "Furniture", "Other");
    private static final List<String> PAYMENT_TERMS =
            List.of("Select Payment Term", "Advance", "Cash On Delivery", "Credit (15 days)");

    private static final Set<String> OPEN = Set.of("TO_ADMIN", "PENDING_NORESPONSE", "PENDING_WITHRESPONSE");
    private static final Set<String> BOOKED =
            Set.of("CUSTOMER_SELECTION_MADE", "PENDING_WITHCOMPLETERESPONSE", "IN_TRANSIT");
    private static final Map<String, Set<String>> CUSTOMER_TABS = Map.of("pending", OPEN, "confirmed", BOOKED,
            "delivered", Set.of("DELIVERED"), "cancelled", Set.of("CANCELLED"));
    private static final Set<String> CARRIER_PANELS = Set.of("incoming", "active", "delivered", "rejected");
    private static final Set<String> ROLES = Set.of("ROLE_CUSTOMER", "ROLE_CARRIER");
    private static final Pattern PHONE = Pattern.compile("[7-9][0-9]{9}");
    private static final String PLAY_STORE_LINK = "market://details?id=com.ixsanor.truckmandi";
    private static final String SEARCH = "bookingQueryDTO.bookingQueryCache.";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private record City(String description, String placeId, double lat, double lng) {}
    private record Place(String name, String id, Double lat, Double lng) {}
    private record PostedTruck(long id, User carrier, Place source, String destType, Place destination,
                               int truckType, String pickupTime, String postedVia, String licenseNo,
                               String expectedRate, String addDetails) {}
    private record Reply(int code, String body) {}
    private record Call(HttpExchange ex, Map<String, String> p, String[] seg, User me, String sid) {}
    private record Route(String method, String path, boolean open, Function<Call, Reply> handler) {}

    private static final class User {
        final long id;
        final String email, phone, role;
        String password;
        final Set<String> devices = new LinkedHashSet<>();

        User(long id, String email, String phone, String password, String role) {
            this.id = id;
            this.email = email;
            this.phone = phone;
            this.password = password;
            this.role = role;
        }
    }

    private static final class Quote {
        final long id;
        final User carrier;
        double price;
        String comment;
        boolean unread;

        Quote(long id, User carrier) {
            this.id = id;
            this.carrier = carrier;
        }
    }

    private static final class Query {
        long id;
        User customer;
        Place source, destination;
        int truckType, loadType, paymentTerm, truckCount;
        String weight, pickupTime, expectedPrice, addDetails;
        String status = "PENDING_NORESPONSE";
        final List<Quote> quotes = new ArrayList<>();
        final Set<User> removedBy = new HashSet<>();
        Quote booked;
        String consignorAddress, consignorName, consignorPhone, consigneeAddress, consigneeName, consigneePhone;
        String driverName, driverPhone, truckLicenseNo;
        // Users who opened the detail, and users with a change they have not opened yet (card dot).
        final Set<User> viewed = new HashSet<>(), news = new HashSet<>();
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // In-memory state, guarded by LOCK.
    private static final Map<String, User> users = new LinkedHashMap<>();      // by phone
    private static final Map<String, String> otps = new HashMap<>();           // phone -> latest OTP
    private static final Set<String> otpChecked = new HashSet<>();             // phones whose OTP was authenticated
    private static final Map<String, User> sessions = new HashMap<>();         // JSESSIONID -> user
    private static final Map<Long, Query> queries = new LinkedHashMap<>();
    private static final List<PostedTruck> trucks = new ArrayList<>();
    private static long nextUserId = 1, nextQueryId = 1, nextResponseId = 1, nextTruckId = 1;

    private static volatile int latestVersion = Integer.getInteger("webservice.latestVersion", 1);
    private static List<City> cities;
    private static HttpServer server;

    // "*" matches one path segment. Open routes need no session; the others need a live JSESSIONID.
    private static final List<Route> ROUTES = List.of(
            new Route("GET", "api/user/generateOTP/*", true, c -> generateOtp(c.seg()[3])),
            new Route("GET", "api/user/authenticateOTP/*/*", true, c -> authenticateOtp(c.seg()[3], c.seg()[4])),
            new Route("GET", "api/user/exists/*", true, c -> bare(users.containsKey(c.seg()[3]))),
            new Route("POST", "api/user/app/register", true, c -> register(c.p())),
            new Route("POST", "api/user/app/forgotPassword", true, c -> forgotPassword(c.p())),
            new Route("POST", "auth", true, c -> auth(c.p(), c.ex())),
            new Route("GET", "app/version", true,
                    c -> json(obj("versionCode", latestVersion, "playStoreLink", PLAY_STORE_LINK))),
            new Route("GET", "maps/api/place/autocomplete/json", true, c -> autocomplete(c.p())),
            new Route("GET", "maps/api/place/details/json", true, c -> placeDetails(c.p())),
            new Route("POST", "login/app/register", false, c -> registerDevice(c.p(), c.me())),
            new Route("POST", "login/app/logoutDevice", true, c -> logoutDevice(c.p(), c.sid())),
            new Route("POST", "api/user/app/changePassword", false, c -> changePassword(c.p(), c.me())),
            new Route("GET", "api/customer/getCustomerPanelCardsByStatus", false, c -> customerCards(c.p(), c.me())),
            new Route("POST", "api/booking/app/search", false, c -> search(c.p(), c.me())),
            new Route("GET", "api/customer/getQueryDetail", false, c -> customerDetail(c.p(), c.me())),
            new Route("POST", "api/customer/bookOrder", false, c -> bookOrder(c.p(), c.me())),
            new Route("GET", "carrier/getCarrierPanelCards", false, c -> carrierCards(c.p(), c.me())),
            new Route("POST", "carrier/placeQuote", false, c -> placeQuote(c.p(), c.me())),
            new Route("GET", "carrier/getQueryDetail", false, c -> carrierDetail(c.p(), c.me())),
            new Route("POST", "carrier/updateDriverDetails", false, c -> updateDriverDetails(c.p(), c.me())),
            new Route("POST", "carrier/postATruck", false, c -> postATruck(c.p(), c.me())));

    private WebServiceStub() {}

    /** Optional argument: the latest app version that app/version reports (default 1). */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            setLatestVersion(Integer.parseInt(args[0]));
        }
        start();
        Thread.currentThread().join();
    }

    /** Starts the stand-in once, on the port of webServiceUrl in src/main/assets/app.properties. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Properties settings = new Properties();
            try (Reader in = Files.newBufferedReader(Path.of("src/main/assets/app.properties"), UTF_8)) {
                settings.load(in);
            }
            URI url = URI.create(settings.getProperty("webServiceUrl").trim());
            int port = url.getPort() < 0 ? 80 : url.getPort();
            cities = loadCities();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", WebServiceStub::handle);
            // Calls are handled one at a time on the server's own thread, which is made a daemon (it takes
            // that from the thread that starts it) so that a test JVM can end while the stand-in runs.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("Web service stand-in on http://127.0.0.1:" + port + "/, latest app version "
                    + latestVersion);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the web service stand-in", e);
        }
    }

    /** The latest OTP made for the phone, or null. */
    public static String otpFor(String phone) {
        synchronized (LOCK) {
            return otps.get(phone);
        }
    }

    /** The versionCode that app/version reports. */
    public static void setLatestVersion(int v) {
        latestVersion = v;
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        // From the raw request target: with "//carrier/..." the URI parser would take "carrier" as a host.
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/")
                .replaceAll("^/|/$", "");
        Reply reply;
        try {
            Map<String, String> params = params(ex);
            synchronized (LOCK) {
                reply = dispatch(ex, method, path, params);
            }
        } catch (Fail f) {
            reply = new Reply(f.code, GSON.toJson(obj("message", f.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, GSON.toJson(obj("message", "server error: " + e)));
        }
        System.out.println("[webservice] " + method + " /" + path + " -> " + reply.code());
        byte[] body = reply.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply.code(), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and form-encoded body, merged. A pair without "=" has the empty value. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String raw : new String[] {ex.getRequestURI().getRawQuery(), body}) {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
        return params;
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("JSESSIONID=")) {
                    return cookie.trim().substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private static Reply dispatch(HttpExchange ex, String method, String path, Map<String, String> p) {
        String[] seg = path.split("/");
        for (Route route : ROUTES) {
            String[] pattern = route.path().split("/");
            boolean match = pattern.length == seg.length;
            for (int i = 0; match && i < seg.length; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(seg[i]);
            }
            if (match) {
                check(route.method().equals(method), 405, "use " + route.method());
                String sid = sessionId(ex);
                User me = sid == null ? null : sessions.get(sid);
                check(route.open() || me != null, 401, "login required");
                check(!path.startsWith("carrier/") || me.role.equals("ROLE_CARRIER"), 403, "carriers only");
                return route.handler().apply(new Call(ex, p, seg, me, sid));
            }
        }
        throw new Fail(404, "no such call: /" + path);
    }

    // ---- users, OTPs, sessions, devices ----

    private static Reply generateOtp(String phone) {
        if (!PHONE.matcher(phone).matches()) {
            return bare(false);
        }
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(phone, otp);
        otpChecked.remove(phone);
        System.out.println("OTP for " + phone + ": " + otp);
        return bare(true);
    }

    private static Reply authenticateOtp(String otp, String phone) {
        boolean latest = otp.equals(otps.get(phone));
        if (latest) {
            otpChecked.add(phone);
        }
        return bare(latest);
    }

    private static Reply register(Map<String, String> p) {
        String email = req(p, "userDTO.email"), phone = req(p, "userDTO.phone");
        String password = req(p, "userDTO.password"), role = req(p, "userDTO.roles");
        check(PHONE.matcher(phone).matches() && ROLES.contains(role), 400, "bad userDTO.phone or userDTO.roles");
        if (users.containsKey(phone) || users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email))) {
            return json(obj("message", "user already exist"));
        }
        users.put(phone, new User(nextUserId++, email, phone, password, role));
        otpChecked.remove(phone); // the OTP check is used up; forgotPassword needs a new one
        return json(obj("message", "Successfully created user"));
    }

    private static Reply forgotPassword(Map<String, String> p) {
        String phone = p.get("phone"), newPassword = p.get("newPassword");
        User user = users.get(phone);
        if (user == null || blank(newPassword) || !otpChecked.remove(phone)) {
            return bare(false);
        }
        user.password = newPassword;
        return bare(true);
    }

    private static Reply auth(Map<String, String> p, HttpExchange ex) {
        User user = users.get(p.get("username"));
        check(user != null && user.password.equals(p.get("password")), 401, "Username/Password incorrect");
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String sid = HexFormat.of().withUpperCase().formatHex(bytes);
        sessions.put(sid, user);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return bare(user.role.toLowerCase(Locale.ROOT));
    }

    private static Reply registerDevice(Map<String, String> p, User me) {
        String device = req(p, "androidDevice");
        check(me.phone.equals(p.get("phone")), 403, "phone is not the logged-in user's");
        users.values().forEach(u -> u.devices.remove(device));
        me.devices.add(device);
        return bare(true);
    }

    // Open without a live session too: the app logs out when a call was answered 401.
    private static Reply logoutDevice(Map<String, String> p, String sid) {
        User user = users.get(p.get("phone"));
        if (user != null) {
            user.devices.remove(p.get("androidDevice"));
        }
        if (sid != null) {
            sessions.remove(sid);
        }
        return bare(true);
    }

    private static Reply changePassword(Map<String, String> p, User me) {
        if (!me.password.equals(p.get("currentPassword")) || blank(p.get("newPassword"))) {
            return bare(false);
        }
        me.password = p.get("newPassword");
        return bare(true);
    }

    // ---- customer side ----

    private static Reply search(Map<String, String> p, User me) {
        Query q = new Query();
        q.source = place(p, SEARCH + "route.source.");
        q.destination = place(p, SEARCH + "route.destination.");
        q.truckType = pick(p, SEARCH + "truckType.id", TRUCK_TYPES);
        q.loadType = pick(p, SEARCH + "loadType.id", MATERIALS);
        q.paymentTerm = pick(p, SEARCH + "paymentTermsDTO.id", PAYMENT_TERMS);
        long truckCount = number(p, SEARCH + "truckCount");
        check(truckCount >= 1 && truckCount <= 1000, 400, "truckCount must be 1 to 1000");
        q.truckCount = (int) truckCount;
        positive(p, SEARCH + "weight");
        q.weight = req(p, SEARCH + "weight");
        q.pickupTime = req(p, SEARCH + "pickupTime");
        q.expectedPrice = p.get(SEARCH + "expectedPrice");
        q.addDetails = p.get(SEARCH + "addDetails");
        q.customer = me;
        q.id = nextQueryId++;
        queries.put(q.id, q);
        return bare("success");
    }

    private static Reply customerCards(Map<String, String> p, User me) {
        Set<String> statuses = CUSTOMER_TABS.get(p.get("statusValues"));
        check(statuses != null, 400, "unknown statusValues: " + p.get("statusValues"));
        return json(newestFirst().stream().filter(q -> q.customer == me && statuses.contains(q.status))
                .map(q -> card(q, me)).toList());
    }

    private static Reply customerDetail(Map<String, String> p, User me) {
        Query q = ownQuery(p, "bookingQueryId", me);
        Map<String, Object> detail = detail(q);
        contacts(q, detail);
        detail.put("customerQueryOwnerResponsesDTOs", q.quotes.stream().map(x -> obj(
                "ownerResponseId", x.id, "ownerResponseCacheId", x.id, "ratings", 0, "noRatings", 0,
                "comment", x.comment, "companyName", x.carrier.email, "priceQuote", x.price, "counterBid", 0,
                "status", q.booked == null ? "OPEN" : q.booked == x ? "ACCEPTED" : "REJECTED",
                "unreadQuote", x.unread)).toList());
        if (q.booked != null) {
            detail.put("customerQueryConfirmedResponseDTO", obj("comment", q.booked.comment,
                    "carrierId", q.booked.carrier.id, "carrierCompanyName", q.booked.carrier.email,
                    "priceQuote", q.booked.price, "driverName", q.driverName, "driverPhone", q.driverPhone,
                    "truckLicenseNo", q.truckLicenseNo));
        }
        q.quotes.forEach(x -> x.unread = false);
        seenBy(q, me);
        return json(detail);
    }

    private static Reply bookOrder(Map<String, String> p, User me) {
        Query q = ownQuery(p, "bookingId", me);
        long responseId = number(p, "ownerResponseId");
        Quote quote = q.quotes.stream().filter(x -> x.id == responseId).findFirst()
                .orElseThrow(() -> new Fail(400, "no quote " + responseId + " on query " + q.id));
        if (!OPEN.contains(q.status)) {
            return bare("failure"); // booked already, e.g. from another device
        }
        q.consignorAddress = req(p, "consignorAddress");
        q.consignorName = req(p, "consignorName");
        q.consignorPhone = req(p, "consignorPhone");
        q.consigneeAddress = req(p, "consigneeAddress");
        q.consigneeName = req(p, "consigneeName");
        q.consigneePhone = req(p, "consigneePhone");
        q.booked = quote;
        q.status = "CUSTOMER_SELECTION_MADE";
        q.quotes.forEach(x -> q.news.add(x.carrier));
        return bare("success");
    }

    // ---- carrier side ----

    private static Reply carrierCards(Map<String, String> p, User me) {
        String panel = p.get("panelName");
        if (!CARRIER_PANELS.contains(panel)) {
            return json(obj("responseCode", "1", "responseMessage", "Unknown panel: " + panel,
                    "carrierCards", List.of()));
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Query q : newestFirst()) {
            if (inPanel(panel, q, me)) {
                Map<String, Object> card = card(q, me);
                card.put("queryType", panel);
                cards.add(card);
            }
        }
        return json(obj("responseCode", "0", "responseMessage", "success", "carrierCards", cards));
    }

    private static boolean inPanel(String panel, Query q, User carrier) {
        boolean quoted = quoteOf(q, carrier) != null;
        boolean won = q.booked != null && q.booked.carrier == carrier;
        return switch (panel) {
            case "incoming" -> OPEN.contains(q.status) && q.customer != carrier && !quoted
                    && !q.removedBy.contains(carrier);
            case "active" -> quoted && OPEN.contains(q.status) || won && BOOKED.contains(q.status);
            case "delivered" -> won && q.status.equals("DELIVERED");
            case "rejected" -> quoted && q.booked != null && !won;
            default -> false;
        };
    }

    private static Reply placeQuote(Map<String, String> p, User me) {
        Query q = query(p, "bookingQueryId");
        check(q.customer != me, 403, "a carrier cannot quote on its own query");
        check(OPEN.contains(q.status), 409, "query " + q.id + " is closed");
        Quote mine = quoteOf(q, me);
        if ("1".equals(p.get("deleteQuery"))) {
            check(mine == null, 409, "query " + q.id + " is already quoted");
            q.removedBy.add(me);
            return bare("success");
        }
        double price = positive(p, "priceQuote");
        if (mine == null) {
            mine = new Quote(nextResponseId++, me);
            q.quotes.add(mine);
        }
        mine.price = price;
        mine.comment = p.getOrDefault("comment", "");
        mine.unread = true;
        q.status = "PENDING_WITHRESPONSE";
        q.news.add(q.customer);
        return bare("success");
    }

    private static Reply carrierDetail(Map<String, String> p, User me) {
        Query q = query(p, "bookingQueryId");
        Quote mine = quoteOf(q, me);
        check(mine != null || inPanel("incoming", q, me), 403, "query " + q.id + " is not open to this carrier");
        Map<String, Object> detail = detail(q);
        if (mine != null && q.booked == mine) {
            contacts(q, detail);
            detail.put("confirmedQueryInfoDTO", obj("chargeByCarrier", mine.price, "driverName", q.driverName,
                    "driverPhone", q.driverPhone, "truckLicenseNo", q.truckLicenseNo));
        } else if (mine != null && q.booked != null) {
            detail.put("rejectedQueryInfoDTO", obj("chargeByCarrier", mine.price, "carrierComment", mine.comment,
                    "winningQuote", q.booked.price));
        } else if (mine != null && OPEN.contains(q.status)) {
            detail.put("quotePlacedInfoDTO", obj("chargeByCarrier", mine.price, "carrierComment", mine.comment));
        }
        seenBy(q, me);
        return json(detail);
    }

    private static Reply updateDriverDetails(Map<String, String> p, User me) {
        Query q = query(p, "bookingQueryId");
        check(q.booked != null && q.booked.carrier == me, 403, "query " + q.id + " was not booked with this carrier");
        check(q.status.equals("CUSTOMER_SELECTION_MADE") || q.status.equals("PENDING_WITHCOMPLETERESPONSE"),
                409, "query " + q.id + " is " + q.status);
        String name = req(p, "driverName"), phone = req(p, "driverPhone"), licence = req(p, "truckLicenseNo");
        q.driverName = name;
        q.driverPhone = phone;
        q.truckLicenseNo = licence;
        q.status = "PENDING_WITHCOMPLETERESPONSE";
        q.news.add(q.customer);
        return bare("success");
    }

    private static Reply postATruck(Map<String, String> p, User me) {
        Place source = place(p, "source.");
        String destType = req(p, "destType");
        check(destType.equals("FIXED") || destType.equals("ALL"), 400, "destType must be FIXED or ALL");
        Place destination = destType.equals("FIXED") ? place(p, "destination.") : null;
        int truckType = pick(p, "truckType.id", TRUCK_TYPES);
        String pickupTime = req(p, "pickupTime"), licenseNo = req(p, "truckInfo.licenseNo");
        PostedTruck truck = new PostedTruck(nextTruckId++, me, source, destType, destination, truckType, pickupTime,
                p.get("postedVia"), licenseNo, p.get("expectedRate"), p.get("addDetails"));
        trucks.add(truck);
        return json(obj("message", "success: truck " + truck.id() + " posted"));
    }

    // ---- place search ----

    /** Cities whose name, or a word of it, starts with the input; at most five, like the real service. */
    private static Reply autocomplete(Map<String, String> p) {
        // The Places Autocomplete service needs an API key, returns a status field, and gives
        // predictions with more fields than these, such as terms, types and structured formatting.
        // This stub reads only the input parameter and ignores the key and every other parameter.
        // It sends no status field, and its predictions carry only description and place_id,
        // matched against the names loaded from cities.csv. A blank input gives an empty
        // predictions list.
        String input = p.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (City c : cities) {
            String name = c.description().toLowerCase(Locale.ROOT);
            boolean match = name.startsWith(input)
                    || Arrays.stream(name.split("[ ,]+")).anyMatch(word -> word.startsWith(input));
            if (!input.isEmpty() && match && predictions.size() < 5) {
                predictions.add(obj("description", c.description(), "place_id", c.placeId()));
            }
        }
        return json(obj("predictions", predictions));
    }

    private static Reply placeDetails(Map<String, String> p) {
        // The Place Details service answers an unknown place id with HTTP 200 and a status such as
        // NOT_FOUND or INVALID_REQUEST, and answers a found place with many result fields. Here an
        // unknown placeid is an HTTP 404 with a message. A found place carries only
        // result.geometry.location, with no status field, and the key parameter is ignored.
        City city = cities.stream().filter(c -> c.placeId().equals(p.get("placeid"))).findFirst()
                .orElseThrow(() -> new Fail(404, "unknown placeid: " + p.get("placeid")));
        return json(obj("result", obj("geometry", obj("location", obj("lat", city.lat(), "lng", city.lng())))));
    }

    /** Lines: "City, State, India",place_id,lat,lng; the description is all before the last three fields. */
    private static List<City> loadCities() throws IOException {
        InputStream in = WebServiceStub.class.getResourceAsStream("/cities.csv");
        if (in == null) {
            throw new FileNotFoundException("cities.csv is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            return reader.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("description,"))
                    .map(l -> {
                        String[] f = l.substring(l.lastIndexOf('"') + 2).split(",");
                        return new City(l.substring(1, l.lastIndexOf('"')), f[0], Double.parseDouble(f[1]),
                                Double.parseDouble(f[2]));
                    }).toList();
        }
    }

    // ---- answers built from stored state ----

    private static Map<String, Object> card(Query q, User viewer) {
        String[] from = cityState(q.source.name()), to = cityState(q.destination.name());
        long unread = viewer == q.customer ? q.quotes.stream().filter(x -> x.unread).count() : 0;
        return obj("bookingQueryId", q.id, "fromCity", from[0], "fromState", from[1], "tocity", to[0],
                "toState", to[1], "status", q.status, "numberOfOwnerResponses", q.quotes.size(),
                "numberOfUnreadQuotes", unread, "newNotificationFlag",
                q.news.contains(viewer) || viewer != q.customer && !q.viewed.contains(viewer),
                "cancellationRequest", false, "pickupDate", q.pickupTime, "truckType", TRUCK_TYPES.get(q.truckType));
    }

    /** The fields the customer's and the carrier's query details share. */
    private static Map<String, Object> detail(Query q) {
        return obj("bookingQueryId", q.id, "sourceLocationName", q.source.name(),
                "destinationLocationName", q.destination.name(), "pickupDate", q.pickupTime,
                "truckName", TRUCK_TYPES.get(q.truckType), "truckCapacity", q.truckCount + " Truck(s)",
                "loadType", MATERIALS.get(q.loadType), "paymentTerms", PAYMENT_TERMS.get(q.paymentTerm),
                "status", q.status, "weight", q.weight + " Tonnes", "additionalDetails", q.addDetails);
    }

    private static void contacts(Query q, Map<String, Object> detail) {
        detail.putAll(obj("exactPickUpAddress", q.consignorAddress, "exactDropAddress", q.consigneeAddress,
                "consignorName", q.consignorName, "consignorPhone", q.consignorPhone,
                "consigneeName", q.consigneeName, "consigneePhone", q.consigneePhone));
    }

    /** "City, State, Country" gives city and state; shorter names give what they have. */
    private static String[] cityState(String name) {
        String[] parts = name.split("\\s*,\\s*");
        String state = parts.length >= 3 ? parts[parts.length - 2] : parts.length == 2 ? parts[1] : "";
        return new String[] {parts[0], state};
    }

    private static void seenBy(Query q, User user) {
        q.viewed.add(user);
        q.news.remove(user);
    }

    private static Quote quoteOf(Query q, User carrier) {
        return q.quotes.stream().filter(x -> x.carrier == carrier).findFirst().orElse(null);
    }

    private static List<Query> newestFirst() {
        List<Query> list = new ArrayList<>(queries.values());
        Collections.reverse(list);
        return list;
    }

    private static Query query(Map<String, String> p, String key) {
        long id = number(p, key);
        Query q = queries.get(id);
        check(q != null, 404, "no query " + id);
        return q;
    }

    private static Query ownQuery(Map<String, String> p, String key, User me) {
        Query q = query(p, key);
        check(q.customer == me, 403, "query " + q.id + " belongs to another customer");
        return q;
    }

    // ---- parameters and replies ----

    private static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new Fail(code, message);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank() || s.equals("null");
    }

    private static String req(Map<String, String> p, String key) {
        check(!blank(p.get(key)), 400, "missing " + key);
        return p.get(key).trim();
    }

    private static double decimal(String value, String key) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + key);
        }
    }

    private static long number(Map<String, String> p, String key) {
        double value = decimal(req(p, key), key);
        check(value == Math.rint(value) && Math.abs(value) < 1e15, 400, "not a whole number: " + key);
        return (long) value;
    }

    private static double positive(Map<String, String> p, String key) {
        double value = decimal(req(p, key), key);
        check(value > 0 && !Double.isInfinite(value), 400, key + " must be above 0");
        return value;
    }

    private static int pick(Map<String, String> p, String key, List<String> values) {
        long id = number(p, key);
        check(id >= 1 && id < values.size(), 400, "unknown " + key + ": " + id);
        return (int) id;
    }

    private static Place place(Map<String, String> p, String prefix) {
        return new Place(req(p, prefix + "name"), p.get(prefix + "id"), coordinate(p, prefix + "lat"),
                coordinate(p, prefix + "lng"));
    }

    private static Double coordinate(Map<String, String> p, String key) {
        return blank(p.get(key)) ? null : decimal(p.get(key), key);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Reply json(Object value) {
        return new Reply(200, GSON.toJson(value));
    }

    /** Bare-word answers (true, false, success, role_customer) go out as the word itself. */
    private static Reply bare(Object word) {
        return new Reply(200, String.valueOf(word));
    }
}
