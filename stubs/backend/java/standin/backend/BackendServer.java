/*
 * Stands in for the app's own backend (every http(s)://*.example URL) and the store page.
 *
 * The certificate (one PKCS12 file, stubs/backend/backend.p12, password "standin", serves as key
 * store and trust store) was made once with:
 *   H="api-host.example api.clinic.example api.example api.pharmacy-portal.example api.provider.example
 *      api.service.example api.telehealth.example app-server.example app.example backend.example
 *      chat-server.example clinic-api.example clinic-app.example clinic-server.example clinic.example
 *      dot.api.example dot.app.example dot.clinic-app.example dot.example dot.server.example emr.example
 *      facility-portal.example hospital-api.example images.example labserver.example media.example
 *      media.server.example portal.example records.example server.example service.example
 *      telecare-api.example telecare.example telemed-api.example play.google.com"
 *   SAN=$(echo $H | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 \
 *     -dname "CN=backend.example, O=Backend stand-in" -ext "SAN=$SAN" \
 *     -keystore backend.p12 -storetype PKCS12 -storepass standin -keypass standin
 *   keytool -exportcert -alias backend -keystore backend.p12 -storepass standin -file /tmp/backend.cer
 *   keytool -importcert -noprompt -alias trusted -file /tmp/backend.cer -keystore backend.p12 \
 *     -storetype PKCS12 -storepass standin
 * Clients: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/backend/backend.p12
 *          -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class BackendServer {

    /** Context prefixes the app's URLs carry before the route path. */
    static final String[] PREFIXES = {"/dot", "/app", "/clinic", "/portal", "/service", "/media"};

    private static BackendServer running;

    private final File dir;
    private final Routes routes = new Routes();
    private State state;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private final List<String> requests = new ArrayList<>();

    private BackendServer(File dir) throws Exception {
        this.dir = dir;
        this.state = State.load(dir);
        Auth.register(routes);
        Profiles.register(routes);
        Common.register(routes);
        PatientApi.register(routes);
        RecordsApi.register(routes);
        DoctorApi.register(routes);
        TeleApi.register(routes);
    }

    /** Starts the stand-in once (ports: system properties standin.backend.httpPort / httpsPort, 80 / 443). */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        try {
            BackendServer s = new BackendServer(new File(System.getProperty("standin.backend.dir", "stubs/backend")));
            s.listen(Integer.getInteger("standin.backend.httpPort", 80), Integer.getInteger("standin.backend.httpsPort", 443));
            running = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on http " + running.http.getAddress()
                + " and https " + running.https.getAddress());
        Thread.currentThread().join();
    }

    /** What would have been sent by SMS so far: {mobile, text, time}, oldest first. */
    public static synchronized List<JSONObject> outbox() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : start().state.outbox) {
            try {
                out.add(State.copy(m));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** The requests served since the start or the last reset, oldest first: "https GET /dot/api/...?query". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(start().requests);
    }

    /** The stored state, for tests that look at or arrange what the server holds. */
    public static synchronized State state() {
        return start().state;
    }

    /** Back to the seeded data: drops sessions, codes, the outbox, uploads and all changes. */
    public static synchronized void reset() {
        BackendServer s = start();
        try {
            s.state = State.load(s.dir);
            s.requests.clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends every session, as a server-side timeout would. */
    public static synchronized void expireSessions() {
        start().state.sessions.clear();
    }

    /** Records the version the store page publishes for an app id. */
    public static synchronized void setPublishedVersion(String appId, String version) {
        try {
            start().state.db.getJSONObject("store").put(appId, version);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        running.https.stop(0);
        running.pool.shutdownNow();
        running = null;
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::exchange);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    private SSLContext sslContext() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "backend.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static String stripPrefix(String path) {
        for (String p : PREFIXES) {
            if (path.equals(p)) return "/";
            if (path.startsWith(p + "/")) return path.substring(p.length());
        }
        return path;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase();
            String path = stripPrefix(ex.getRequestURI().getPath());
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (BackendServer.class) {
                requests.add((ex instanceof HttpsExchange ? "https " : "http ") + method + " " + ex.getRequestURI());
                State st = state;
                State.Session session = st.session(cookie(ex.getRequestHeaders().get("Cookie"), "JSESSIONID"));
                Req req = new Req(method, host, path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders(), body, st, session);
                reply = dispatch(req, ex.getRequestURI().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply = Reply.json(500, Reply.fail(String.valueOf(e)));
            } catch (Exception e2) {
                reply = Reply.html(500, "error");
            }
        }
        send(ex, reply);
    }

    private Reply dispatch(Req req, String uri) throws Exception {
        Routes.Match m = routes.find(req.method, req.path);
        if (m == null) {
            System.err.println("backend stand-in: no route for " + req.method + " " + req.host + uri);
            return Reply.json(404, Reply.fail("No such resource: " + req.path));
        }
        if (!Routes.allows(m.route, req.method)) {
            System.err.println("backend stand-in: " + req.method + " not allowed on " + req.host + uri);
            return Reply.json(405, Reply.fail("Method " + req.method + " not allowed"));
        }
        if (m.route.session && req.session == null) {
            return loginPage();
        }
        req.params = m.params;
        Object out = m.route.handler.handle(req);
        if (out instanceof Reply) return (Reply) out;
        return Reply.json(200, out == null ? new JSONObject() : out);
    }

    /** What a call that needs a session gets without one: the HTML login page (not JSON). */
    static Reply loginPage() {
        return Reply.html(200, "<!DOCTYPE html>\n<html><head><title>Login</title></head><body>"
                + "<h1>Please log in</h1><form method=\"post\" action=\"/appLogin\">"
                + "<input name=\"loginId\"/><input name=\"password\" type=\"password\"/>"
                + "<button type=\"submit\">Login</button></form></body></html>\n");
    }

    static String cookie(List<String> headers, String name) {
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                String t = c.trim();
                if (t.startsWith(name + "=")) return t.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
