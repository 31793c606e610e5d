package studyportal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the study portal's backend, which cannot be had here. It speaks HTTPS for
 * www.studyportal.example (stubs/hosts points the name at this machine) and keeps real state,
 * seeded from the files in stubs/server/data: users, sessions by cookie, devices, settings and
 * notifications. Course files are served Blowfish-encrypted the way the app decrypts them, and
 * the media the remote config names come from the app's own placeholder resources.
 */
public final class StubServer {
    private static final String FILE_KEY = "FILE_KEY_PLACEHOLDER";
    private static final String FILE_IV = "!a3edr45";
    /**
     * WordPress names its login cookie wordpress_logged_in_ followed by a hash of the site
     * address; the stub uses the bare prefix as the whole name.
     */
    private static final String COOKIE = "wordpress_logged_in";
    private static StubServer running;

    private final Path data;
    private final Path resources;
    private HttpsServer server;

    public JsonObject remoteConfig, institutes, version;
    /** Whether device registrations are taken; a host may close them to see the app's retry. */
    public boolean acceptingDevices;
    /** A pause between the 64-byte pieces of a course file, so a host can catch a download running. */
    public long fileDelayMillis;
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final List<JsonObject> devices = new ArrayList<>();
    public final Map<String, JsonObject> settings = new HashMap<>();
    public final Map<String, JsonArray> notifications = new HashMap<>();

    private StubServer(Path project) {
        data = project.resolve("stubs/server/data");
        resources = project.resolve("src/main/res");
    }

    /** Starts the server once for this process, or gives the running one back with its state reset. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer(Paths.get(System.getProperty("user.dir")));
            running.listen(443);
        }
        running.reset();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Back to the state of the data files. */
    public synchronized void reset() throws IOException {
        remoteConfig = read("remote-config.json").getAsJsonObject();
        institutes = read("institutes.json").getAsJsonObject();
        version = read("version.json").getAsJsonObject();
        users.clear();
        for (JsonElement user : read("users.json").getAsJsonArray()) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        notifications.clear();
        for (Map.Entry<String, JsonElement> entry : read("notifications.json").getAsJsonObject().entrySet()) {
            notifications.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        sessions.clear();
        acceptingDevices = true;
        fileDelayMillis = 0;
        devices.clear();
        settings.clear();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(name)));
    }

    private void listen(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        try (FileInputStream in = new FileInputStream(Paths.get(trustStore).resolveSibling("server.jks").toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                // Course files use no state, so a slow one holds up no other request.
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/files/")) courseFile(exchange, path.substring("/files/".length()));
                else handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8), null);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = sessions.get(cookie(exchange));
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.startsWith("/media/")) {
            media(exchange, path.substring("/media/".length()));
        } else if (path.equals("/wp-content/plugins/dh-plugin/mobile/updater/version.json")) {
            json(exchange, version);
        } else if (path.equals("/wp-login.php")) {
            String action = first(query, "action");
            if ("register".equals(action)) register(exchange, post ? form(body) : null);
            else if ("lostpassword".equals(action)) lostPassword(exchange, form(body));
            else login(exchange, form(body));
        } else if (path.equals("/android/")) {
            android(exchange, first(query, "app"), first(query, "action"), body, user, post);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private void android(HttpExchange exchange, String app, String action, String body, String user, boolean post) throws IOException {
        JsonObject reply = new JsonObject();
        switch (String.valueOf(app)) {
            case "remoteConfig":
                reply = remoteConfig;
                break;
            case "fetchInstitute":
                String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-agent"));
                String code = agent.startsWith("tdesk-") ? agent.substring("tdesk-".length()) : "";
                if (institutes.has(code)) reply = institutes.getAsJsonObject(code);
                else reply.addProperty("fetchInstitute", false);
                break;
            case "starterServer":
                JsonObject device = JsonParser.parseString(body).getAsJsonObject();
                boolean accepted = acceptingDevices && device.has("device") && device.has("model");
                if (accepted) {
                    device.addProperty("user", user == null ? "" : user);
                    devices.add(device);
                }
                reply.addProperty("response", accepted);
                break;
            case "userDetailes":
                if (user == null) {
                    reply.addProperty("username", "false");
                } else {
                    reply.addProperty("username", user);
                    reply.addProperty("email", users.get(user).get("email").getAsString());
                }
                break;
            case "userSettings":
                if (user == null) {
                    if (post) reply.addProperty("response", false);
                    else reply.addProperty("error", "Not logged in");
                } else if (post) {
                    settings.put(user, JsonParser.parseString(body).getAsJsonObject());
                    reply.addProperty("response", true);
                } else if (settings.containsKey(user)) {
                    reply = settings.get(user);
                } else {
                    reply.addProperty("error", "No settings saved");
                }
                break;
            case "logout":
                sessions.remove(cookie(exchange));
                reply.addProperty("response", user != null);
                break;
            case "notifsApi":
                notifsApi(exchange, action, user);
                return;
            default:
                send(exchange, 404, "text/plain", "Unknown app".getBytes(StandardCharsets.UTF_8), null);
                return;
        }
        json(exchange, reply);
    }

    private void notifsApi(HttpExchange exchange, String action, String user) throws IOException {
        JsonArray list = user == null ? new JsonArray() : notifications.computeIfAbsent(user, u -> new JsonArray());
        JsonObject reply = new JsonObject();
        if ("count".equals(action)) {
            int unread = 0;
            for (JsonElement item : list) {
                if (item.getAsJsonObject().get("status").getAsInt() == 1) unread++;
            }
            reply.addProperty("count", unread);
        } else if ("get".equals(action)) {
            String listed = list.toString();
            // Listing them marks them read.
            for (JsonElement item : list) item.getAsJsonObject().addProperty("status", 0);
            send(exchange, 200, "application/json", listed.getBytes(StandardCharsets.UTF_8), null);
            return;
        } else if ("delete".equals(action)) {
            reply.addProperty("deleted", list.size());
            while (list.size() > 0) list.remove(0);
        } else {
            reply.addProperty("error", "Unknown action");
        }
        json(exchange, reply);
    }

    private void login(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        JsonObject user = find(first(form, "log"));
        String password = first(form, "pwd");
        if (user != null && user.has("password") && user.get("password").getAsString().equals(password)) {
            String token = UUID.randomUUID().toString();
            String username = user.get("username").getAsString();
            sessions.put(token, username);
            // WordPress answers a good login with a redirect; the stub answers 200 with a message
            // page and the session cookie.
            send(exchange, 200, "text/html", page("<p class=\"message\">You have been logged in successfully.</p>"), COOKIE + "=" + token + "; path=/");
        } else {
            send(exchange, 200, "text/html", page(error("The username or password you entered is incorrect.")), null);
        }
    }

    /**
     * WordPress emails a reset link and redirects for a known login; the stub sends no mail and
     * only shows the message page.
     */
    private void lostPassword(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        String login = first(form, "user_login");
        String content;
        if (login == null || login.trim().isEmpty()) content = error("Please enter a username or email address.");
        else if (find(login.trim()) == null) content = error("There is no account with that username or email address.");
        else content = "<p class=\"message\">Check your email for the confirmation link, then visit the login page.</p>";
        send(exchange, 200, "text/html", page(content), null);
    }

    private void register(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        String errors = "";
        if (form != null) {
            String username = String.valueOf(first(form, "user_login")).trim();
            String email = String.valueOf(first(form, "user_email")).trim();
            StringBuilder problems = new StringBuilder();
            if (username.isEmpty() || username.equals("null")) problems.append(part("Please enter a username."));
            else if (users.containsKey(username)) problems.append(part("This username is already registered. Please choose another one."));
            if (email.isEmpty() || email.equals("null")) problems.append(part("Please type your email address."));
            else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) problems.append(part("The email address isn't correct."));
            else if (find(email) != null) problems.append(part("This email is already registered. Please choose another one."));
            if (problems.length() == 0) {
                // WordPress gives a new user a password by email; the stub stores none, so the
                // login check never accepts this account.
                JsonObject user = new JsonObject();
                user.addProperty("username", username);
                user.addProperty("email", email);
                JsonArray courses = new JsonArray();
                List<String> chosen = form.get("courses[]");
                if (chosen != null) chosen.forEach(courses::add);
                user.add("courses", courses);
                users.put(username, user);
                send(exchange, 200, "text/html", page("<p class=\"message\">Registration complete. Please check your email.</p>"), null);
                return;
            }
            errors = "<div id=\"login_error\">" + problems + "</div>";
        }
        String html = Files.readString(data.resolve("register.html")).replace("ERRORS", errors);
        send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static String part(String message) {
        return "<strong>Error</strong>: " + message + "<br />";
    }

    private static String error(String message) {
        return "<div id=\"login_error\">" + part(message) + "</div>";
    }

    private static byte[] page(String content) {
        return ("<!DOCTYPE html><html><head><title>Log In &lsaquo; StudyPortal</title></head><body class=\"login\"><div id=\"login\">"
                + content + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject find(String login) {
        if (login == null) return null;
        for (JsonObject user : users.values()) {
            if (user.get("username").getAsString().equals(login) || user.get("email").getAsString().equalsIgnoreCase(login)) return user;
        }
        return null;
    }

    private void media(HttpExchange exchange, String name) throws IOException {
        for (String folder : new String[]{"raw", "drawable", "mipmap-mdpi"}) {
            Path file = resources.resolve(folder).resolve(name).normalize();
            if (file.startsWith(resources) && Files.isRegularFile(file)) {
                send(exchange, 200, name.endsWith(".json") ? "application/json" : "image/png", Files.readAllBytes(file), null);
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
    }

    private void courseFile(HttpExchange exchange, String name) throws Exception {
        Path folder = data.resolve("files");
        Path file = folder.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FILE_KEY.getBytes(), "Blowfish"), new IvParameterSpec(FILE_IV.getBytes()));
        byte[] body = cipher.doFinal(Files.readAllBytes(file));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int start = 0; start < body.length; start += 64) {
                out.write(body, start, Math.min(64, body.length - start));
                out.flush();
                Thread.sleep(fileDelayMillis);
            }
        }
    }

    private static String cookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(COOKIE)) return parts[1];
            }
        }
        return null;
    }

    private static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            String key = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            values.computeIfAbsent(key, k -> new ArrayList<>()).add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String first(Map<String, List<String>> values, String key) {
        List<String> list = values.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static void json(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String setCookie) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
