// Stand-in for the Kakao SDK (no Kakao service here): init keeps the application context and the app key.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    static Context applicationContext;
    static String appKey;

    private KakaoSdk() {
    }

    public static void init(Context context, String appKey) {
        KakaoSdk.applicationContext = context.getApplicationContext();
        KakaoSdk.appKey = appKey;
    }
}
