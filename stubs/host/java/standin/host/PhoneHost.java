// Stand-in for the phone around the app (the host's part, done by the start and by tests, never by
// the app). Before the app starts (the app loads lazily, robolectric.properties): it points the
// camera SDK at the stand-in camera on this machine, mounts the phone's shared storage with its
// public folders and puts the store's billing service stand-in on the phone. Then it grants the
// app's permissions, puts the camera in range and the phone on its Wi-Fi (ShadowPhoneWifi). The
// app's own services run through ShadowServiceManager.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.camera.StandInCamera;

public final class PhoneHost {
    /** This machine's address for the stand-in camera: 127.0.0.1 unless the build sets another. */
    public static final String CAMERA_HOST = System.getProperty("wsdk.camera.ip", "127.0.0.1");
    public static final String CAMERA_SSID = "GP50000001";

    private PhoneHost() {
    }

    /**
     * The phone as it is before the app starts (the camera address setting, shared storage and the
     * store), then the app itself from the first RuntimeEnvironment.getApplication(), with its
     * permissions granted.
     */
    public static Application startApp(BillingServiceStandIn billing) {
        pointCameraAddressHere();
        mountStorage();
        registerBilling(billing);
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions(app);
        return app;
    }

    /** The camera SDK's address setting: the stand-in camera on this machine. */
    public static void pointCameraAddressHere() {
        System.setProperty("wsdk.camera.ip", CAMERA_HOST);
    }

    /** The phone's shared storage is mounted, with 2 GB free; its public folders (DCIM) lie on it. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    /** The user granted every permission the app's manifest asks for. */
    public static void grantPermissions(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's billing service, bound by the app's billing library. */
    public static void registerBilling(BillingServiceStandIn service) {
        ShadowServiceManager.putOtherAppService(
                new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.STORE_PACKAGE),
                new ComponentName(BillingServiceStandIn.STORE_PACKAGE, "BillingService"), service);
    }

    /** The camera is in range: its access point is in the phone's scans. */
    public static void cameraInRange(Context context) {
        ScanResult ap = new ScanResult();
        ap.SSID = CAMERA_SSID;
        ap.BSSID = StandInCamera.MAC_ADDRESS;
        ap.level = -50;
        shadowOf(wifi(context)).setScanResults(Collections.singletonList(ap));
    }

    /** The camera is in range and the phone has joined its access point, which it keeps saved. */
    public static void joinCameraWifi(Context context) {
        WifiManager wifi = wifi(context);
        wifi.setWifiEnabled(true);
        cameraInRange(context);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + CAMERA_SSID + "\"";
        wifi.enableNetwork(wifi.addNetwork(saved), true);
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
