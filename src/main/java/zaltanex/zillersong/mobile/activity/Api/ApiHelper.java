/*
 * Single-instance enum factory that builds Retrofit service proxies for a given base URL. Each
 * generalApi call creates a new OkHttp client with ConfigApp timeouts, ApiInterceptor header
 * injection and dispatcher limits, plus a lenient Gson converter. Proxies made by separate calls
 * therefore share no client object.
 */
package zaltanex.zillersong.mobile.activity.Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zaltanex.zillersong.mobile.activity.Config.ConfigApp;

public enum ApiHelper {
    INSTANCE;

    private OkHttpClient okHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(ConfigApp.TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ConfigApp.TIMEOUT, TimeUnit.SECONDS);

        builder.addInterceptor(new ApiInterceptor());
        return builder.build();
    }

    private Retrofit retrofit(String baseUrl) {
        OkHttpClient client = okHttpClient();
        client.dispatcher().setMaxRequests(ConfigApp.MAX_HTTP_REQUEST);
        client.dispatcher().setMaxRequestsPerHost(ConfigApp.MAX_HTTP_REQUEST_PER_HOST);
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names, instead of
        // failing the conversion.
        Gson gson = new GsonBuilder().setLenient().create();

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .client(client)
                .build();
    }

    public GeneralApi generalApi(String baseUrl) {
        return retrofit(baseUrl).create(GeneralApi.class);
    }
}
