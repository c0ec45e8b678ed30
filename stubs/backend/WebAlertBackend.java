// Stand-in written for this project: the web back end at R.string.webalert (registertoken.php,
// logout.php, sendtoadmin.php, sendnotificationsSecurity.php, sms/sendsms.php). The real one
// sends pushes and SMS to other devices; this one is a loopback HTTP server that keeps what was
// posted and answers the JSON the app reads ({"success": ...} or {"error": ...}). The real
// sendtoadmin.php and sendnotificationsSecurity.php pick the admins and chiefs, or the security
// staff, of the OrgID posted: the app sends values, never SQL.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WebAlertBackend {

    /** R.string.webalert is http://localhost:8095. */
    public static final int PORT = 8095;

    /** One post as received: its path and its decoded form fields, in the order sent. */
    public static final class Post {
        public final String path;
        public final Map<String, String> fields;

        Post(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    /** The fields each page needs, as its caller sends them. */
    private static final Map<String, List<String>> PAGES = new HashMap<>();

    static {
        PAGES.put("/registertoken.php", Arrays.asList("Token", "Email", "Type", "OrgID", "Org", "Time"));
        PAGES.put("/logout.php", Collections.singletonList("Email"));
        PAGES.put("/sendtoadmin.php", Arrays.asList("title", "message", "OrgID"));
        PAGES.put("/sendnotificationsSecurity.php", Arrays.asList("title", "message"));
        PAGES.put("/sms/sendsms.php", Arrays.asList("message", "contacts"));
    }

    /*
     * Robolectric loads this class once per sandbox class loader, but the port is the process's.
     * The posts therefore live in a system property, in JDK types only, shared by every loader.
     */
    private static final String STORE = "backend.WebAlertBackend.posts";

    private WebAlertBackend() {
    }

    /** Starts the server once per process; returns quietly when it already runs. */
    public static synchronized void start() throws IOException {
        if (System.getProperties().containsKey(STORE)) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        final List<Map.Entry<String, Map<String, String>>> store =
                Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, String>>>());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
                store.add(new AbstractMap.SimpleImmutableEntry<>(path, fields));
                int status;
                String reply;
                List<String> needed = PAGES.get(path);
                if (needed == null) {
                    status = 404;
                    reply = "{\"error\": \"no page " + path + "\"}";
                } else {
                    List<String> missing = new ArrayList<>();
                    for (String name : needed) {
                        String value = fields.get(name);
                        if (value == null || value.isEmpty()) {
                            missing.add(name);
                        }
                    }
                    status = 200;
                    reply = missing.isEmpty()
                            ? "{\"success\": \"" + path.substring(1) + " done\"}"
                            : "{\"error\": \"missing " + String.join(", ", missing) + "\"}";
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.setExecutor(null);
        server.start();
        System.getProperties().put(STORE, store);
    }

    /** What was posted since the last clear(), oldest first. */
    public static List<Post> posts() {
        List<Post> posts = new ArrayList<>();
        List<Map.Entry<String, Map<String, String>>> store = store();
        synchronized (store) {
            for (Map.Entry<String, Map<String, String>> entry : store) {
                posts.add(new Post(entry.getKey(), entry.getValue()));
            }
        }
        return posts;
    }

    public static void clear() {
        store().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<Map.Entry<String, Map<String, String>>> store() {
        Object store = System.getProperties().get(STORE);
        if (store == null) {
            return new ArrayList<>();
        }
        return (List<Map.Entry<String, Map<String, String>>>) store;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return Collections.unmodifiableMap(fields);
    }
}
