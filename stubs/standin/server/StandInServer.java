/*
 * Stand-in for the app's backend and its media and ad hosts, which can't be had here. One small program, bound to
 * 127.0.0.1 only, built on the JDK's HTTP server. It answers the app's JSON POSTs to ProcessMobileGateway.tjc, routed
 * by "specId", with the reply shape the app's ApiResult reads ({"returnCode","returnMsg","result":[[{...}],...]}),
 * computed from its own data (stubs/standin/data) and from the state the requests build up (accounts, sessions,
 * play logs ...). Each area of the app adds its specIds and paths in a class of its own (see AREAS).
 *
 * Start alone: mvn -q -B compile exec:java -Dexec.mainClass=standin.server.StandInServer [-Dstandin.port=PORT]
 * The app is pointed at it with the system property "standin.server" (its url(), e.g. http://127.0.0.1:8080/).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The system property that points the app's fixed hosts at this server. */
    public static final String SETTING = "standin.server";

    /** One specId's work: the request body's fields in, the reply out. Runs with the store locked. */
    public interface Spec {
        Reply handle(Map<String, String> request) throws Exception;
    }

    /** A spec that needs the user: the account of the request's session, and the request. */
    public interface AccountSpec {
        Reply handle(Map<String, String> account, Map<String, String> request) throws Exception;
    }

    static final String EXPIRED = "세션이 만료되었습니다. 다시 로그인해주세요.";

    /** An area of the app: registers its specIds and paths. */
    interface Area {
        void register(StandInServer server);
    }

    private static final Area[] AREAS = {new StartSpecs(), new AccountSpecs(), new AdSpecs(), new MoreSpecs(), new LegendSpecs(),
            new MediaSpecs(), new SongSpecs()};

    private static final Gson GSON = new Gson();

    public final Store store;
    private final HttpServer http;
    private final Map<String, Spec> specs = new HashMap<>();

    public StandInServer(int port, Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(dataDir, url());
        http.createContext("/ProcessMobileGateway.tjc", this::gateway);
        files("/img/", "img");
        for (Area area : AREAS) {
            area.register(this);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address to give the app, with its trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    void spec(String specId, Spec spec) {
        specs.put(specId, spec);
    }

    /** A spec for a known session only; an unknown one gets the app's "session expired" refusal. */
    Spec signedIn(AccountSpec spec) {
        return request -> {
            Map<String, String> account = store.account(request.get("sessId"));
            return account == null ? Reply.fail(EXPIRED) : spec.handle(account, request);
        };
    }

    void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Serves the files of a data folder under a path, e.g. /img/cover.png from data/img. */
    void files(String path, String folder) {
        context(path, exchange -> {
            Path file = store.dataDir.resolve(folder).resolve(exchange.getRequestURI().getPath().substring(path.length()));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.probeContentType(file) == null ? "application/octet-stream" : Files.probeContentType(file),
                        Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }

    private void gateway(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> request = GSON.fromJson(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            Spec spec = specs.get(request.get("specId"));
            System.out.println("[stand-in] spec " + request.get("specId") + " " + request);
            synchronized (store) {
                reply = spec == null ? Reply.fail("지원하지 않는 요청입니다.") : spec.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail("서버 오류: " + e);
        }
        send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The request's query parameters, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8080"));
        StandInServer server = new StandInServer(port, Paths.get(System.getProperty("standin.data", "stubs/standin/data")));
        System.out.println("Stand-in server at " + server.url() + " (give the app -D" + SETTING + "=" + server.url() + ")");
    }
}
