/*
 * OkHttp interceptor that adds JSON Content-Type and wildcard Accept headers to each outgoing
 * request and logs the resulting headers. When the App instance or its device info is missing, it
 * logs a warning and forwards the request unchanged.
 */
package zaltanex.zillersong.mobile.activity.Api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class ApiInterceptor implements Interceptor {
    private final String TAG = "ApiInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        App app = App.getApp();
        if (app == null) {
            Logger.w(TAG, "app == null. original request return.");
            return chain.proceed(chain.request());
        }

        if (app.getDeviceInfo() == null) {
            Logger.w(TAG, "deviceInfo == null. original request return.");
            return chain.proceed(chain.request());
        }


        Request request = chain.request();
        // addHeader appends rather than replaces, so a request that already carries Content-Type
        // or Accept ends up with two values for that name.
        Request build = request.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "*/*")
                .build();

        Logger.i(TAG, "headers ==> \r\n" + build.headers());

        return chain.proceed(build);
    }
}
