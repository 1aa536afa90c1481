// Stand-in for the SNS sign-in SDKs (Kakao, Naver, Google): no provider service can be reached here, so the
// account a provider would answer is made on the device, once per provider, and kept in its preferences.
package sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class SignInStandIn {

    public interface Callback {
        /** The provider's account id and the account's name; called on the main thread. */
        void onSignedIn(String accountId, String name);
    }

    private SignInStandIn() {
    }

    /** Signs in to provider (e.g. "kakao", "naver", "google") and answers its account. */
    public static void signIn(Context context, String provider, Callback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("sns_sign_in", Context.MODE_PRIVATE);
        String id = prefs.getString(provider + ".id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(provider + ".id", id).putString(provider + ".name", provider + " " + id.substring(0, 6)).apply();
        }
        String accountId = id;
        String name = prefs.getString(provider + ".name", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onSignedIn(accountId, name));
    }
}
