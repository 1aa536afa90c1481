package zaltanex.zillersong.mobile.activity.Activity;

import java.util.Locale;

import sns.SignInStandIn;
import zaltanex.zillersong.mobile.activity.Type.TypeSNS;

/**
 * Base for the login screen: signs in with an SNS provider and hands the account to
 * onSNSLoginSuccess on the main thread.
 */
public abstract class BaseSNSActivity extends BaseActivity {

    /**
     * GMAIL is the Google sign-in.
     */
    protected void requestSNSLogin(TypeSNS typeSNS) {
        String provider = typeSNS == TypeSNS.GMAIL ? "google" : typeSNS.name().toLowerCase(Locale.ROOT);
        SignInStandIn.signIn(this, provider, (uniqueNo, custName) -> onSNSLoginSuccess(typeSNS, uniqueNo, custName));
    }

    /**
     * uniqueNo is the provider's account id, custName the account's name.
     */
    protected abstract void onSNSLoginSuccess(TypeSNS typeSNS, String uniqueNo, String custName);
}
