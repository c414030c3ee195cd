/*
 * Finds a camera over Wi-Fi and over a BLE fallback link, connects to it, and reports each step to
 * a DiscoveryView. The Wi-Fi scan and the BLE scan each run on their own single-thread executor.
 * Each scan waits while bus events fill its record list, then picks a record and hands the
 * blocking connect call to a third executor; the returned status codes flow through
 * handleWifiStatus and handleBleStatus into view updates posted on the main looper. Two latches
 * tie the scans together: the Wi-Fi worker waits on latchForWiFi until BLE has scanned, and the
 * BLE worker waits on latchForBLE until the Wi-Fi side has connected, failed or been settled by a
 * dialog choice. AtomicBoolean flags stop each discovery from starting twice, and release() shuts
 * the executors and unregisters from the bus.
 */
package com.telteren.myk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.event.CameraConnectionStatusEvent;
import com.telteren.myk.event.DiscoveredRecordsEvent;
import com.telteren.myk.event.NetworkDisconnectedEvent;
import com.telteren.myk.event.WifiConnectFailedEvent;
import com.telteren.myk.event.WifiConnectedEvent;
import com.telteren.myk.event.WifiPairingAuthenticatedEvent;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * The constructor registers each instance on the main-thread bus, so it receives record, status
 * and disconnect events until release() unregisters it.
 */
public class CameraDiscoveryManager
{   
    /**
     * Receives every UI update. Most calls are posted to mainHandler, but deferDiscovery and
     * abortDiscovery call it directly on the thread that runs the dialog callback.
     */
    private final DiscoveryView view;

    private final Context context;
    /**
     * Taken from the application singleton at construction and never reassigned here; release()
     * asks the application to destroy this API.
     */
    private CameraConnectionApi camera;

    /**
     * wifiExecutor runs the Wi-Fi scan worker, bleExecutor the BLE scan worker, and
     * connectExecutor every blocking connect call. Because each is single-threaded, a BLE connect
     * queues behind any pending Wi-Fi connect. After release() shuts them down, the isShutdown
     * checks make the start methods skip new work.
     */
    private ExecutorService wifiExecutor;
    private ExecutorService bleExecutor;
    private ExecutorService connectExecutor;

    /**
     * Copy-on-write lists, because bus handlers replace their contents while worker threads poll
     * their size and iterate over them.
     */
    private final List<GpScanRecord> wifiRecords;
    private final List<GpScanRecord> bleRecords;

    /**
     * Set by connectBle from the chosen BLE record. When BLE was identified first,
     * findWifiRecordByBlePartialMac matches Wi-Fi MAC addresses against it.
     */
    private String blePartialWifiMac;

    /**
     * Each latch is recreated with count 1 when its scan starts. A latch counted down before
     * anyone waits makes the later await return at once, and that is how the code skips waiting
     * when the other link is already connected.
     */
    private CountDownLatch latchForBLE;
    private CountDownLatch latchForWiFi;

    /**
     * Set to true once a scan ends with records. Each make*Identification reads the other link's
     * flag to decide whether it runs first, matching against the phone's current Wi-Fi, or second,
     * matching against the other link's MAC.
     */
    private volatile boolean wifiIdentified;
    private volatile boolean bleIdentified;

    /**
     * Read by the BLE worker after latchForBLE opens: true makes it return without pairing or
     * connecting, false lets it go on. Every writer sets it before counting down latchForBLE, so
     * the worker sees the value meant for it.
     */
    private volatile boolean bleOnlyMode;
    /**
     * Set when a Wi-Fi connect stops the fallback scan. While it is true, startDiscovery returns
     * at once; the end of that connect attempt clears it and restarts discovery itself.
     */
    private volatile boolean bleDisconnectedForWifi;

    /**
     * Stays false unless the Bluetooth service, an adapter and the BLE system feature all exist.
     * When it is false, startBleDiscovery only releases latchForWiFi.
     */
    private boolean bleSupported;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Filled from the chosen Wi-Fi record by connectWifi, or from the current network after
     * connectOnCurrentWifiNetwork returns 2. findBleRecordByWifiMac matches BLE partial MACs
     * against it.
     */
    private String wifiMacAddress;
    private CameraWifiManager wifiManager;

    /**
     * Lets status handling on executor threads push view calls and restarts onto the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the two disconnect handlers synchronize on it, so their post and running-flag reset
     * never interleave with each other.
     */
    private final Object lock = new Object();

    /**
     * compareAndSet(false, true) admits one start at a time. Each path that ends or abandons a
     * discovery sets the flag back to false so a later refresh can start another one.
     */
    private AtomicBoolean wifiDiscoveryRunning = new AtomicBoolean(false);
    private AtomicBoolean bleDiscoveryRunning = new AtomicBoolean(false);
    private AtomicBoolean modelReportRunning = new AtomicBoolean(false);
    /**
     * Set first in release(). waitForRecords polls it to stop waiting, and the BLE worker checks
     * it after its latch opens so it does no further work.
     */
    private AtomicBoolean released = new AtomicBoolean(false);

    public CameraDiscoveryManager(DiscoveryView view)
    {
        this.view = view;
        this.context = App.getInstance();
        this.camera = App.getInstance().getGoProApi();

        MainThreadBus.getInstance().register(this);

        wifiExecutor = Executors.newSingleThreadExecutor();
        bleExecutor = Executors.newSingleThreadExecutor();
        connectExecutor = Executors.newSingleThreadExecutor();

        wifiRecords = new CopyOnWriteArrayList<>();
        bleRecords = new CopyOnWriteArrayList<>();

        // These first latches are replaced when each scan starts; they only matter for a countdown
        // or await that happens before any scan has run.
        latchForBLE = new CountDownLatch(1);
        latchForWiFi = new CountDownLatch(1);

        wifiManager = new CameraWifiManager(context);

        initBluetooth();
    }

    /**
     * bluetoothAdapter may be assigned even when BLE turns out unsupported. Because bleSupported
     * is true only with a non-null adapter, the BLE worker can use the adapter without a null
     * check.
     */
    private void initBluetooth()
    {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null)
        {
            bluetoothAdapter = manager.getAdapter();
            if (bluetoothAdapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                bleSupported = true;
                Timber.i("initBLE() => BLE supported");

                return;
            }
        }

        Timber.i("initBLE() => BLE not supported");
    }

    /**
     * Releases lifecycle-dependent resources: bus registration,
     * wifi and ble executors, the bluetooth receiver, and the camera API.
     */
    public void release()
    {
        // released is set before latchForBLE is counted down, so a BLE worker that wakes from that
        // countdown sees released and returns without connecting.
        released.set(true);
        latchForBLE.countDown();
        // shutdown lets tasks already running finish but rejects new ones. The later isShutdown
        // checks avoid submitting to these executors.
        wifiExecutor.shutdown();
        bleExecutor.shutdown();
        connectExecutor.shutdown();

        //stop receiving messages from bus
        MainThreadBus.getInstance().unregister(this);

        //clean up ble things
        try
        {
            // The receiver is registered only when the BLE worker had to switch Bluetooth on.
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the broad catch absorbs.
            context.unregisterReceiver(bluetoothStateReceiver);
        }
        catch (Exception ignored) {}

        //destroy gopro api
        App.getInstance().destroyGoProApi();
    }

    /**
     * When Wi-Fi is down but the phone is already on a network that CameraWifiManager recognises
     * as a camera network, connects to it directly instead of scanning; otherwise it runs full
     * discovery. With Wi-Fi up but no fallback, only BLE discovery runs. Nothing happens when both
     * links are up or camera is null.
     */
    public void refreshConnection()
    {
        if (camera != null)
        {
            if (!camera.isWifiConnected())
            {
                if (wifiManager.isWifiEnabled())
                {
                    // This local shadows the field and is only used for the camera-network test;
                    // the field is set later, after the direct connection succeeds.
                    String wifiMacAddress = wifiManager.getCurrentMacAddress();
                    if (CameraWifiManager.isCameraNetwork(wifiMacAddress))
                    {
                        // If a Wi-Fi discovery is already marked running, control falls through to
                        // startDiscovery, whose own compareAndSet on the same flag fails, so only
                        // a BLE discovery can start from here.
                        if (wifiDiscoveryRunning.compareAndSet(false, true))
                        {
                            connectWifiAfterDiscovery();

                            return;
                        }
                    }
                }

                startDiscovery();
            }
            else if (!camera.isFallbackConnected())
            {
                startBleDiscovery();
            }
        }
    }

    /**
     * Starts both BLE and Wi-Fi discovery for the networks that are not connected yet.
     */
    private void startDiscovery()
    {
        //a wifi connection that stopped the fallback is in progress; it restarts discovery when done
        if (bleDisconnectedForWifi)
        {
            return;
        }

        if (camera != null)
        {
            // The scanning state is shown only when neither link is up, so a session that still
            // has one link does not switch to the scanning screen.
            if (!camera.isWifiConnected() && !camera.isFallbackConnected())
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.showScanningState();
                    }
                });
            }

            // Each link is scanned only while it is down; for example, with BLE connected and
            // Wi-Fi down, only the Wi-Fi scan starts.
            if (!camera.isWifiConnected())
            {
                startWifiDiscovery();
            }

            if (!camera.isFallbackConnected())
            {
                startBleDiscovery();
            }
        }
    }

    private void startWifiDiscovery()
    {
        if (wifiDiscoveryRunning.compareAndSet(false, true))
        {
            if (!wifiExecutor.isShutdown() && !wifiExecutor.isTerminated())
            {
                // A new latch for this round. With the fallback already connected no BLE scan will
                // open it, so it is counted down right away.
                latchForWiFi = new CountDownLatch(1);
                if (camera.isFallbackConnected())
                {
                    latchForWiFi.countDown();
                }

                wifiExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again inside the worker because Wi-Fi may have connected between
                        // scheduling and running. In that case the scan is skipped and the
                        // decision below works on whatever wifiRecords already holds.
                        if (!camera.isWifiConnected())
                        {
                            wifiIdentified = false;
                            // Cleared before the scan so waitForRecords only sees records that
                            // onDiscoveredRecordsChanged delivers during this scan.
                            wifiRecords.clear();

                            Timber.i("startWiFiDiscovery() => starting WiFi discovery");

                            camera.startWifiScan();
                            // Blocks this worker for up to about 100 polls of 100 ms each, leaving
                            // early once the Wi-Fi stop condition in waitForRecords holds.
                            waitForRecords(wifiRecords, GpNetworkType.WIFI);

                            Timber.i("startWiFiDiscovery() => stopping WiFi discovery, found gprecords: %s", wifiRecords.size());

                            camera.releaseWifi();
                        }

                        // With records, makeWifiIdentification takes over and decides when
                        // wifiDiscoveryRunning is cleared, either directly or through the connect
                        // flow.
                        if (!wifiRecords.isEmpty())
                        {
                            Timber.i("startWiFiDiscovery() => wifiScanRecords is not empty");

                            wifiIdentified = true;
                            makeWifiIdentification();
                        }
                        else
                        {
                            Timber.i("startWiFiDiscovery() => wifiScanRecords is empty");

                            // With no Wi-Fi records and no BLE link, the worker blocks until BLE
                            // has scanned, so the dialog it shows depends on whether BLE found
                            // anything.
                            if (!camera.isFallbackConnected())
                            {
                                try
                                {
                                    Timber.i("startWiFiDiscovery() => BLE not connected => latchForWiFi.await() until BLE finished it's scan");
                                    // Opened by the BLE worker after its scan, or by
                                    // startBleDiscovery when BLE is unsupported.
                                    latchForWiFi.await();
                                    Timber.i("startWiFiDiscovery() => countdown called for latchForWiFi.await()");
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }

                                // No BLE records leads to a dialog with retry, later and cancel;
                                // otherwise the dialog offers a BLE-only connection instead of
                                // cancel. wifiDiscoveryRunning stays set until the user picks an
                                // option, and every one of those handlers clears it.
                                if (bleRecords.isEmpty())
                                {
                                    Timber.i("startWiFiDiscovery() => BLE scan records is empty => showNoWiFiNoBLEConnectionDialog()");
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            view.showNoWifiNoBleDialog(new NoWifiNoBleCallback()
                                            {
                                                @Override
                                                public void onTryAgain()
                                                {
                                                    Timber.i("startWiFiDiscovery() => showNoWiFiNoBLEConnectionDialog() => tryAgain() called");
                                                    retryDiscovery();
                                                }

                                                @Override
                                                public void onTryLater()
                                                {
                                                    Timber.i("startWiFiDiscovery() => showNoWiFiNoBLEConnectionDialog() => tryLater() called");
                                                    deferDiscovery();
                                                }

                                                @Override
                                                public void onCancel()
                                                {
                                                    abortDiscovery();
                                                }
                                            });
                                        }
                                    });
                                }
                                else
                                {
                                    Timber.i("startWiFiDiscovery() => BLE scan records is not empty => showNoWiFiConnectionDialog()");
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            view.showNoWifiConnectionDialog(new NoWifiConnectionCallback() {
                                                @Override
                                                public void onTryAgain()
                                                {
                                                    Timber.i("startWiFiDiscovery() => showNoWiFiConnectionDialog() => tryAgain() called");
                                                    retryDiscovery();
                                                }

                                                @Override
                                                public void onTryLater()
                                                {
                                                    Timber.i("startWiFiDiscovery() => showNoWiFiConnectionDialog() => tryLater() called");
                                                    deferDiscovery();
                                                }

                                                @Override
                                                public void onConnectBleOnly()
                                                {
                                                    Timber.i("startWiFiDiscovery() => showNoWiFiConnectionDialog() => connectBLEOnly() called");
                                                    // Opens latchForBLE with bleOnlyMode false, so the
                                                    // waiting BLE worker goes on to its pairing check
                                                    // and connection.
                                                    connectBleOnly();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            else
                            {
                                //ble is already connected, so release ble without further connection work
                                bleOnlyMode = true;
                                // bleOnlyMode is written before the countdown, so a BLE worker
                                // waiting on latchForBLE returns as soon as it wakes.
                                latchForBLE.countDown();
                                wifiDiscoveryRunning.set(false);
                            }
                        }
                    }
                });
            }
            else
            {
                wifiDiscoveryRunning.set(false);
            }
        }
    }

    private void startBleDiscovery()
    {
        if (!bleSupported)
        {
            // No BLE scan will run: release a Wi-Fi worker waiting for its end.
            latchForWiFi.countDown();
            return;
        }

        // A second call while a BLE discovery is marked running does nothing.
        if (bleDiscoveryRunning.compareAndSet(false, true))
        {
            if (!bleExecutor.isShutdown() && !bleExecutor.isTerminated())
            {
                // A new latch for this round. With Wi-Fi already connected nothing on the Wi-Fi
                // side will open it, so it is counted down at once and the worker goes straight
                // from scanning to pairing checks and connection.
                latchForBLE = new CountDownLatch(1);
                if (camera.isWifiConnected())
                {
                    latchForBLE.countDown();
                }

                bleExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the fallback connected before this task ran, the scan is skipped and
                        // the code below works on the records already held.
                        if (!camera.isFallbackConnected())
                        {
                            bleIdentified = false;
                            bleRecords.clear();

                            //enable bluetooth first; the receiver restarts ble discovery once it is on
                            if (!bluetoothAdapter.isEnabled())
                            {
                                // The receiver is registered before enable() so the switch-on
                                // transition is not missed. The worker returns with
                                // bleDiscoveryRunning still set, and the receiver clears it before
                                // restarting discovery.
                                context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                                bluetoothAdapter.enable();

                                return;
                            }

                            Timber.i("startBLEDiscovery() => starting BLE discovery");

                            camera.startFallbackScan();
                            // The BLE stop condition needs a record matching wifiMacAddress. While
                            // no Wi-Fi MAC is known, findBleRecordByWifiMac returns null, so this
                            // wait runs the full 100 polls unless released is set.
                            waitForRecords(bleRecords, GpNetworkType.BLE);

                            Timber.i("startBLEDiscovery() => stopping BLE discovery, found gprecords: %s", bleRecords.size());

                            camera.releaseFallback();
                        }

                        Timber.i("startBLEDiscovery() => latchForWiFi.countDown() to notify wifi that ble finished it's scan");
                        // Reset before latchForWiFi opens, so a true value that the Wi-Fi side
                        // writes afterwards is not overwritten.
                        bleOnlyMode = false;
                        //this line should unlock wifi so it can continue after an empty wifi scan
                        latchForWiFi.countDown();

                        try
                        {
                            Timber.i("startBLEDiscovery() => latchForBLE.await() waiting wifi to finish it's work");
                            // Opened when the Wi-Fi side connects, fails, finds no candidate or
                            // gets a dialog choice, or by release().
                            latchForBLE.await();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        Timber.i("startBLEDiscovery() => should BLE need to continue?(eg. true if connect only BLE clicked) => %s", bleOnlyMode);

                        //check whether ble needs to continue flow or not and if it doesn't then just return
                        if (bleOnlyMode || released.get())
                        {
                            //reset value so it does not become a problem for future ble scan
                            bleOnlyMode = false;

                            return;
                        }

                        if (bleRecords.isEmpty())
                        {
                            // There is no BLE record although camera.isNewModel() is true, so ask
                            // for pairing and clear the flag so a retry can start. Otherwise the
                            // flow goes on to makeBleIdentification with no records, which clears
                            // the flag there.
                            if (camera != null && camera.isWifiConnected() && camera.isNewModel())
                            {
                                requestPairing();

                                Timber.i("startBLEDiscovery() => there is no ble scan records but gopro device supports it => pairing is needed");

                                //let start ble discovery again
                                bleDiscoveryRunning.set(false);

                                return;
                            }
                        }
                        else
                        {
                            if (bluetoothAdapter != null)
                            {
                                // Only the first record's BLE MAC is compared, case-insensitively,
                                // with each bonded device; for example, "AA:BB:CC:00:11:22"
                                // matches a bonded "aa:bb:cc:00:11:22". If nothing matches,
                                // pairing is requested and the running flag is cleared.
                                Set<BluetoothDevice> deviceList = bluetoothAdapter.getBondedDevices();
                                String candidateMacAddress = bleRecords.get(0).getExtra("extra_ble_mac_address");

                                //if mac address is the same with one of them, then here it is paired
                                boolean isBonded = false;
                                for (BluetoothDevice item : deviceList)
                                {
                                    if (candidateMacAddress.toLowerCase().equals(item.getAddress().toLowerCase()))
                                    {
                                        isBonded = true;

                                        break;
                                    }
                                }

                                if (!isBonded)
                                {
                                    requestPairing();

                                    Timber.i("startBLEDiscovery() => there is ble scan records but mobile is not paired with gopro => pairing is needed");

                                    bleDiscoveryRunning.set(false);
                                    return;
                                }
                            }
                        }

                        bleIdentified = true;
                        makeBleIdentification();
                    }
                });
            }
            else
            {
                bleDiscoveryRunning.set(false);
            }
        }
    }

    /**
     * When BLE has not been identified, Wi-Fi goes first and prefers the record whose SSID equals
     * the phone's current network, else the first record. When BLE has been identified, only a
     * record whose MAC contains the BLE record's partial Wi-Fi MAC is used. Without a candidate,
     * the BLE worker is released to continue alone and the running flag is cleared.
     */
    private void makeWifiIdentification()
    {
        if (!bleIdentified)
        {
            Timber.i("makeWiFiIdentification() => first starts wifi, ble not identified yet");

            if (wifiRecords.size() > 0)
            {
                GpScanRecord candidateRecord = findWifiRecordBySsid();
                if (candidateRecord != null)
                {
                    Timber.i("makeWiFiIdentification() => trying to connect device's current connected wifi");

                    //if device is already connected to a wifi, try to connect to that
                    connectWifi(candidateRecord);
                }
                else
                {
                    Timber.i("makeWiFiIdentification() => trying to connect first found wifi record");

                    //if device has no matching wifi connection, try to connect to first found wifi
                    GpScanRecord wifiRecord = wifiRecords.get(0);
                    connectWifi(wifiRecord);
                }
            }
            else
            {
                Timber.i("makeWiFiIdentification() => there is no wifi scan records");

                //no wifi candidate found, so allow ble to continue it's flow
                bleOnlyMode = false;
                Timber.i("startWiFiDiscovery() => latchForBLE.countDown() => allow ble to continue it's flow");
                latchForBLE.countDown();
                wifiDiscoveryRunning.set(false);
            }
        }
        else
        {
            Timber.i("makeWiFiIdentification() => second starts wifi, ble already identified");

            //find wifi record using connected ble's partial wifi mac address from ble scanner
            GpScanRecord candidateRecord = findWifiRecordByBlePartialMac();
            if (candidateRecord != null)
            {
                Timber.i("makeWiFiIdentification() => trying to connect to wifi based on connected ble identifier");

                connectWifi(candidateRecord);
            }
            else
            {
                Timber.i("makeWiFiIdentification() => there is no wifi scan records or there is no match found to connected ble identifier");

                //no wifi candidate found, so allow ble to continue it's flow
                bleOnlyMode = false;
                Timber.i("startWiFiDiscovery() => latchForBLE.countDown() => allow ble to continue it's flow");
                latchForBLE.countDown();
                wifiDiscoveryRunning.set(false);
            }
        }
    }

    /**
     * Mirrors makeWifiIdentification. BLE first matches the phone's current BSSID, else takes the
     * first record; BLE second needs a match with the Wi-Fi MAC. If no record is chosen,
     * bleDiscoveryRunning is cleared here; after a connect, a failure status clears it through
     * onBleDisconnected.
     */
    private void makeBleIdentification()
    {
        if (!wifiIdentified)
        {
            Timber.i("makeBLEIdentification() => first starts ble, wifi not identified yet");

            if (bleRecords.size() > 0)
            {
                GpScanRecord candidateRecord = findBleRecordByBssid();
                if (candidateRecord != null)
                {
                    Timber.i("makeBLEIdentification() => trying to connect ble based on device's current connected wifi");

                    //if device is already connected to a system wifi, connect to the ble record matching it
                    connectBle(candidateRecord);
                }
                else
                {
                    Timber.i("makeBLEIdentification() => trying to connect first found ble record");

                    //otherwise connect to the first found ble record
                    connectBle(bleRecords.get(0));
                }
            }
            else
            {
                Timber.i("makeBLEIdentification() => there is no ble scan records");

                bleDiscoveryRunning.set(false);
            }
        }
        else
        {
            Timber.i("makeBLEIdentification() => second starts ble, wifi already identified");

            if (bleRecords.size() > 0)
            {
                //find ble record using connected wifi's mac address
                GpScanRecord candidateRecord = findBleRecordByWifiMac();
                if (candidateRecord != null)
                {
                    Timber.i("makeWiFiIdentification() => trying to connect to ble based on connected wifi identifier");

                    connectBle(candidateRecord);
                }
                else
                {
                    Timber.i("makeWiFiIdentification() => there is no ble scan records or there is no match found to connected wifi identifier");

                    bleDiscoveryRunning.set(false);
                }
            }
            else
            {
                Timber.i("makeBLEIdentification() => there is no ble scan records");

                bleDiscoveryRunning.set(false);
            }
        }
    }

    /**
     * The MAC is stored before connecting and kept whatever the result, so a later BLE round can
     * match BLE records against it.
     */
    private void connectWifi(GpScanRecord gpScanRecord)
    {
        wifiMacAddress = gpScanRecord.getExtra("extra_wifi_mac_address");

        startWifiConnection(gpScanRecord, null);
    }

    /**
     * The partial Wi-Fi MAC is stored before connecting, for matching Wi-Fi records when Wi-Fi is
     * identified after BLE.
     */
    private void connectBle(GpScanRecord gpScanRecord)
    {
        blePartialWifiMac = gpScanRecord.getExtra("extra_ble_partial_wifi_mac_address");

        startBleConnection(gpScanRecord);
    }

    //find wifi record using current connected wifi's SSID
    private GpScanRecord findWifiRecordBySsid()
    {
        // An empty SSID means the phone is not fully associated, and no record is matched.
        String ssid = getConnectedSsid();
        if (!ssid.isEmpty())
        {
            for (GpScanRecord gpScanRecord : wifiRecords)
            {
                if (ssid.equals(gpScanRecord.getExtra("extra_wifi_ssid")))
                {
                    return gpScanRecord;
                }
            }
        }

        return null;
    }

    //find ble record using current connected wifi's bssid
    private GpScanRecord findBleRecordByBssid()
    {
        // Both sides are reduced to lowercase hex without colons, and the BSSID must contain the
        // partial MAC. For example, "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", which contains a
        // partial "dd:ee:ff" reduced to "ddeeff". A partial that is empty after stripping matches
        // any BSSID, since contains("") is true.
        String bssid = getConnectedBssid();
        if (!bssid.isEmpty())
        {
            //format wifi mac address; remove :
            bssid = bssid.replace(":", "").toLowerCase();
            for (GpScanRecord gpScanRecord : bleRecords)
            {
                //format ble mac address; remove :
                String blePartialWifMac = gpScanRecord.getExtra("extra_ble_partial_wifi_mac_address");
                blePartialWifMac = blePartialWifMac.replaceAll(":", "").toLowerCase();
                if (bssid.contains(blePartialWifMac))
                {
                    return gpScanRecord;
                }
            }
        }

        return null;
    }

    //find wifi record using last connected ble record's partial wifi mac address
    private GpScanRecord findWifiRecordByBlePartialMac()
    {
        // Returns the first Wi-Fi record, in list order, whose stripped, lowercased MAC contains
        // the stripped partial MAC. An empty or null blePartialWifiMac matches nothing.
        for (int index = 0; index < wifiRecords.size(); index++)
        {
            GpScanRecord wifiRecord = wifiRecords.get(index);

            //remove : from mac address
            String wifiMacAddress = wifiRecord.getExtra("extra_wifi_mac_address").replaceAll(":", "").toLowerCase();
            if (!TextUtils.isEmpty(blePartialWifiMac))
            {
                //remove : from partial mac address and compare
                if (wifiMacAddress.contains(blePartialWifiMac.replaceAll(":", "").toLowerCase()))
                {
                    return wifiRecord;
                }
            }
        }

        return null;
    }

    //find ble record using last connected wifi's mac address
    private GpScanRecord findBleRecordByWifiMac()
    {
        // Returns the first BLE record whose stripped partial MAC is contained in the stripped
        // wifiMacAddress. An empty or null wifiMacAddress matches nothing.
        for (int index = 0; index < bleRecords.size(); index++)
        {
            GpScanRecord bleRecord = bleRecords.get(index);

            //remove : from partial mac address
            String blePartialMacAddress = bleRecord.getExtra("extra_ble_partial_wifi_mac_address").replaceAll(":", "").toLowerCase();
            if (!TextUtils.isEmpty(wifiMacAddress))
            {
                //remove : from mac address and compare with partial mac address
                if (wifiMacAddress.replaceAll(":", "").toLowerCase().contains(blePartialMacAddress))
                {
                    return bleRecord;
                }
            }
        }

        return null;
    }

    /**
     * Returns an SSID only when the supplicant state is COMPLETED. The platform reports the name
     * wrapped in double quotes; for example, a seven-character "\"Cam01\"" becomes Cam01. Callers
     * read an empty result as no network.
     */
    private String getConnectedSsid()
    {
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null)
            {
                if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED)
                {
                    String ssid = connectionInfo.getSSID();
                    if (ssid != null && ssid.length() >=2)
                    {
                        //remove quotation characters from string
                        return ssid.substring(1, ssid.length() - 1);
                    }
                }
            }
        }

        return "";
    }

    /**
     * Uses the same COMPLETED gate as getConnectedSsid and keeps the colons; findBleRecordByBssid
     * strips them itself.
     */
    private String getConnectedBssid()
    {
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null)
            {
                if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED)
                {
                    String bssid = connectionInfo.getBSSID();
                    if (bssid != null)
                    {
                        return bssid;
                    }
                }
            }
        }

        return "";
    }

    /**
     * when {@link GpNetworkType#WIFI} or {@link GpNetworkType#BLE} scan records changed
     * for every single refresh
     *
     * @param event {@link DiscoveredRecordsEvent} event holding scan records and network type
     */
    @Subscribe
    public void onDiscoveredRecordsChanged(DiscoveredRecordsEvent event)
    {
        // Events with an empty list are ignored, so records found earlier in a scan are kept. Any
        // type other than WIFI goes to bleRecords. Between clear and addAll, a polling thread can
        // briefly see an empty list.
        if (event.getRecords().size() > 0)
        {
            if (event.getNetworkType() == GpNetworkType.WIFI)
            {
                wifiRecords.clear();
                wifiRecords.addAll(event.getRecords());
            }
            else
            {
                bleRecords.clear();
                bleRecords.addAll(event.getRecords());
            }
        }
    }

    /**
     * when the status of a network is changed
     *
     * @param event {@link CameraConnectionStatusEvent} holding connection status and network type
     */
    @Subscribe
    public void onCameraConnectionStatusChanged(CameraConnectionStatusEvent event)
    {
        // Statuses 1, 2 and 4 are dropped here. The connect tasks pass their own returned status
        // to the handlers, so only other statuses reach handleWifiStatus and handleBleStatus from
        // this event. Network types other than WIFI and BLE are ignored.
        int connectionStatus = event.getStatus();
        if (connectionStatus != 1
                && connectionStatus != 2
                && connectionStatus != 4)
        {
            Timber.i("onCameraConnectionStatusChanged() => network type: %s => status: %s", event.getNetworkType(), GpConnectionStateEnum.toString(connectionStatus));

            if (event.getNetworkType() == GpNetworkType.WIFI)
            {
                handleWifiStatus(connectionStatus);
            }
            else if (event.getNetworkType() == GpNetworkType.BLE)
            {
                handleBleStatus(connectionStatus);
            }
        }
    }

    @Subscribe
    public void onNetworkDisconnected(final NetworkDisconnectedEvent event)
    {
        // Network types with no case here are ignored.
        switch (event.getNetworkType())
        {
            case WIFI:
                onWifiDisconnected();
                break;
            case BLE:
                onBleDisconnected();
                break;
        }
    }

    /**
     * Polls every 100 ms. A Wi-Fi scan without a fallback link stops at the first record; a Wi-Fi
     * scan with a fallback stops only on a record matching the BLE partial MAC; a BLE scan stops
     * only on a record matching wifiMacAddress. An interrupt is logged and polling continues.
     */
    private void waitForRecords(List<GpScanRecord> scanRecords, GpNetworkType networkType)
    {
        int trialCount = 100; //waits for 10 seconds at most
        while(trialCount-- > 0)
        {
            //found scan records
            if (scanRecords.size() > 0)
            {
                //if network is wifi
                if (networkType == GpNetworkType.WIFI)
                {
                    //if api is already connected to ble
                    if (camera.isFallbackConnected())
                    {
                        //check to see if there is a wifi record that matches current connected ble's wifi mac
                        GpScanRecord wifiRecord = findWifiRecordByBlePartialMac();
                        if (wifiRecord != null)
                        {
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    GpScanRecord bleRecord = findBleRecordByWifiMac();
                    if (bleRecord != null)
                    {
                        break;
                    }
                }
            }

            //manager is released, don't wait any more
            if (released.get())
            {
                break;
            }

            //wait for 100 milliseconds before continuing
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on connectExecutor: stops the fallback scan, connects to the phone's current network,
     * reports the status and opens latchForBLE. Any status other than 2 restarts full discovery on
     * the main looper. For a failure status, handleWifiStatus has already cleared
     * wifiDiscoveryRunning; with status 1 the flag stays set, so that restart launches only BLE.
     */
    private void connectWifiAfterDiscovery()
    {
        if (!wifiExecutor.isShutdown() && !wifiExecutor.isTerminated())
        {
            connectExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (camera.isFallbackConnected())
                    {
                        camera.stopFallbackScan();
                    }

                    final int connectionStatus = camera.connectOnCurrentWifiNetwork();

                    handleWifiStatus(connectionStatus);

                    //allow ble to continue it's flow
                    latchForBLE.countDown();

                    if (connectionStatus != 2)
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startDiscovery();
                            }
                        });
                    }
                    else
                    {
                        // Stores the current network's MAC so the following BLE scan can match BLE
                        // records to this Wi-Fi link.
                        wifiMacAddress = wifiManager.getCurrentMacAddress();

                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startBleDiscovery();
                            }
                        });
                    }
                }
            });
        }
        else
        {
            wifiDiscoveryRunning.set(false);
        }
    }

    /**
     * Starts a wifi connection to the given record and asks the user for a password
     * when the connection requires one.
     *
     * @param gpScanRecord record used to state a gopro camera
     * @param password Nullable field specifies wifi password
     */
    private void startWifiConnection(final GpScanRecord gpScanRecord, final String password)
    {
        // Shows connecting feedback, then runs the connect on connectExecutor. If the executor is
        // shut down, the BLE worker is released and the flag cleared so nothing is left waiting.
        if (!wifiExecutor.isShutdown() && !wifiExecutor.isTerminated())
        {
            //if there is no ble connection, then this means user is not informed about current process; for this reason it is important to inform user
            //otherwise don't send any feedback to user
            if (!camera.isFallbackConnected())
            {
                //let user know that, wifi discovery is done and now connecting to a wifi is started
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.showConnectingToWifi(gpScanRecord.getExtra("extra_wifi_ssid"));
                    }
                });
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    view.showWifiConnectingState();
                }
            });

            connectExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stopping the fallback scan sets bleDisconnectedForWifi, so startDiscovery
                    // stays idle until this attempt ends.
                    if (camera.isFallbackConnected())
                    {
                        camera.stopFallbackScan();
                        
                        bleDisconnectedForWifi = true;
                    }

                    final int connectionStatus;

                    // A null or empty password connects without a key. An empty password typed
                    // into the dialog therefore repeats the keyless attempt, which can ask for the
                    // password again.
                    if (password == null || password.isEmpty())
                    {
                        connectionStatus = camera.connectWifi(gpScanRecord);
                    }
                    else
                    {
                        connectionStatus = camera.connectWifiWithKey(gpScanRecord, password);
                    }

                    //the camera asks for a password
                    if (connectionStatus == 4)
                    {
                        final String cameraWifiSsid = gpScanRecord.getExtra("extra_wifi_ssid");

                        MainThreadBus.getInstance().post(new WifiPairingAuthenticatedEvent());

                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.askWifiPassword(cameraWifiSsid, new PasswordCallback() {
                                    @Override
                                    public void onPasswordEntered(String password)
                                    {
                                        startWifiConnection(gpScanRecord, password);
                                    }

                                    @Override
                                    public void onCancel()
                                    {
                                        handleWifiStatus(connectionStatus);

                                        //allow ble to continue it's flow
                                        bleOnlyMode = false;
                                        Timber.i("startWiFiDiscovery() => latchForBLE.countDown() => allow ble to continue it's flow");
                                        latchForBLE.countDown();

                                        if (bleDisconnectedForWifi)
                                        {
                                            // Cleared before startDiscovery, because
                                            // startDiscovery returns at once while the flag is
                                            // set.
                                            bleDisconnectedForWifi = false;

                                            startDiscovery();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        // The status is handled first, clearing wifiDiscoveryRunning on failure,
                        // before the BLE worker is released and discovery restarts.
                        handleWifiStatus(connectionStatus);

                        //allow ble to continue it's flow
                        bleOnlyMode = false;
                        Timber.i("startWiFiDiscovery() => latchForBLE.countDown() => allow ble to continue it's flow");
                        latchForBLE.countDown();

                        // Cleared before startDiscovery, because startDiscovery returns at once
                        // while the flag is set.
                        if (bleDisconnectedForWifi)
                        {
                            bleDisconnectedForWifi = false;

                            startDiscovery();
                        }
                    }
                }
            });
        }
        else
        {
            //allow ble to continue it's flow
            bleOnlyMode = false;
            Timber.i("startWiFiDiscovery() => latchForBLE.countDown() => allow ble to continue it's flow");
            latchForBLE.countDown();
            wifiDiscoveryRunning.set(false);
        }
    }

    /**
     * Both the Wi-Fi and BLE paths call showConnectingToWifi with the record's Wi-Fi SSID extra.
     * The connect runs on connectExecutor, behind any queued Wi-Fi connect, and its status goes to
     * handleBleStatus.
     */
    private void startBleConnection(final GpScanRecord gpScanRecord)
    {
        if (!bleExecutor.isShutdown() && !bleExecutor.isTerminated())
        {
            //if there is no wifi connection, then this means user is not informed about current process; for this reason it is important to inform user
            //otherwise don't send any feedback to user
            if (!camera.isWifiConnected())
            {
                //let user know that, ble discovery is done and now connecting to a ble is started
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.showConnectingToWifi(gpScanRecord.getExtra("extra_wifi_ssid"));
                    }
                });
            }

            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    view.showBleConnectingState();
                }
            });

            connectExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    int connectionStatus = camera.connectFallback(gpScanRecord);
                    handleBleStatus(connectionStatus);
                }
            });
        }
        else
        {
            bleDiscoveryRunning.set(false);
        }
    }

    /**
     * Status 2 reports the model and updates the view as connected, posting WifiConnectedEvent
     * from the main looper after those view calls. Status 1 does nothing. Any other status marks
     * Wi-Fi disconnected, runs onWifiDisconnected and posts WifiConnectFailedEvent from the
     * calling thread.
     */
    private void handleWifiStatus(final int connectionStatus)
    {
        if (connectionStatus == 2)
        {
            reportCameraModel();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.setWifiConnected(true);
                    view.onWifiConnected();
                    view.showCameraOnState();
                    view.onWifiSessionEstablished();
                    view.hideBleOnlyMode();

                    MainThreadBus.getInstance().post(new WifiConnectedEvent());
                }
            });

            return;
        }
        else if (connectionStatus != 1)
        {
            Timber.i("handleWiFiConnectionStatusChange() => unable to connect to wifi => status: %s", GpConnectionStateEnum.toString(connectionStatus));

            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setWifiConnected(false);
                }
            });

            onWifiDisconnected();

            MainThreadBus.getInstance().post(new WifiConnectFailedEvent());
        }
    }

    /**
     * Status 2 updates the view as connected and shows BLE-only mode if Wi-Fi is down when the
     * runnable runs. Status 1 does nothing. Any other status goes through onBleDisconnected, which
     * also clears bleDiscoveryRunning.
     */
    private void handleBleStatus(final int connectionStatus)
    {
        if (connectionStatus == 2)
        {
            reportCameraModel();

            mainHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    view.setBleConnected(true);
                    view.onBleConnected();
                    view.showCameraOnState();
                    view.onBleReady();
                    if (!camera.isWifiConnected())
                    {
                        view.showBleOnlyMode();
                    }
                }
            });

            return;
        }
        else if (connectionStatus != 1)
        {
            Timber.i("handleBLEConnectionStatusChange() => unable to connect to ble => status: %s", GpConnectionStateEnum.toString(connectionStatus));

            mainHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    view.setBleConnected(false);
                }
            });

            onBleDisconnected();
        }
    }

    /**
     * The view branch reads the fallback state when the runnable runs on the main looper, not when
     * the disconnect was reported. Clearing the flag lets a later refresh start a Wi-Fi scan.
     */
    private void onWifiDisconnected()
    {
        synchronized (lock)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    view.onWifiDisconnected();

                    //if ble is connected
                    if (camera.isFallbackConnected())
                    {
                        view.disableRestrictedMenuTiles();
                        view.showBleOnlyMode();
                    }
                    else
                    {
                        view.showCameraDisconnectedState();
                        view.disableCameraFeatures();
                    }

                    view.resetWifiState();
                }
            });

            wifiDiscoveryRunning.set(false);
        }
    }

    /**
     * resetBleState runs only when Wi-Fi is also down at that moment; hideBleOnlyMode runs in
     * every case.
     */
    private void onBleDisconnected()
    {
        synchronized (lock)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    view.onBleDisconnected();

                    //if there is no wifi connection
                    if (!camera.isWifiConnected())
                    {
                        view.showCameraDisconnectedState();
                        view.disableCameraFeatures();

                        view.resetBleState();
                    }

                    view.hideBleOnlyMode();
                }
            });

            bleDiscoveryRunning.set(false);
        }
    }

    private void reportCameraModel()
    {
        // Not cleared after a successful report, so the camera model is logged at most once per
        // manager. A null or empty name clears the flag so the next connection tries again.
        if (modelReportRunning.compareAndSet(false, true))
        {
            final String modelName = camera.getModelName();
            if (modelName != null && !modelName.isEmpty())
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.logCameraModel(modelName);
                    }
                });
            }
            else
            {
                modelReportRunning.set(false);
            }
        }
    }

    /**
     * The previous BLE worker is released with bleOnlyMode true, so it returns without connecting
     * and clears the mode itself. Both running flags are then cleared so startDiscovery can
     * schedule fresh scans.
     */
    private void retryDiscovery()
    {
        //stop the waiting ble flow
        bleOnlyMode = true;

        latchForBLE.countDown();

        //let start discovery again
        wifiDiscoveryRunning.set(false);
        bleDiscoveryRunning.set(false);

        startDiscovery();
    }

    /**
     * Ends the current round like retryDiscovery but starts nothing. The next refreshConnection
     * call begins again.
     */
    private void deferDiscovery()
    {
        view.showDeferredState();

        //stop the waiting ble flow
        bleOnlyMode = true;
        latchForBLE.countDown();

        //let start discovery again
        wifiDiscoveryRunning.set(false);
        bleDiscoveryRunning.set(false);
    }

    /**
     * bleDiscoveryRunning stays set because the BLE worker it releases is still running and goes
     * on to its pairing check and connection.
     */
    private void connectBleOnly()
    {
        //there is ble candidate so allow ble to continue it's flow
        bleOnlyMode = false;
        latchForBLE.countDown();

        //let start wifi discovery again
        wifiDiscoveryRunning.set(false);
    }

    /**
     * The dialog's options map onto the same retry, defer and abort paths as the no-Wi-Fi dialogs.
     */
    private void requestPairing()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                view.showPairingDialog(new PairingCallback()
                {
                    @Override
                    public void onTryAgain()
                    {
                        retryDiscovery();
                    }

                    @Override
                    public void onTryLater()
                    {
                        deferDiscovery();
                    }

                    @Override
                    public void onCancel()
                    {
                        abortDiscovery();
                    }
                });
            }
        });
    }

    /**
     * Same state reset as deferDiscovery, but tells the view that discovery was aborted.
     */
    private void abortDiscovery()
    {
        //stop the waiting ble flow
        bleOnlyMode = true;
        latchForBLE.countDown();

        //let start discovery again
        wifiDiscoveryRunning.set(false);
        bleDiscoveryRunning.set(false);

        view.onDiscoveryAborted();
    }

    /**
     * Shown when neither link found a camera; startWifiDiscovery maps the three answers to
     * retryDiscovery, deferDiscovery and abortDiscovery.
     */
    public interface NoWifiNoBleCallback
    {
        void onTryAgain();

        void onTryLater();

        void onCancel();
    }

    /**
     * Shown when Wi-Fi found nothing but BLE did; onConnectBleOnly lets the waiting BLE worker
     * connect alone.
     */
    public interface NoWifiConnectionCallback
    {
        void onTryAgain();

        void onTryLater();

        void onConnectBleOnly();
    }

    /**
     * Passed to askWifiPassword. A password re-runs startWifiConnection with the key; cancel ends
     * the attempt as a failed connection.
     */
    public interface PasswordCallback
    {
        void onPasswordEntered(String password);

        void onCancel();
    }

    /**
     * Passed to showPairingDialog when BLE records are missing or unbonded; the answers map to
     * retry, defer and abort.
     */
    public interface PairingCallback
    {
        void onTryAgain();

        void onTryLater();

        void onCancel();
    }

    /**
     * Acts only on a TURNING_ON to ON transition; the Integer.MIN_VALUE defaults mean a missing
     * extra never matches. It unregisters itself so each enable request triggers one restart, and
     * it clears the running flag the BLE worker left set before starting again.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
                if (BluetoothAdapter.STATE_ON == currentState && BluetoothAdapter.STATE_TURNING_ON == previousState)
                {
                    context.unregisterReceiver(this);

                    bleDiscoveryRunning.set(false);
                    startBleDiscovery();
                }
            }
        }
    };

    /**
     * All methods except onDiscoveryAborted and showDeferredState are posted to the main looper.
     * Those two are called directly from abortDiscovery and deferDiscovery, on the thread that
     * runs the dialog callback.
     */
    public interface DiscoveryView
    {
        void onDiscoveryAborted();

        /**
         * Receives the record's Wi-Fi SSID extra for both Wi-Fi and BLE connection attempts, and
         * only while the other link is down.
         */
        void showConnectingToWifi(String ssid);

        /**
         * Called when a Wi-Fi connect returns status 4, after WifiPairingAuthenticatedEvent is
         * posted.
         */
        void askWifiPassword(String cameraWifiSsid, PasswordCallback passwordCallback);

        /**
         * true after status 2, false after any status other than 1 or 2.
         */
        void setWifiConnected(boolean connected);

        void showNoWifiConnectionDialog(NoWifiConnectionCallback callback);

        void showNoWifiNoBleDialog(NoWifiNoBleCallback callback);

        void showPairingDialog(PairingCallback callback);

        /**
         * Receives the model name at most once per manager, and only when the name is non-empty.
         */
        void logCameraModel(final String modelName);

        /**
         * true after a BLE status 2, false after any status other than 1 or 2.
         */
        void setBleConnected(boolean connected);

        void showScanningState();

        /**
         * Called from deferDiscovery when the user picks the later option in any dialog.
         */
        void showDeferredState();

        //Called when a wifi connection attempt starts
        void showWifiConnectingState();

        //Called when a ble connection attempt starts
        void showBleConnectingState();

        //Called when wifi gets connected
        void onWifiConnected();

        //Called when wifi gets disconnected or fails to connect
        void onWifiDisconnected();

        //Called when ble gets connected
        void onBleConnected();

        //Called when ble gets disconnected or fails to connect
        void onBleDisconnected();

        //Called when wifi connection is successfully done
        void onWifiSessionEstablished();

        //Called when ble connection is successfully done
        void onBleReady();

        //Called when only ble is connected
        void showBleOnlyMode();

        //hides any progress indicators / state message
        void hideBleOnlyMode();

        /**
         * Called after either link reaches status 2.
         */
        void showCameraOnState();

        void disableCameraFeatures();

        /**
         * Called together with showBleOnlyMode when Wi-Fi drops while the fallback link remains.
         */
        void disableRestrictedMenuTiles();

        void showCameraDisconnectedState();

        /**
         * Called on every Wi-Fi disconnect, whether or not BLE is still connected.
         */
        void resetWifiState();

        /**
         * Called only when BLE drops while Wi-Fi is also down.
         */
        void resetBleState();
    }
}
