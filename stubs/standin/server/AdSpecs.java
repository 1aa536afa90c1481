/*
 * Part of the stand-in server (see StandInServer): the hosts of the video-ad SDK (kr.co.dorlaro.coviadsdk).
 * GET .../config answers, as JSON, where the app's placement (type, pcode, dty) gets its VAST document; GET /vast/vast
 * answers a VAST document built from the server's ads (stubs/standin/data/ads.tsv), the ads taking turns; /ads/ serves
 * the ad video and its landing page. Each VAST request is kept in Store.adRequests.
 */
package standin.server;

import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

class AdSpecs implements StandInServer.Area {

    private int turn;

    @Override
    public void register(StandInServer server) {
        Store store = server.store;
        HttpHandler config = exchange -> {
            Map<String, String> query = StandInServer.query(exchange);
            String json = "{\"vastUrl\":\"" + store.baseUrl + "vast/vast\",\"vastSource\":[\"covi\"],"
                    + "\"vastPassbackSource\":[],\"vastPassbackUrl\":\"\",\"pcode\":\"" + query.get("pcode") + "\"}";
            StandInServer.send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        };
        server.context("/vast/config", config);
        server.context("/vast-cfg/config", config);
        server.context("/vast/vast", exchange -> {
            Map<String, String> ad;
            synchronized (store) {
                store.adRequests.add(StandInServer.query(exchange));
                List<Map<String, String>> ads = store.table("ads");
                ad = ads.get(turn++ % ads.size());
            }
            StandInServer.send(exchange, 200, "application/xml; charset=UTF-8", vast(ad).getBytes(StandardCharsets.UTF_8));
        });
        server.files("/ads/", "ads");
    }

    /** A VAST 3.0 in-line linear ad with one progressive MP4. */
    private static String vast(Map<String, String> ad) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"" + ad.get("adId") + "\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>" + ad.get("title") + "</AdTitle>"
                + "<Impression><![CDATA[" + ad.get("media").replace("ad.mp4", "imp") + "]]></Impression>"
                + "<Creatives><Creative id=\"" + ad.get("creativeId") + "\"><Linear>"
                + "<Duration>" + ad.get("duration") + "</Duration>"
                + "<TrackingEvents><Tracking event=\"start\"><![CDATA[" + ad.get("media").replace("ad.mp4", "start") + "]]></Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + ad.get("clickThrough") + "]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"64\" height=\"36\"><![CDATA["
                + ad.get("media") + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
    }
}
