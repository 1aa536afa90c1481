/*
 * Gathers device and app identifiers once in the constructor and exposes them through getters
 * only, so each instance is a snapshot taken at creation. A value that cannot be read, either the
 * ANDROID_ID or the version name, stays null after its exception is printed. The other fields are
 * Build values or fixed strings.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

public class DeviceInfo {

    private String osVersion;
    private String osType;
    private String appVersion;
    private String apiVersion;
    private String deviceId;
    private String deviceModel;
    private String deviceOS;

    private String typeSvc;
    private String typeAccess;
    private String serviceType;

    public DeviceInfo(Context context) {

        // RELEASE is the user-visible version string, while osVersion below uses the numeric API
        // level.
        deviceOS = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;

        try {
            // Reads ANDROID_ID from Settings.Secure. On failure deviceId stays null and the
            // constructor goes on.
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        apiVersion = "1.0";

        try {
            // A failed package lookup leaves appVersion null.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        osType = "1"; // 1:Android, 2:iOS
        // For example, on API level 33 this gives "android/33".
        osVersion = "android/" + android.os.Build.VERSION.SDK_INT;

        // These fixed codes are the same for every device and every instance.
        typeSvc = "WBTJ2022";
        typeAccess = "2"; //1:디비디, 2:모바일그외
        serviceType = "2"; //1:선율, 2:주스
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsType() {
        return osType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getTypeSvc() {
        return typeSvc;
    }


    public String getTypeAccess() {
        return typeAccess;
    }

    public String getServiceType() {
        return serviceType;
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "osVersion='" + osVersion + '\'' +
                ", osType='" + osType + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceOS='" + deviceOS + '\'' +
                ", typeSvc='" + typeSvc + '\'' +
                ", typeAccess='" + typeAccess + '\'' +
                '}';
    }
}
