/*
 * Part of the stand-in server (see StandInServer): the media host of the player and its play log.
 * getSignedUrl.asp signs a song's file for download ("gubun" X: the XTF lyric file, B: the MR audio, a WAV) and
 * /media/ serves the files of data/media by song number to signed requests; 399 play log.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;

class MediaSpecs implements StandInServer.Area {

    private static final Map<String, String> TYPES = Map.of("X", ".xtf", "B", ".wav");
    /** A signed address holds for this long. */
    private static final long VALID_MS = 10 * 60 * 1000;

    /** Signs this server's addresses; made anew at each start. */
    private final String secret = HexFormat.of().formatHex(new SecureRandom().generateSeed(16));
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.context("/getSignedUrl.asp", this::sign);
        server.context("/media/", this::media);
        server.spec("399", this::playLog);
    }

    /** {"url": "/media/<pro>.<type>?expires=..&sig=.."}; the app puts the media host before it. */
    private void sign(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        String type = TYPES.get(query.get("gubun"));
        if (type == null || query.get("pro") == null) {
            StandInServer.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String path = "/media/" + query.get("pro") + type;
        String expires = Long.toString(System.currentTimeMillis() + VALID_MS);
        String url = path + "?expires=" + expires + "&sig=" + signature(path, expires);
        StandInServer.send(exchange, 200, "application/json", ("{\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** A signed, unexpired request gets the file; a song the server has no file of gets no content (204). */
    private void media(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        String path = exchange.getRequestURI().getPath();
        String expires = query.getOrDefault("expires", "0");
        if (!signature(path, expires).equals(query.get("sig")) || Long.parseLong(expires) < System.currentTimeMillis()) {
            StandInServer.send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        Path file = server.store.dataDir.resolve("media").resolve(path.substring("/media/".length()));
        if (Files.isRegularFile(file)) {
            StandInServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            StandInServer.send(exchange, 204, "text/plain", new byte[0]);
        }
    }

    /** Spec 399: a song sung by the session's user goes into the play logs (recent songs, analysis, charts). */
    private Reply playLog(Map<String, String> request) {
        Map<String, String> account = server.store.account(request.get("sessId"));
        if (account == null) {
            return Reply.fail("로그인이 필요합니다.");
        }
        if (server.store.song(request.get("pro")) == null) {
            return Reply.fail("없는 곡입니다.");
        }
        server.store.addPlay(account.get("custId"), request.get("pro"), System.currentTimeMillis());
        return Reply.ok();
    }

    private String signature(String path, String expires) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest((secret + path + expires).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
