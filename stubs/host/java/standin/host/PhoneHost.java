// Stand-in for the phone around the app (the host's part, done by the start and by tests, never by
// the app): it points the camera SDK at the stand-in camera on this machine and puts the phone on
// the camera's Wi-Fi through Robolectric's shadows, mounts its shared storage, grants the app's permissions and registers the
// billing service stand-in for the store's billing intent.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.StandInCamera;

public final class PhoneHost {
    /** This machine's address for the stand-in camera: 127.0.0.1 unless the build sets another. */
    public static final String CAMERA_HOST = System.getProperty("wsdk.camera.ip", "127.0.0.1");
    public static final String CAMERA_SSID = "GP50000001";

    private PhoneHost() {
    }

    /** The camera SDK's address setting: the stand-in camera on this machine. */
    public static void pointCameraAddressHere() {
        System.setProperty("wsdk.camera.ip", CAMERA_HOST);
    }

    /** The phone's shared storage is mounted, with 2 GB free. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    /** The user granted every permission the app's manifest asks for. */
    public static void grantPermissions(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The store's billing service, bound by the app's billing library. */
    public static void registerBilling(Application app, BillingServiceStandIn service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.STORE_PACKAGE),
                new ComponentName(BillingServiceStandIn.STORE_PACKAGE, "BillingService"), service);
    }

    /** The phone has joined the camera's access point (state COMPLETED). */
    public static void joinCameraWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // the shadow quotes a UTF-8 SSID itself, as Android does
        shadowOf(info).setSSID(CAMERA_SSID);
        shadowOf(info).setBSSID(StandInCamera.MAC_ADDRESS);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
