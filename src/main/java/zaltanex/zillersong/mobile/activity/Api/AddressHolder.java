/*
 * Keeps one process-wide pair of API and web base URLs, plus the server type they were chosen for.
 * Callers take the lazily created shared instance, call setUrl with a server type to fill all
 * three fields, and then read the URLs. isUrlValid reports whether both URLs currently hold
 * non-empty text, and it is false until setUrl has run.
 */
package zaltanex.zillersong.mobile.activity.Api;

import android.text.TextUtils;

import zaltanex.zillersong.mobile.activity.Config.ConfigApp;
import zaltanex.zillersong.mobile.activity.Type.TypeServer;

public class AddressHolder {
    private String _apiUrl;
    private String _webUrl;
    private TypeServer _typeServer;

    /**
     * Singleton
     */
    private static AddressHolder _instance;

    private AddressHolder(){}

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AddressHolder getInstance(){
        if(_instance == null) {
            _instance = new AddressHolder();
        }

        return _instance;
    }

    /**
     * Each branch assigns all three fields through the private setter, and REAL passes each
     * address through ConfigApp.host first. A constant with no case leaves the fields as they
     * were.
     */
    public void setUrl(TypeServer typeServer) {
        switch (typeServer) {
            case DEV:
                setUrl("https://www.karaoke-app.example/Process", "https://www.karaoke-app.example/", TypeServer.DEV);
                break;
            case REAL:
                setUrl(ConfigApp.host("https://www.karaoke-app.example/"), ConfigApp.host("https://www.karaoke-app.example/"), TypeServer.REAL);
                break;
        }
    }

    private void setUrl(String apiUrl, String webUrl, TypeServer typeServer) {
        _apiUrl = apiUrl;
        _webUrl = webUrl;
        _typeServer = typeServer;
    }

    public boolean isUrlValid() {
        boolean ret = !TextUtils.isEmpty(_apiUrl);
        ret = ret && !TextUtils.isEmpty(_webUrl);

        return ret;
    }

    /**
     * getter
     */

    public String getApiUrl() {
        return _apiUrl;
    }

    public String getWebUrl() {
        return _webUrl;
    }
}
