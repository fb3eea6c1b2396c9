/*
 * Stand-in for the app's REST backend (/public/api/...), for its billing page and for the part of
 * Instagram that the app reads. It listens on 127.0.0.1 ports 80 (http) and 443 (https); the JVM
 * reaches it under the app's own host names through -Djdk.net.hosts.file=stubs/hosts. Everything
 * is kept in memory, seeded from the file named by the system property backend.data (default
 * stubs/backend-data.json): interests, governorates, the static pages, and events written with the
 * user-create-event form keys plus "day" (offset from today), "time", "hours", "image" and "tickets".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final String IMAGES = "https://api.eventhub.example/public/images/";
    private static final String BILLING_PAGE = "https://api.example/public/api/payment-page";
    private static final ZoneId BEIRUT = ZoneId.of("Asia/Beirut");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The ports are bound once per JVM; this handler slot (read from the system class loader's copy) says which instance answers. */
    private static final AtomicReference<HttpHandler> CURRENT = new AtomicReference<>();
    private static BackendServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] blankPng;
    private final Map<Integer, JsonObject> interests = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> governorates = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final List<Acct> accounts = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int ticketKinds, orderLines;
    private final Map<String, Integer> drops = new HashMap<>();
    private final List<String> cleartextTokens = new ArrayList<>();

    static class Acct {
        int id;
        String token, name, email, password, phone, dateOfBirth, gender, image, socialId, socialImage, pushToken;
        List<Integer> interests = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>(), attends = new LinkedHashSet<>();
        List<Map<String, String>> feedback = new ArrayList<>();
    }

    static class Event {
        String id, title, image, description, address, latitude, longitude, status, phone, paymentLink,
                connectingPhone, website, facebook, instagram, twitter;
        int interest, governorate;
        LocalDateTime start, end;
        List<Kind> tickets = new ArrayList<>();
        Acct creator;
    }

    /** A ticket type of an Internal event, with the quantity left. */
    static class Kind {
        String id, name, price;
        int quantity;
    }

    static class Order {
        String id;
        int transactionId;
        boolean paid;
        Acct account;
        Event event;
        List<Kind> kinds = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>(), lineIds = new ArrayList<>();
    }

    /**
     * Starts the server on 127.0.0.1:80 and :443 the first time it is called in this JVM and returns
     * this class loader's instance. Under Robolectric each sandbox loads its own copy of this class,
     * with its own store; calling start() makes the caller's instance the one that answers.
     */
    public static synchronized BackendServer start() {
        try {
            if (instance == null) {
                instance = new BackendServer(System.getProperty("backend.data", "stubs/backend-data.json"));
            }
            Class<?> root = BackendServer.class;
            try {
                root = Class.forName(BackendServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                // not on the system class path: this copy is the only one
            }
            Field field = root.getDeclaredField("CURRENT");
            field.setAccessible(true);
            synchronized (root) {
                @SuppressWarnings("unchecked")
                AtomicReference<HttpHandler> current = (AtomicReference<HttpHandler>) field.get(null);
                if (current.get() == null) {
                    bind(current);
                }
                current.set(instance);
            }
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static void bind(AtomicReference<HttpHandler> current) throws Exception {
        HttpHandler handler = exchange -> current.get().handle(exchange);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private BackendServer(String dataFile) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0xDDDDDD);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        blankPng = png.toByteArray();

        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, JsonObject.class);
        }
        for (JsonElement element : seed.getAsJsonArray("interests")) {
            JsonObject interest = element.getAsJsonObject();
            interest.addProperty("image", IMAGES + interest.get("image").getAsString());
            interest.addProperty("imageActive", IMAGES + interest.get("imageActive").getAsString());
            interests.put(interest.get("id").getAsInt(), interest);
        }
        for (JsonElement element : seed.getAsJsonArray("governorates")) {
            governorates.put(element.getAsJsonObject().get("id").getAsInt(), element.getAsJsonObject());
        }
        LocalDate today = LocalDate.now(BEIRUT);
        for (JsonElement element : seed.getAsJsonArray("events")) {
            JsonObject seedEvent = element.getAsJsonObject();
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : seedEvent.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    fields.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            // Dates are kept in the seed as a day offset from today, a time and a length in hours.
            LocalDateTime start = today.plusDays(seedEvent.get("day").getAsInt()).atTime(LocalTime.parse(seedEvent.get("time").getAsString()));
            fields.put("start_date", start.format(DATE_TIME));
            fields.put("end_date", start.plusHours(seedEvent.get("hours").getAsInt()).format(DATE_TIME));
            Event event = newEvent(fields, null);
            event.image = seedEvent.get("image").getAsString();
            if (seedEvent.has("tickets")) {
                for (JsonElement ticket : seedEvent.getAsJsonArray("tickets")) {
                    JsonObject seedTicket = ticket.getAsJsonObject();
                    event.tickets.add(newKind(seedTicket.get("name").getAsString(), seedTicket.get("price").getAsString(), seedTicket.get("quantity").getAsInt()));
                }
            }
            events.put(event.id, event);
        }
        for (Map.Entry<String, JsonElement> page : seed.getAsJsonObject("pages").entrySet()) {
            pages.put(page.getKey(), page.getValue().getAsString());
        }
    }

    // ---- what tests read and do ----

    /** The account data JSON as login answers it, for a new account made as registration makes it. */
    public synchronized String signUp(String name, String email, String password) {
        Acct account = newAccount(name, email);
        account.password = password;
        return gson.toJson(accountJson(account));
    }

    /** The push (FCM) token last registered for the account with this e-mail, or null. */
    public synchronized String pushToken(String email) {
        Acct account = byEmail(email);
        return account == null ? null : account.pushToken;
    }

    /** The interest ids the account with this e-mail chose last. */
    public synchronized List<Integer> interests(String email) {
        Acct account = byEmail(email);
        return account == null ? Collections.<Integer>emptyList() : new ArrayList<>(account.interests);
    }

    /** The feedback the account with this e-mail sent, each with "title" and "description". */
    public synchronized List<Map<String, String>> feedback(String email) {
        Acct account = byEmail(email);
        return account == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(account.feedback);
    }

    /** The ids of the orders payment-gateway made for the account with this e-mail, oldest first. */
    public synchronized List<String> orderIds(String email) {
        List<String> ids = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.account.email.equalsIgnoreCase(email)) {
                ids.add(order.id);
            }
        }
        return ids;
    }

    /** Marks an unpaid order paid (its tickets then count as sold and are listed by user-tickets-events); false if there is no such unpaid order. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        for (int i = 0; i < order.kinds.size(); i++) {
            Kind kind = order.kinds.get(i);
            kind.quantity = Math.max(0, kind.quantity - order.quantities.get(i));
            order.lineIds.add(++orderLines);
        }
        return true;
    }

    /** Closes the next requests to this endpoint (e.g. "notifications/register-token") without an answer, as a lost connection does. */
    public synchronized void dropNext(String endpoint, int times) {
        drops.put("/public/api/" + endpoint, times);
    }

    /** The endpoints that were sent an account token over plain http since the last call, which empties the list. */
    public synchronized List<String> takeCleartextTokenPaths() {
        List<String> paths = new ArrayList<>(cleartextTokens);
        cleartextTokens.clear();
        return paths;
    }

    private synchronized boolean drop(String path) {
        Integer left = drops.get(path);
        if (left == null || left == 0) {
            return false;
        }
        drops.put(path, left - 1);
        return true;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String host = exchange.getRequestHeaders().getFirst("Host") != null ? exchange.getRequestHeaders().getFirst("Host") : "api.eventhub.example";
            String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + host + path;
            if (!(exchange instanceof HttpsExchange) && params.containsKey("token")) {
                synchronized (this) {
                    cleartextTokens.add(path);
                }
            }
            if (drop(path)) {
                exchange.close();
            } else if (path.startsWith("/public/images/")) {
                String name = path.substring("/public/images/".length());
                byte[] upload;
                synchronized (this) {
                    upload = uploads.get(name);
                }
                send(exchange, upload != null ? "image/jpeg" : "image/png", upload != null ? upload : blankPng);
            } else if (path.startsWith("/oauth/")) {
                // Any redirect_uri gets a fresh token at once, with no sign-in or consent step and
                // with client_id and the other OAuth arguments ignored; Instagram's authorize page
                // makes the user log in and checks the client before it redirects.
                String token = "ig" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String html = "<html><body><p>Instagram sign-in stand-in</p><a id=\"authorize\" href=\""
                        + params.get("redirect_uri") + "#access_token=" + token + "\">Authorize</a></body></html>";
                send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/public/api/payment-page")) {
                String body;
                synchronized (this) {
                    body = billing(params);
                }
                send(exchange, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer;
                synchronized (this) {
                    answer = path.equals("/v1/users/self") ? instagramUser(params.get("access_token"))
                            : path.startsWith("/public/api/") ? api(path.substring("/public/api/".length()), params, url)
                            : fail("Not found");
                }
                send(exchange, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, "application/json; charset=utf-8", gson.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String endpoint, Map<String, String> p, String url) {
        int page = 1;
        if (p.containsKey("page")) {
            page = Math.max(1, Integer.parseInt(p.get("page")));
        }
        if (endpoint.startsWith("events/")) {
            Event event = events.get(endpoint.substring("events/".length()));
            return event == null ? fail("Event not found") : ok("ok", rosterJson(event, null));
        }
        switch (endpoint) {
            case "registration":
                if (empty(p.get("name")) || empty(p.get("email")) || empty(p.get("password"))) {
                    return fail("The name, email and password are required.");
                }
                if (byEmail(p.get("email")) != null) {
                    return fail("The email has already been taken.");
                }
                Acct created = newAccount(p.get("name"), p.get("email"));
                created.password = p.get("password");
                return ok("User created successfully", accountJson(created));
            case "login": {
                Acct account = byEmail(p.get("email"));
                if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
                    return fail("Wrong User or Password");
                }
                return ok("ok", accountJson(account));
            }
            case "social-login": {
                if (empty(p.get("email"))) {
                    return fail("The email is required.");
                }
                Acct account = byEmail(p.get("email"));
                if (account == null) {
                    account = newAccount(empty(p.get("name")) ? p.get("email") : p.get("name"), p.get("email"));
                }
                account.socialId = p.get("social_id");
                if (!empty(p.get("social_image"))) {
                    account.socialImage = p.get("social_image");
                }
                return ok("ok", accountJson(account));
            }
            case "forget-password":
                return byEmail(p.get("email")) == null ? fail("We can't find a user with that e-mail address.")
                        : ok("We have e-mailed your password reset link!", null);
            case "get-interests":
                return ok("ok", array(interests.values()));
            case "get-locations":
                return ok("ok", array(governorates.values()));
            case "get-static-page": {
                String html = pages.get(p.get("slug"));
                if (html == null) {
                    return fail("Page not found");
                }
                JsonObject page0 = new JsonObject();
                page0.addProperty("description", html);
                JsonArray data = new JsonArray();
                data.add(page0);
                return ok("ok", data);
            }
            case "get-events":
                return events(p, page, url);
        }
        Acct account = byToken(p.get("token"));
        if (account == null) {
            return fail("Unauthenticated");
        }
        switch (endpoint) {
            case "notifications/register-token":
                if (empty(p.get("fcm_token"))) {
                    return fail("The fcm token is required.");
                }
                account.pushToken = p.get("fcm_token");
                return ok("Token registered", null);
            case "get-profile":
                return ok("ok", accountJson(account));
            case "edit-user-profile":
                return editProfile(account, p);
            case "add-user-interests": {
                List<Integer> chosen = new ArrayList<>();
                for (JsonElement id : gson.fromJson(p.get("interest_ids"), JsonArray.class)) {
                    if (interests.containsKey(id.getAsInt()) && !chosen.contains(id.getAsInt())) {
                        chosen.add(id.getAsInt());
                    }
                }
                account.interests = chosen;
                return ok("Interests saved", null);
            }
            case "add-feedback": {
                if (empty(p.get("title")) || empty(p.get("description"))) {
                    return fail("The title and description are required.");
                }
                Map<String, String> feedback = new LinkedHashMap<>();
                feedback.put("title", p.get("title"));
                feedback.put("description", p.get("description"));
                account.feedback.add(feedback);
                return ok("Thanks for your feedback", null);
            }
            case "user-favorite":
                return favorite(account, p, page, url);
            case "user-created-events": {
                List<Event> mine = new ArrayList<>();
                for (Event event : events.values()) {
                    if (event.creator == account) {
                        mine.add(event);
                    }
                }
                return eventsPage(sorted(mine), account, page, url);
            }
            case "user-tickets-events":
                return ticketsPage(account, page, url);
            case "user-create-event":
                return createEvent(account, p);
            case "payment-gateway":
                return paymentGateway(account, p);
        }
        return fail("Not found");
    }

    private JsonObject events(Map<String, String> p, int page, String url) {
        Acct account = byToken(p.get("token"));
        Set<Integer> interestIds = ids(p.get("interest_ids"));
        Set<Integer> governorateIds = ids(p.get("governorate_ids"));
        Set<String> statuses = new HashSet<>();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            if (entry.getKey().startsWith("status[")) {
                statuses.add(entry.getValue());
            }
        }
        LocalDate from = empty(p.get("start_date")) ? null : LocalDate.parse(p.get("start_date"));
        LocalDate to = empty(p.get("end_date")) ? null : LocalDate.parse(p.get("end_date"));
        String title = empty(p.get("title")) ? null : p.get("title").toLowerCase();
        boolean excludeExpired = "true".equals(p.get("exclude_expired"));
        LocalDateTime now = LocalDateTime.now(BEIRUT);
        List<Event> found = new ArrayList<>();
        for (Event event : events.values()) {
            // A date range keeps the events that overlap it.
            if ((interestIds.isEmpty() || interestIds.contains(event.interest))
                    && (governorateIds.isEmpty() || governorateIds.contains(event.governorate))
                    && (statuses.isEmpty() || statuses.contains(event.status))
                    && (from == null || !event.end.toLocalDate().isBefore(from))
                    && (to == null || !event.start.toLocalDate().isAfter(to))
                    && (title == null || event.title.toLowerCase().contains(title))
                    && (!excludeExpired || event.end.isAfter(now))) {
                found.add(event);
            }
        }
        return eventsPage(sorted(found), account, page, url);
    }

    private JsonObject favorite(Acct account, Map<String, String> p, int page, String url) {
        Set<String> set = "Favorite".equals(p.get("type")) ? account.likes : "Attend".equals(p.get("type")) ? account.attends : null;
        String action = p.get("action");
        if (set == null) {
            return fail("Unknown type");
        }
        if ("get".equals(action)) {
            List<Event> list = new ArrayList<>();
            for (String id : set) {
                list.add(events.get(id));
            }
            return eventsPage(list, account, page, url);
        }
        if (!events.containsKey(p.get("event_id"))) {
            return fail("Event not found");
        }
        if ("add".equals(action)) {
            set.add(p.get("event_id"));
            return ok("Added", null);
        }
        if ("remove".equals(action) && set == account.likes) {
            set.remove(p.get("event_id"));
            return ok("Removed", null);
        }
        return fail("Unknown action");
    }

    private JsonObject editProfile(Acct account, Map<String, String> p) {
        if (p.containsKey("c_password")) {
            if (account.password == null || !account.password.equals(p.get("password"))) {
                return fail("The old password is incorrect.");
            }
            if (empty(p.get("c_password"))) {
                return fail("The new password is required.");
            }
            account.password = p.get("c_password");
            return ok("Password updated", accountJson(account));
        }
        if (empty(p.get("name")) || empty(p.get("email"))) {
            return fail("The name and email are required.");
        }
        Acct other = byEmail(p.get("email"));
        if (other != null && other != account) {
            return fail("The email has already been taken.");
        }
        if (!empty(p.get("file"))) {
            String image = upload(p.get("file"));
            if (image == null) {
                return fail("The photo is not a valid image.");
            }
            account.image = image;
        }
        account.name = p.get("name");
        account.email = p.get("email");
        account.phone = p.get("phone") == null ? "" : p.get("phone");
        account.dateOfBirth = empty(p.get("date_of_birth")) ? null : p.get("date_of_birth");
        account.gender = empty(p.get("gender")) ? null : p.get("gender");
        return ok("Data updated", accountJson(account));
    }

    private JsonObject createEvent(Acct account, Map<String, String> p) {
        if (empty(p.get("title")) || empty(p.get("interest_id")) || empty(p.get("governorate_id"))
                || empty(p.get("start_date")) || empty(p.get("end_date")) || empty(p.get("status"))) {
            return fail("The title, interest, governorate, dates and status are required.");
        }
        if (!interests.containsKey(Integer.parseInt(p.get("interest_id"))) || !governorates.containsKey(Integer.parseInt(p.get("governorate_id")))
                || !Arrays.asList("Free", "Reserved", "External", "Internal").contains(p.get("status"))) {
            return fail("Unknown interest, governorate or status.");
        }
        Event event;
        try {
            event = newEvent(p, account);
            if ("Internal".equals(event.status)) {
                for (int i = 0; p.containsKey("tickets[" + i + "][name]"); i++) {
                    event.tickets.add(newKind(p.get("tickets[" + i + "][name]"), new BigDecimal(p.get("tickets[" + i + "][price]")).toPlainString(),
                            Integer.parseInt(p.get("tickets[" + i + "][quantity]"))));
                }
            }
        } catch (RuntimeException e) {
            return fail("The dates or tickets are not valid.");
        }
        if ("Internal".equals(event.status) && event.tickets.isEmpty()) {
            return fail("An event with tickets needs at least one ticket.");
        }
        if (!empty(p.get("file"))) {
            event.image = upload(p.get("file"));
            if (event.image == null) {
                return fail("The photo is not a valid image.");
            }
        }
        events.put(event.id, event);
        return ok("Event created", null);
    }

    private JsonObject paymentGateway(Acct account, Map<String, String> p) {
        Event event = events.get(p.get("event_id"));
        if (event == null || !"Internal".equals(event.status)) {
            return fail("Event not found");
        }
        Order order = new Order();
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 0; p.containsKey("tickets[" + i + "][id]"); i++) {
            Kind kind = null;
            for (Kind candidate : event.tickets) {
                if (candidate.id.equals(p.get("tickets[" + i + "][id]"))) {
                    kind = candidate;
                }
            }
            int quantity = Integer.parseInt(p.get("tickets[" + i + "][quantity]"));
            if (kind == null || quantity < 1 || quantity > kind.quantity) {
                return fail("These tickets are not available.");
            }
            order.kinds.add(kind);
            order.quantities.add(quantity);
            amount = amount.add(new BigDecimal(kind.price).multiply(BigDecimal.valueOf(quantity)));
        }
        if (order.kinds.isEmpty()) {
            return fail("No tickets chosen.");
        }
        order.transactionId = 1000 + orders.size() + 1;
        order.id = "ORD-" + (orders.size() + 1);
        order.account = account;
        order.event = event;
        orders.put(order.id, order);

        JsonObject parameters = new JsonObject();
        parameters.addProperty("merchant", "INROSTER");
        parameters.addProperty("sec_key", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        parameters.addProperty("md_flds", "transaction_id:amount:order");
        parameters.addProperty("user_email", account.email);
        parameters.addProperty("currency", "USD");
        parameters.addProperty("order", order.id);
        parameters.addProperty("transaction_id", order.transactionId);
        parameters.addProperty("amount", amount.stripTrailingZeros().toPlainString());
        parameters.addProperty("UDF1", event.id);
        parameters.addProperty("op_ssl", true);
        parameters.addProperty("op_post", true);
        parameters.addProperty("test_status", true);
        parameters.addProperty("processpage", "https://api.example/public/api/payment-callback");
        JsonObject payment = new JsonObject();
        payment.addProperty("url", BILLING_PAGE);
        payment.add("parameters", parameters);
        return ok("ok", payment);
    }

    /** The billing page: it never takes a payment, so every order it is shown stays unpaid. */
    private String billing(Map<String, String> p) {
        Order order = orders.get(p.get("order"));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", order == null ? "Unknown order" : order.paid ? "Order " + order.id + " is already paid"
                : "Not paid: order " + order.id + " of " + p.get("amount") + " " + p.get("currency") + " was not paid");
        return "<html><body>" + gson.toJson(answer) + "</body></html>";
    }

    private JsonObject instagramUser(String token) {
        if (empty(token)) {
            JsonObject meta = new JsonObject();
            // Only an empty or missing token is refused here; Instagram also refuses any token it
            // did not issue.
            meta.addProperty("code", 400);
            meta.addProperty("error_message", "The access_token provided is invalid.");
            JsonObject answer = new JsonObject();
            answer.add("meta", meta);
            return answer;
        }
        // Every other token is accepted, and the user id comes from the token's hash, so one token
        // always gives the same user; at Instagram the id is that of the account that granted the
        // token.
        String id = String.valueOf(token.hashCode() & Integer.MAX_VALUE);
        // The user carries fewer fields than Instagram's answer, which also has bio, website and
        // counts.
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", "user" + id);
        user.addProperty("full_name", "Instagram User " + id);
        user.addProperty("profile_picture", IMAGES + "instagram-" + id + ".png");
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject answer = new JsonObject();
        answer.add("data", user);
        answer.add("meta", meta);
        return answer;
    }

    // ---- store helpers ----

    private Acct newAccount(String name, String email) {
        Acct account = new Acct();
        account.id = accounts.size() + 1;
        account.token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        account.name = name;
        account.email = email;
        account.phone = "";
        accounts.add(account);
        return account;
    }

    private Event newEvent(Map<String, String> p, Acct creator) {
        Event event = new Event();
        event.id = String.valueOf(events.size() + 1);
        event.creator = creator;
        event.title = p.get("title");
        event.interest = Integer.parseInt(p.get("interest_id"));
        event.governorate = Integer.parseInt(p.get("governorate_id"));
        event.start = LocalDateTime.parse(p.get("start_date"), DATE_TIME);
        event.end = LocalDateTime.parse(p.get("end_date"), DATE_TIME);
        event.description = text(p, "description");
        event.address = text(p, "address");
        event.latitude = text(p, "latitude");
        event.longitude = text(p, "longitude");
        event.status = p.get("status");
        event.phone = text(p, "phone");
        event.paymentLink = text(p, "payment_link");
        event.connectingPhone = text(p, "connecting_phone");
        event.website = text(p, "website");
        event.facebook = text(p, "facebook");
        event.instagram = text(p, "instagram");
        event.twitter = text(p, "twitter");
        return event;
    }

    private Kind newKind(String name, String price, int quantity) {
        Kind kind = new Kind();
        kind.id = String.valueOf(++ticketKinds);
        kind.name = name;
        kind.price = price;
        kind.quantity = quantity;
        return kind;
    }

    /** Stores a base64 photo and returns the name it is served under, or null if it is no base64. */
    private String upload(String base64) {
        try {
            String name = "upload-" + (uploads.size() + 1) + ".jpg";
            uploads.put(name, Base64.getDecoder().decode(base64));
            return name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Acct byEmail(String email) {
        for (Acct account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Acct byToken(String token) {
        for (Acct account : accounts) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    private Set<Integer> ids(String jsonArray) {
        Set<Integer> ids = new HashSet<>();
        if (!empty(jsonArray)) {
            for (JsonElement id : gson.fromJson(jsonArray, JsonArray.class)) {
                ids.add(id.getAsInt());
            }
        }
        return ids;
    }

    private static List<Event> sorted(List<Event> list) {
        list.sort(Comparator.comparing((Event event) -> event.start).thenComparing(event -> Integer.parseInt(event.id)));
        return list;
    }

    // ---- JSON ----

    private JsonObject accountJson(Acct account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("token", account.token);
        json.addProperty("name", account.name);
        json.addProperty("email", account.email);
        json.addProperty("phone", account.phone);
        json.addProperty("dateOfBirth", account.dateOfBirth);
        json.addProperty("gender", account.gender);
        json.addProperty("image", account.image == null ? null : IMAGES + account.image);
        json.addProperty("socialImage", account.socialImage);
        json.addProperty("interests", account.interests.size());
        int tickets = 0, created = 0;
        for (Order order : orders.values()) {
            tickets += order.account == account ? order.lineIds.size() : 0;
        }
        for (Event event : events.values()) {
            created += event.creator == account ? 1 : 0;
        }
        json.addProperty("tickets", tickets);
        json.addProperty("attends", account.attends.size());
        json.addProperty("events", created);
        return json;
    }

    private JsonObject rosterJson(Event event, Acct account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", event.id);
        json.addProperty("title", event.title);
        json.addProperty("image", event.image == null ? null : IMAGES + event.image);
        json.addProperty("description", event.description);
        json.addProperty("startDate", event.start.format(DATE_TIME));
        json.addProperty("endDate", event.end.format(DATE_TIME));
        json.add("interest", interests.get(event.interest));
        json.add("governorate", governorates.get(event.governorate));
        json.addProperty("address", event.address);
        json.addProperty("latitude", event.latitude);
        json.addProperty("longitude", event.longitude);
        json.addProperty("status", event.status);
        json.addProperty("phone", event.phone);
        json.addProperty("paymentLink", event.paymentLink);
        json.addProperty("connectingPhone", event.connectingPhone);
        json.addProperty("website", event.website);
        json.addProperty("facebook", event.facebook);
        json.addProperty("instagram", event.instagram);
        json.addProperty("twitter", event.twitter);
        json.addProperty("favorite", account != null && account.likes.contains(event.id) ? 1 : 0);
        json.addProperty("attend", account != null && account.attends.contains(event.id) ? 1 : 0);
        JsonArray tickets = new JsonArray();
        for (Kind kind : event.tickets) {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("id", kind.id);
            ticket.addProperty("name", kind.name);
            ticket.addProperty("price", kind.price);
            ticket.addProperty("quantity", String.valueOf(kind.quantity));
            tickets.add(ticket);
        }
        json.add("tickets", tickets);
        return json;
    }

    private JsonObject eventsPage(List<Event> list, Acct account, int page, String url) {
        JsonArray items = new JsonArray();
        for (Event event : list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE))) {
            items.add(rosterJson(event, account));
        }
        JsonObject data = new JsonObject();
        data.add("events", items);
        return paged(data, list.size(), page, url);
    }

    private JsonObject ticketsPage(Acct account, int page, String url) {
        List<JsonObject> all = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.account != account || !order.paid) {
                continue;
            }
            for (int i = 0; i < order.kinds.size(); i++) {
                Kind kind = order.kinds.get(i);
                int quantity = order.quantities.get(i);
                JsonObject ticket = new JsonObject();
                ticket.addProperty("id", order.lineIds.get(i));
                ticket.addProperty("eventApplyId", order.id);
                ticket.addProperty("name", kind.name);
                ticket.addProperty("type", kind.name);
                ticket.addProperty("quantity", String.valueOf(quantity));
                ticket.addProperty("price", kind.price);
                ticket.addProperty("cost", new BigDecimal(kind.price).multiply(BigDecimal.valueOf(quantity)).stripTrailingZeros().toPlainString());
                ticket.addProperty("image", order.event.image == null ? null : IMAGES + order.event.image);
                ticket.add("event", rosterJson(order.event, account));
                all.add(ticket);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject ticket : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) {
            items.add(ticket);
        }
        return paged(items, all.size(), page, url);
    }

    private JsonObject paged(JsonElement data, int total, int page, String url) {
        int totalPages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonObject paginate = new JsonObject();
        paginate.addProperty("totalPages", totalPages);
        paginate.addProperty("hasMorePages", page < totalPages);
        paginate.addProperty("nextPageUrl", page < totalPages ? url + "?page=" + (page + 1) : null);
        JsonObject answer = ok("ok", data);
        answer.add("paginate", paginate);
        return answer;
    }

    private JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        return answer;
    }

    private static String text(Map<String, String> params, String key) {
        return params.get(key) == null ? "" : params.get(key);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null) {
            return params;
        }
        try {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
