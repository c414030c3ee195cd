/*
 * Manages the device's Wi-Fi connection to camera access points through the Android WifiManager
 * and ConnectivityManager services. Camera networks are recognised by the first three octets of an
 * access point's BSSID, and saved configurations are looked up by quoted SSID. Reading the list of
 * saved networks runs on a shared static thread pool with a bounded wait, and every lookup,
 * removal, enable and connect call goes through that list. When several saved configurations share
 * an SSID, WifiConfigurationSelector picks one by owner (this app, the system, or other) and by
 * networkId. Static helpers classify SSIDs and MAC strings without needing an instance.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPTextUtil;
import com.torterex.common.GPWifiUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CameraWifiManager {

    public static final String TAG = CameraWifiManager.class.getSimpleName();

    private static final boolean DEBUG_LOG = true;

    /**
     * Camera OUI prefixes in lowercase colon form, compared by isCameraNetwork against a
     * normalised BSSID prefix.
     */
    private static final String MAC_ADDRESS_PREFIX_3 = "f4:dd:9e";
    private static final String MAC_ADDRESS_PREFIX_1 = "d8:96:85";
    private static final String MAC_ADDRESS_PREFIX_2 = "d4:d9:19";
    private static final String MAC_ADDRESS_PREFIX_4 = "04:41:69";

    /**
     * Upper bound on how long getConfiguredNetworks blocks the caller while waiting for the
     * background query.
     */
    private static final int ASYNC_REQUEST_WAIT_TIME_MS = 5000;

    /**
     * Filled once by the static block below and only read after that; the order of entries does
     * not affect matching.
     */
    private final static List<String> OUIs = new ArrayList<String>();
    static {
        OUIs.add(MAC_ADDRESS_PREFIX_1);
        OUIs.add(MAC_ADDRESS_PREFIX_2);
        OUIs.add(MAC_ADDRESS_PREFIX_3);
        OUIs.add(MAC_ADDRESS_PREFIX_4);
    }

    private final WifiManager mWifi;
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;

    /**
     * Shared by every instance: it runs only GetConfiguredNetworksTask, and its idle threads end
     * after EXECUTOR_IDLE_TIME_SEC.
     */
    private static final ExecutorService sExecutor;
    private static final int EXECUTOR_POOL_SIZE = 5;
    private static final int EXECUTOR_IDLE_TIME_SEC = 15;
    static {
        if (DEBUG_LOG) {
            Log.d(TAG, "........Initializing Executor........");
        }

        // A core size of zero lets the pool keep no threads while idle; the unbounded queue means
        // submitted tasks are queued rather than rejected.
        sExecutor = new ThreadPoolExecutor(
                /* core pool size */ 0, EXECUTOR_POOL_SIZE,
                /* keep alive */ EXECUTOR_IDLE_TIME_SEC, TimeUnit.SECONDS,
                /* queue */ new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Holds the application context rather than the caller's context, so the manager can outlive
     * an Activity that created it.
     */
    public CameraWifiManager(Context context) {
        mContext = context.getApplicationContext();
        mWifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Requires both an active connected network and a non-empty SSID, so an active mobile network
     * alone gives false because getCurrentSsid returns null without a completed Wi-Fi association.
     */
    public boolean isConnected() {
        final NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if ((info != null) && info.isConnected() && info.isAvailable()) {
            final String ssid = getCurrentSsid();
            return !TextUtils.isEmpty(ssid);
        } else {
            return false;
        }
    }

    /**
     * Indicates whether or not the device is connected to a camera, judged by
     * the OUI prefix of the current access point's BSSID.
     *
     * @return true connected to a camera.
     */
    public boolean isConnectedToCamera() {
        return isCameraNetwork(getCurrentMacAddress());
    }

    /**
     * Returns false for null, for a string GPWifiUtil.validateMac rejects, and for a first octet
     * that is not hex, so callers never see an exception.
     */
    public static boolean isCameraNetwork(String mac) {
        if (mac == null) {
            return false;
        }
        try {
            // validateMac is expected to split the address into octet strings, throwing
            // IllegalArgumentException (caught below) when the input is malformed.
            String[] octets = GPWifiUtil.validateMac(mac);
            // Only the first three octets, the OUI, take part in the comparison.
            octets = Arrays.copyOf(octets, 3);
            int oui0 = Integer.parseInt(octets[0], 16);
            // Masking with 0xFD clears bit 0x02 of the first octet, the locally administered bit,
            // so an address derived from a camera OUI still matches: "f6:dd:9e:…" gives 0xf6 &
            // 0xFD = 0xf4 and becomes "f4:dd:9e".
            final String sanitizedMacPrefix = String.format(Locale.ENGLISH,"%02x:%s:%s",oui0&0xFD,octets[1], octets[2]);
            for (final String prefix : OUIs) {
                if (prefix.equals(sanitizedMacPrefix)) {
                    return true;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error while parsing oui[0] to integer. " + e);
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error while validating mac address " + e);
            return false;
        }
    }

    /**
     * Determines whether a network configuration already exists with the
     * specified SSID.
     *
     * @param ssid The SSID to match.
     * @return True if the network configuration exists.
     */
    public boolean doesNetworkExist(String ssid) {
        return (getConfig(ssid) != null);
    }

    /**
     * Compares the supplied 'password' with the pre-shared key of the current
     * wifi configuration for the SSID.
     *
     * Always returns true if the SSID does not exist, and false if the
     * password is null or empty.
     *
     * @param ssid     The SSID to match.
     * @param password The password to compare with current wifi configuration.
     * @return         True if no configuration exists or the password differs from the stored key.
     */
    public boolean wifiConfigChanged(String ssid, String password) {
        WifiConfiguration config = getConfig(ssid);
        if (config == null) {
            return true;
        }

        if ((password != null) && !password.isEmpty()) {
            if (DEBUG_LOG) Log.d(TAG, "wifiConfigChangeC: p set= "+(config.preSharedKey != null));
            // Saved pre-shared keys are stored wrapped in double quotes, so the plain password is
            // quoted before the comparison; a password "abc" is compared as "\"abc\"".
            return !("\"" + password + "\"").equals(config.preSharedKey);
        } else {
            return false;
        }
    }

    /**
     * A missing configuration counts as not disabled.
     */
    public boolean isNetworkDisabled(final String ssid) {
        WifiConfiguration config = getConfig(ssid);
        return (config != null) && (config.status == WifiConfiguration.Status.DISABLED);
    }

    /**
     * Attempts to remove the configured WiFi network matching the specified
     * SSID.
     *
     * Note that we do not ensure the network is actually disassociated, the
     * behavior is device/driver dependent.
     *
     * @param ssid The SSID of the configured network.
     * @return True if the network config was removed.
     */
    public boolean removeNetworkConfig(String ssid) {
        // Stays false when no configuration matches the SSID or when WifiManager refuses the
        // removal.
        boolean removed = false;

        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            removed = mWifi.removeNetwork(config.networkId);
            Log.v(TAG, "removeNetworkConfig: " + ssid +
                    ", networkId= " + config.networkId);
        }

        return removed;
    }

    /**
     * Returns a pair of how many configurations matched the SSID and how many were actually
     * removed; (0, 0) for a null or empty SSID.
     */
    public Pair<Integer, Integer> removeAllNetworkConfigs(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return new Pair<Integer, Integer>(0, 0);
        }

        int totalConfigurationsRemoved = 0;

        List<WifiConfiguration> configurations = getAllConfigurationsWithSsid(ssid);
        int totalConfigurations = 0;
        if (configurations.size() != 0) {
            // note that when calling "getAllConfigurationsWithSsid" we may get SYSTEM and APP
            // configs if they share the same SSID.
            totalConfigurations = configurations.size();
            WifiManager wifiManager = (WifiManager)
                    mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                for (WifiConfiguration config : configurations) {
                    try {
                        // Each removal is tried on its own, so one failure or exception does not
                        // stop the rest; three matches with one refusal give (3, 2).
                        if (mWifi.removeNetwork(config.networkId)) {
                            ++totalConfigurationsRemoved;
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "removeAllNetworkConfigs " + Thread
                                .currentThread().getName() + ": error", t);
                    }
                }
            }
        }
        Log.d(TAG, "removeAllNetworkConfigs: " +
                "totalConfigurations=" + totalConfigurations +
                ", totalConfigurationsRemoved=" + totalConfigurationsRemoved);
        return new Pair<Integer, Integer>(totalConfigurations, totalConfigurationsRemoved);
    }

    /**
     * Adds a new Wi-Fi configuration given the passed SSID and passphrase. This will remove any
     * pre-existing configurations with the same SSID, then add the network and enable it.
     *
     * @param passphrase The passphrase for the network
     * @param ssid The SSID for the network
     *
     * @return True if the Wi-Fi configuration was added and enabled
     */
    public boolean addNetworkConfig(String passphrase, final String ssid) {
        // Clearing first ensures that getConfig later finds only the configuration added here for
        // this SSID, rather than an older one with different credentials.
        removeAllNetworkConfigs(ssid); //clear existing configs for this ssid

        WifiConfiguration wifiConfig = new WifiConfiguration();

        // Both values are quoted because WifiConfiguration treats a quoted SSID as ASCII text and
        // a quoted preSharedKey as a passphrase rather than a hex key.
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.preSharedKey = "\"" + passphrase + "\"";
        wifiConfig.networkId = mWifi.addNetwork(wifiConfig);
        // Passing false enables this network without disabling the other saved networks;
        // connectToNetwork performs the exclusive enable.
        boolean useHalfOfWifiManagerEnableUtilitySinceGoogleDoesntWantToDoItInTheirApi = mWifi.enableNetwork(wifiConfig.networkId, false);
        // Saving happens even if enabling failed, but the result is true only when both calls
        // succeed.
        boolean b = mWifi.saveConfiguration();

        Log.d(TAG, "enabled: " + useHalfOfWifiManagerEnableUtilitySinceGoogleDoesntWantToDoItInTheirApi + " ,saved: " + b);

        return useHalfOfWifiManagerEnableUtilitySinceGoogleDoesntWantToDoItInTheirApi && b;
    }

    public boolean persistConfigChanges() {
        return mWifi.saveConfiguration();
    }

    /**
     * Returns true at once when the completed association already has this SSID; otherwise it
     * needs a saved configuration for the SSID and returns false without touching the current
     * connection if none exists.
     */
    public boolean connectToNetwork(String ssid) {
        WifiInfo connected = mWifi.getConnectionInfo();
        // A connection counts only when the supplicant state is COMPLETED, so a half-finished
        // association to the same SSID does not take the early return.
        if (isConnected(connected)) {
            if (TextUtils.equals(getSsid(connected), ssid)) {
                Log.d(TAG, "already connected to: " + ssid);
                return true;
            }
        }

        WifiConfiguration wifiConfiguration = getConfig(ssid);
        if (wifiConfiguration == null) {
            Log.w(TAG, "connectToNetwork: no configured network found for ssid: " + ssid);
            return false;
        }

        // The current network is dropped and its id disabled so the system does not rejoin it
        // while the target is being brought up.
        if (isConnected(connected)) {
            mWifi.disconnect();
            mWifi.disableNetwork(connected.getNetworkId());
        }

        // disable every configuration of the current network before enabling the target
        disconnect();
        // Passing true asks the platform to try this network and disable the others, so the result
        // reports whether that request was accepted, not whether the link came up.
        final boolean enabled = mWifi.enableNetwork(wifiConfiguration.networkId, true);

        if (DEBUG_LOG) {
            Log.d(TAG, "connectToNetwork, enableNetwork: ssid=" + ssid +
                    ", networkId=" + wifiConfiguration.networkId +
                    ", success=" + enabled);
        }

        return enabled;
    }

    public boolean enableNetwork(String ssid) {
        WifiConfiguration wifiConfiguration = getConfig(ssid);
        if (wifiConfiguration == null) {
            return false;
        }

        // Enables without disabling other networks and without forcing a connection, unlike
        // connectToNetwork.
        final boolean enabled = mWifi.enableNetwork(wifiConfiguration.networkId, false);
        return enabled;
    }

    /**
     * Returns the most recent scan results sorted strongest signal first, or an empty list when
     * the platform returns null; it does not start a scan (see forceScan).
     */
    public List<ScanResult> getNetworksInRange() {
        List<ScanResult> scanResults = mWifi.getScanResults();
        if (scanResults == null) {
            return new ArrayList<ScanResult>();
        }

        // Sorting a copy leaves the list returned by WifiManager unchanged.
        List<ScanResult> scanList = new ArrayList<ScanResult>(scanResults);
        Collections.sort(scanList, new Comparator<ScanResult>() {

            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // Levels are dBm values, so higher is stronger: -40 sorts before -70, and equal
                // levels compare as 0.
                return (lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1));
            }
        });

        return scanList;
    }

    /**
     * Keeps only scan results that have a camera OUI and also a saved configuration, in the same
     * strongest-first order.
     */
    public List<ScanResult> getKnownCamerasInRange() {
        List<ScanResult> knownCamerasInRange = new ArrayList<ScanResult>();
        for (ScanResult network : getNetworksInRange()) {
            if (CameraWifiManager.isCameraNetwork(network.BSSID) && doesNetworkExist(network.SSID)) {
                knownCamerasInRange.add(network);
            }
        }
        return knownCamerasInRange;
    }

    /**
     * Returns the BSSID of the current access point, which isConnectedToCamera feeds to
     * isCameraNetwork; null when connection info cannot be read.
     */
    public String getCurrentMacAddress() {
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        return wifiInfo.getBSSID();
    }

    public String getCurrentIpAddressOfSmartDevice() {
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        int ipInt = wifiInfo.getIpAddress();
        // Formatter.formatIpAddress turns the int address held by WifiInfo into dotted-quad text.
        String ip = Formatter.formatIpAddress(ipInt);
        return ip;
    }

    /**
     * Returns the unquoted SSID only while association is COMPLETED, and null otherwise.
     */
    public String getCurrentSsid() {
        String ssid = null;
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo != null) {
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                ssid = getSsid(wifiInfo);
            }
        }
        return ssid;
    }

    /**
     * Null-tolerant check shared by connectToNetwork, based on the supplicant state alone.
     */
    private static boolean isConnected(WifiInfo info) {
        boolean connected = (info != null) &&
                (info.getSupplicantState() == SupplicantState.COMPLETED);
        return connected;
    }

    /**
     * Acts only when the requested state differs from the current one; an enable request is
     * skipped while Wi-Fi is already enabling, but a disable request is always passed on.
     */
    public void setWifiEnabled(boolean enabled) {
        if (mWifi.isWifiEnabled() != enabled) {
            if (!enabled || (mWifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING)) {
                mWifi.setWifiEnabled(enabled);
            }
        }
    }

    public boolean isWifiEnabled() {
        return mWifi.isWifiEnabled();
    }

    public void forceScan() {
        // start an asynchronous scan
        mWifi.startScan();
    }

    /**
     * Disables every saved configuration whose SSID equals the current one, not just the one in
     * use, so duplicate entries for that SSID cannot be rejoined automatically; nothing happens
     * when no SSID is current.
     */
    public void disconnect() {
        String ssid = getCurrentSsid();
        if (TextUtils.isEmpty(ssid)) {
            return;
        }

        List<WifiConfiguration> configurations =  getAllConfigurationsWithSsid(ssid);
        for (WifiConfiguration config : configurations) {
            if (!mWifi.disableNetwork(config.networkId)) {
                Log.w(TAG, "disconnect: unable to disable " +
                        ssid + ", networkId=" + config.networkId);
            }
        }
    }

    /**
     * Returns the single preferred saved configuration for the SSID, chosen by
     * WifiConfigurationSelector, or null when the SSID is empty or nothing matches.
     */
    public WifiConfiguration getConfig(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        // The package name lets the selector tell configurations created by this app from system
        // and other ones.
        WifiConfigurationSelector selector = new WifiConfigurationSelector(ssid, mContext.getPackageName());
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks();
        selector.process(configuredNetworks);
        WifiConfiguration bestWifiConfig = selector.getBestConfiguration();
        return bestWifiConfig;
    }

    /**
     * Runs the query on sExecutor and waits at most ASYNC_REQUEST_WAIT_TIME_MS, so a stalled Wi-Fi
     * service delays the caller for a bounded time and never returns null.
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configuredNetworks = Collections.emptyList();
        GetConfiguredNetworksTask task = new GetConfiguredNetworksTask();
        Future<List<WifiConfiguration>> future = sExecutor.submit(task);
        try {
            // A timeout, interruption or exception from the task all end in the catch below.
            configuredNetworks = future.get(ASYNC_REQUEST_WAIT_TIME_MS, TimeUnit.MILLISECONDS);
        }
        catch (Throwable t) {
            Log.w(TAG, "getConfiguredNetworks: " + Thread.currentThread().getName() +
                    " ERROR ", t);
            // Failures are reported as an empty list, so callers treat them as "no saved
            // networks".
            configuredNetworks = Collections.emptyList();
        }
        Log.d(TAG, "getConfiguredNetworks: " + Thread.currentThread().getName() +
                ", count=" + configuredNetworks.size());

        return configuredNetworks;
    }

    /**
     * Inner class so it can reach mContext; its result is never null, because a missing service,
     * an exception or a null list all become an empty list.
     */
    private class GetConfiguredNetworksTask implements Callable<List<WifiConfiguration>> {

        @Override
        public List<WifiConfiguration> call() throws Exception {

            List<WifiConfiguration> results = null;
            WifiManager wifiManager = (WifiManager)
                    mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                try {
                    results = wifiManager.getConfiguredNetworks();
                } catch (Throwable ex) {
                    Log.e(TAG, "GetConfiguredNetworksTask.doBackground: error ", ex);
                    results = null;
                }
            }

            if (results == null) {
                Log.e(TAG, "GetConfiguredNetworksTask.doBackground: null results returned");
                results = Collections.emptyList();
            }
            return results;
        }
    }

    /**
     * Fetches the WifiManager again on each call and turns a missing service or a thrown exception
     * into null, which every caller of this method checks for.
     */
    public WifiInfo getConnectionInfo() {
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager)
                mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            }
            catch (Throwable t) {
                Log.w(TAG, "getConnectionInfo" + Thread.currentThread().getName() + " error", t);
            }
        }
        return wifiInfo;
    }

    public int getWifiState() {
        return mWifi.getWifiState();
    }

    /**
     * Returns the SSID text as the user sees it, or null when the info or its SSID is missing.
     */
    private static String getSsid(WifiInfo info) {
        if (info == null) {
            return null;
        }

        String ssid = info.getSSID();
        if (ssid == null) {
            return null;
        }

        // Only a value that starts with a quote is passed to GPTextUtil.unquote; other values,
        // such as ones the platform cannot show as text, are returned unchanged.
        if (ssid.startsWith("\"")) {
            return GPTextUtil.unquote(ssid);
        } else {
            return ssid;
        }
    }

    /**
     * Throws on null; otherwise matches, ignoring case, "gp" followed by exactly eight digits, so
     * "GP12345678" matches while "gp1234567" and "gp123456789" do not.
     */
    public static boolean isHawaiiCameraUnconfigured(String ssid) {
        if (ssid == null) {
            throw new IllegalArgumentException("ssid cannot be null");
        }
        return ssid.toLowerCase(Locale.US).matches("^gp[0-9]{8}$");
    }

    /**
     * Throws on null; otherwise a case-insensitive prefix test, so "GOPRO-BP-1" matches.
     */
    public static boolean isLegacyCameraUnconfigured(String ssid) {
        if (ssid == null) {
            throw new IllegalArgumentException("ssid cannot be null");
        }
        return ssid.toLowerCase(Locale.US).startsWith("gopro-bp");
    }

    /**
     * Unlike the instance getConfig, this returns the first configuration in list order whose SSID
     * equals the quoted key, without looking at owner or networkId.
     */
    public static WifiConfiguration getConfig(
            List<WifiConfiguration> wifiConfigurations, String ssid) {

        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        // The SSID is quoted only when it contains no quote character anywhere, so a value that is
        // already quoted is used as given.
        if (!ssid.contains("\"")) {
            ssid = "\"" + ssid + "\"";
        }

        if (wifiConfigurations != null) {
            for (WifiConfiguration config : wifiConfigurations) {
                if (TextUtils.equals(config.SSID, ssid)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Collects every saved configuration with the SSID, in list order, whatever its owner; the
     * result is empty, never null, when nothing matches or the query fails.
     */
    private List<WifiConfiguration> getAllConfigurationsWithSsid(String ssid) {
        List<WifiConfiguration> configurations = new ArrayList<WifiConfiguration>();
        List<WifiConfiguration> wifiConfigurations = getConfiguredNetworks();

        if (wifiConfigurations != null) {
            // Note: The SSID should be surrounded with quotation marks
            // ex: "\"Mi Wifi\""
            // to match the SSID in all of the WifiInfo returned from Android API
            ssid = getSsidKey(ssid);
            for (WifiConfiguration config : wifiConfigurations) {
                if (ssid.equals(config.SSID)) {
                    configurations.add(config);
                }
            }
        }
        return configurations;
    }

    /**
     * Produces the quoted form used by WifiConfiguration.SSID: "cam" becomes "\"cam\"", and a
     * value that already contains a quote is returned unchanged.
     */
    private static String getSsidKey(final String ssid) {
        return (ssid == null || !ssid.contains("\"")) ? "\"" + ssid + "\"" : ssid;
    }

    /**
     * Classifies one configuration at a time through the flags below; process must be called
     * before reading them, and each call resets them, so results from an earlier configuration
     * never leak into the next.
     */
    private static class WifiConfigOwnerResolver {
        // cN: the hidden WifiConfiguration "creatorName" field
        final static Field sCreatorNameField;
        static {
            Field field = null;
            try {
                field = WifiConfiguration.class.getField("creatorName");
            }
            catch (Throwable t) {
                Log.w(TAG, "WifiConfiguration.cN not found");
            }
            sCreatorNameField = field;
        }

        /**
         * A creator name containing this identifier marks a configuration as system-owned.
         */
        private final static String SYSTEM_OWNER_ID = "android.uid.system";
        private final String mAppPackageName;
        private boolean mIsOwnedByApp;
        private boolean mIsOwnedBySystem;

        public WifiConfigOwnerResolver(String appPackageName) {
            mAppPackageName = appPackageName;
            reset();
        }

        public boolean isOwnedByApp() {
            return mIsOwnedByApp;
        }

        public boolean isOwnedBySystem() {
            return mIsOwnedBySystem;
        }

        public void reset() {
            mIsOwnedByApp = false;
            mIsOwnedBySystem = false;
        }

        /**
         * Three outcomes: system (creator name empty, null or containing SYSTEM_OWNER_ID), app
         * (creator name contains the package name), or neither flag set, which also happens when
         * the creatorName field cannot be found or read.
         */
        public void process(WifiConfiguration wifiConfiguration) {
            reset();
            if (wifiConfiguration == null) {
                return;
            }

            if (sCreatorNameField == null) {
                if (DEBUG_LOG) {
                    Log.d(TAG,
                            "WifiConfigurationParser.parse: cN not available, returning unknown");
                }
                return;
            }

            String creatorName = null;
            try {
                creatorName = (String) sCreatorNameField.get(wifiConfiguration);
            }
            catch (Throwable t) {
                Log.w(TAG, "WifiConfigurationParser.parse: unable to get cN");
            }

            // An unreadable field leaves creatorName null, which is treated as system-owned here.
            if (TextUtils.isEmpty(creatorName) || creatorName.contains(SYSTEM_OWNER_ID)) {
                mIsOwnedBySystem = true;
            }
            else {
                final String creatorNameLC = creatorName.toLowerCase();

                // owned by this app if the creator name contains the app's package name
                mIsOwnedByApp = creatorNameLC.contains(mAppPackageName);
            }


        }
    }

    /**
     * Picks one configuration out of many that share an SSID: call process with the saved list,
     * then getBestConfiguration; a new selector is made for each lookup.
     */
    private static class WifiConfigurationSelector {

        private final String mSsidKey;
        private final WifiConfigOwnerResolver mParser;

        public WifiConfigurationSelector(String ssid, String appPackageName) {
            this.mSsidKey = getSsidKey(ssid);

            mParser = new WifiConfigOwnerResolver(appPackageName);
        }

        /**
         * Best candidate seen so far in each owner group; package access, cleared by init at the
         * start of every process call.
         */
        WifiConfiguration mBestOwnedWifiConfig = null;
        WifiConfiguration mBestSystemWifiConfig = null;
        WifiConfiguration mBestOtherWifiConfig = null;

        private void init() {
            mBestOwnedWifiConfig = null;
            mBestSystemWifiConfig = null;
            mBestOtherWifiConfig = null;
        }

        /**
         * Prefers an app-owned or system-owned configuration over others; between those two the
         * higher networkId wins, and a tie goes to the system one. For example, app id 7 and
         * system id 4 give the app config, while app id 3 and system id 9 give the system config.
         */
        public WifiConfiguration getBestConfiguration() {
            WifiConfiguration config = null;
            // Otherwise it returns the best "other" match, which is null when nothing with this
            // SSID was processed.
            if ((mBestOwnedWifiConfig != null) || (mBestSystemWifiConfig != null)) {
                // prefer whichever of the app-owned or system-owned configs is more recent
                if (isWifiConfigMoreRecent(mBestSystemWifiConfig, mBestOwnedWifiConfig)) {
                    config = mBestOwnedWifiConfig;
                    if (DEBUG_LOG) Log.v(TAG, "WifiConfigurationSelector.getBestConfiguration: "
                            + "returning best OWNED WifiConfiguration: "
                            + debugPrint(mBestOwnedWifiConfig));
                }
                else {
                    config = mBestSystemWifiConfig;
                    if (DEBUG_LOG) Log.d(TAG, "WifiConfigurationSelector.getBestConfiguration: "
                            + "returning best SYSTEM WifiConfiguration: "
                            + debugPrint(mBestSystemWifiConfig));
                }
            }
            else {
                // no APP or SYSTEM owned configs found, fall back to any other match
                config = mBestOtherWifiConfig;
                if (DEBUG_LOG) {
                    Log.v(TAG, "WifiConfigurationSelector.getBestConfiguration: "
                            + "returning best OTHER WifiConfiguration:"
                            + debugPrint(mBestOtherWifiConfig));
                }
            }
            return config;
        }

        /**
         * Each configuration whose SSID equals the quoted key is classified once and kept only if
         * it beats the current best in its group, so the order of the list does not change the
         * result.
         */
        public void process(List<WifiConfiguration> wifiConfigurations) {
            init();

            if (wifiConfigurations == null) {
                return;
            }

            for (WifiConfiguration config : wifiConfigurations) {
                if (this.mSsidKey.equals(config.SSID)) {
                    mParser.process(config);
                    if (mParser.isOwnedByApp()) {
                        if (isWifiConfigMoreRecent(mBestOwnedWifiConfig, config)) {
                            mBestOwnedWifiConfig = config;
                        }
                    }
                    else if (mParser.isOwnedBySystem()) {
                        if (isWifiConfigMoreRecent(mBestSystemWifiConfig, config)) {
                            mBestSystemWifiConfig = config;
                        }
                    }
                    else {
                        if (isWifiConfigMoreRecent(mBestOtherWifiConfig, config)) {
                            mBestOtherWifiConfig = config;
                        }
                    }
                }
            }
        }

        // utility:

        /**
         * Returns true if the candidate is MORE recent than the incumbent based on
         * a heuristic involving the WifiConfiguration's "networkId" value.
         */
        private static boolean isWifiConfigMoreRecent(
                WifiConfiguration incumbent, WifiConfiguration candidate) {

            // A null candidate never wins and a null incumbent always loses, which is what lets
            // the empty groups in process and getBestConfiguration fill or stay empty.
            if (candidate == null) {
                return false;
            }
            else if (incumbent == null) {
                return true;
            }

            // A larger networkId is taken to mean a more recent configuration; equal ids do not
            // replace the incumbent.
            boolean isMoreRecent = (candidate.networkId > incumbent.networkId);
            return isMoreRecent;
        }

    }

    /**
     * Builds log text only; a null config gives the labels with empty values.
     */
    private static String debugPrint(WifiConfiguration config) {
        if (config == null) {
            return "SSID: "+", networkId: ";
        }
        else {
            return "SSID: " + config.SSID + ", networkId: " + config.networkId;
        }
    }
}
