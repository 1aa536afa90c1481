package zaltanex.zillersong.mobile.activity.Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum ApiHelper {
    INSTANCE;

    private OkHttpClient okHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        builder.addInterceptor(new ApiInterceptor());
        return builder.build();
    }

    /**
     * A new client and Retrofit instance are built on every call, so instances share no connection
     * pool. Retrofit requires baseUrl to end in "/".
     */
    private Retrofit retrofit(String baseUrl) {
        OkHttpClient client = okHttpClient();
        // At most 64 concurrent calls overall and 12 per host on this client.
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(12);
        // Lenient Gson accepts slightly malformed JSON instead of failing the call.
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
