// Stand-in for the phone's Wi-Fi beside the camera (Robolectric's WifiManager shadow only keeps what
// it is told). Turned off, the phone leaves its network and its mobile data carries the traffic;
// turned on, or asked to join a saved network, it joins a saved network whose access point is in its
// scans, as a phone does. Either way it says so with the NETWORK_STATE_CHANGED broadcast.
// Registered in src/test/resources/robolectric.properties.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowPhoneWifi extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        boolean wasEnabled = isWifiEnabled();
        boolean done = super.setWifiEnabled(enabled);
        if (wasEnabled && !enabled) {
            WifiInfo none = ShadowWifiInfo.newInstance();
            shadowOf(none).setSupplicantState(SupplicantState.DISCONNECTED);
            connected(none, ConnectivityManager.TYPE_MOBILE);
        } else if (!wasEnabled && enabled) {
            joinSavedNetworkInRange(-1);
        }
        return done;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean done = super.enableNetwork(netId, attemptConnect);
        if (done && attemptConnect && isWifiEnabled()) {
            joinSavedNetworkInRange(netId);
        }
        return done;
    }

    /** Joins the saved network given (any, for -1) whose access point the phone's scan sees. */
    private void joinSavedNetworkInRange(int netId) {
        for (WifiConfiguration saved : getConfiguredNetworks()) {
            for (ScanResult ap : getScanResults()) {
                if ((netId == -1 || saved.networkId == netId) && ("\"" + ap.SSID + "\"").equals(saved.SSID)) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    // the shadow quotes a UTF-8 SSID itself, as Android does
                    shadowOf(info).setSSID(ap.SSID);
                    shadowOf(info).setBSSID(ap.BSSID);
                    shadowOf(info).setNetworkId(saved.networkId);
                    shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
                    connected(info, ConnectivityManager.TYPE_WIFI);
                    return;
                }
            }
        }
    }

    /** The phone's connection now: the Wi-Fi given, its traffic on the network type given. */
    private void connected(WifiInfo wifi, int activeType) {
        setConnectionInfo(wifi);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                activeType, 0, true, NetworkInfo.State.CONNECTED));
        boolean onWifi = activeType == ConnectivityManager.TYPE_WIFI;
        NetworkInfo wifiState = ShadowNetworkInfo.newInstance(onWifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                onWifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiState).putExtra(WifiManager.EXTRA_WIFI_INFO, wifi));
    }
}
