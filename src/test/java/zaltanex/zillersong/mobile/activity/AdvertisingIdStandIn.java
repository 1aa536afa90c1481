package zaltanex.zillersong.mobile.activity;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, the host's part under Robolectric (registered in robolectric.properties): the
 * advertising id of this device, with ad tracking not limited.
 */
@Implements(AdvertisingIdClient.class)
public class AdvertisingIdStandIn {

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info("0b6a4f52-7d1e-4c55-9a3e-2f1c6d8e9a10", false);
    }
}
