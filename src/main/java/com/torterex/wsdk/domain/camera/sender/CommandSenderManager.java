/*
 * Routes camera commands to one of several per-network senders. It picks the first network in a
 * priority order whose radio is reported connected and whose camera-supported set and sender both
 * accept the command key. Power-on commands take a separate path that can try Wi-Fi and then BLE
 * and merges the two results. The constructor registers a local broadcast receiver; its connect
 * and disconnect callbacks restart or finish the matching sender and then broadcast the union of
 * available command keys, and finish() must be called to unregister it. Radio state comes from the
 * IRadioInfoState given at construction and is read again on each lookup rather than cached.
 */
package com.torterex.wsdk.domain.camera.sender;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.operation.control.CameraPowerCommand;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;
import com.torterex.wsdk.domain.camera.status.IRadioInfoState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages CommandSenders for multiple networks based on their readiness state.
 */

public class CommandSenderManager implements ICameraCommandSender {

    // =============================================================================================
    // Class Static Members
    // =============================================================================================

    private static final String TAG =
            com.torterex.wsdk.domain.camera.sender.CommandSenderManager.class.getSimpleName();

    /**
     * Broadcast action: available commands change event.
     */
    private static final String ACTION_AVAILABLE_COMMANDS =
            "gopro.intent.action.ACTION_AVAILABLE_COMMANDS";
    /**
     * Extra: available commands in a given ArrayList.
     */
    private static final String EXTRA_AVAILABLE_COMMANDS = "EXTRA_AVAILABLE_COMMANDS";

    /**
     * Fallback order used when the caller gives no order, or gives a null or empty array. Wi-Fi is
     * tried before BLE, and this also makes power-on skip BLE whenever a Wi-Fi sender is
     * available.
     */
    private static final GpNetworkType[] DEFAULT_NETWORK_PRIORITY_ORDER = new GpNetworkType[] {
            GpNetworkType.WIFI,
            GpNetworkType.BLE
    };

    // =============================================================================================
    // Members
    // =============================================================================================

    private final Map<GpNetworkType, ICameraCommandSender> mSenders;
    /**
     * Never null or empty after construction. A network listed here that has no sender is skipped,
     * because its sender lookup returns null.
     */
    private final GpNetworkType[] mDefaultNetworkPriorityOrder;
    /**
     * Keyed only by networks that have a sender, so a lookup for any other network yields null and
     * counts as unsupported.
     */
    private final Map<GpNetworkType, Set<String>> mCameraSupportedCommands;
    private final CameraNetworkStatusReceiver mNetworkStatusReceiver;
    private final LocalBroadcastManager mBroadcaster;

    /**
     * Consulted on every availability check and must be non-null; the lookups call getRadioInfo on
     * it directly.
     */
    private IRadioInfoState mIRadioInfoState;

    // =============================================================================================
    // Constructor
    // =============================================================================================

    public CommandSenderManager(Context context,
            GpNetworkType gpNetworkType,
            ICameraCommandSender commandSender,
            Set<String> bleSupportedCommands,
            Set<String> wifiSupportedCommands,
            IRadioInfoState iRadioInfoState) {
        // Builds a one-entry map through an anonymous ArrayMap subclass, so that this constructor
        // reduces to the map-based one.
        this(context, new ArrayMap<GpNetworkType, ICameraCommandSender>() {{
            put(gpNetworkType, commandSender);
        }}, bleSupportedCommands, wifiSupportedCommands, iRadioInfoState);
    }

    public CommandSenderManager(Context context,
            Map<GpNetworkType, ICameraCommandSender> senders,
            Set<String> bleSupportedCommands,
            Set<String> wifiSupportedCommands,
            IRadioInfoState iRadioInfoState) {
        // Passes the default priority order explicitly; the main constructor would substitute it
        // for a null or empty order anyway.
        this(context, senders, DEFAULT_NETWORK_PRIORITY_ORDER, bleSupportedCommands,
                wifiSupportedCommands, iRadioInfoState);
    }

    public CommandSenderManager(Context context,
            Map<GpNetworkType, ICameraCommandSender> senders,
            GpNetworkType[] networkPriorities,
            Set<String> bleSupportedCommands,
            Set<String> wifiSupportedCommands,
            IRadioInfoState iRadioInfoState) {
        // The unmodifiable wrapper is a view, so later changes the caller makes to the passed map
        // still show through; only this class is prevented from changing it.
        mSenders = Collections.unmodifiableMap(senders);
        if (networkPriorities != null && networkPriorities.length > 0) {
            mDefaultNetworkPriorityOrder = networkPriorities;
        } else {
            mDefaultNetworkPriorityOrder = DEFAULT_NETWORK_PRIORITY_ORDER;
        }

        // Filled only for networks present in mSenders. A supported set given for a network
        // without a sender is discarded, and a null set for a network with a sender makes
        // Collections.unmodifiableSet throw NullPointerException.
        mCameraSupportedCommands = new ArrayMap<>();

        if (mSenders.containsKey(GpNetworkType.BLE)) {
            Log.d(TAG, "BLE supportedCameraCommands=" + bleSupportedCommands);
            mCameraSupportedCommands.put(GpNetworkType.BLE,
                    Collections.unmodifiableSet(bleSupportedCommands));
        }
        if (mSenders.containsKey(GpNetworkType.WIFI)) {
            Log.d(TAG, "WIFI supportedCameraCommands=" + wifiSupportedCommands);
            mCameraSupportedCommands.put(GpNetworkType.WIFI,
                    Collections.unmodifiableSet(wifiSupportedCommands));
        }

        this.mIRadioInfoState = iRadioInfoState;

        // The camera address passed to the callbacks is ignored; only the network type is
        // forwarded, so events from any camera affect these senders.
        mNetworkStatusReceiver = new CameraNetworkStatusReceiver() {
            @Override
            protected void onWifiConnected(String cameraAddress) {
                CommandSenderManager.this.onNetworkConnected(GpNetworkType.WIFI);
            }

            @Override
            protected void onWifiDisconnected(String cameraAddress) {
                CommandSenderManager.this.onNetworkDisconnected(GpNetworkType.WIFI);
            }

            @Override
            protected void onBleConnected(String cameraAddress) {
                CommandSenderManager.this.onNetworkConnected(GpNetworkType.BLE);
            }

            @Override
            protected void onBleDisconnected(String cameraAddress) {
                CommandSenderManager.this.onNetworkDisconnected(GpNetworkType.BLE);
            }
        };
        mBroadcaster = LocalBroadcastManager.getInstance(context);
        // Registration happens last, after all fields are set, so a callback can never see a
        // partly built manager.
        mBroadcaster.registerReceiver(mNetworkStatusReceiver,
                CameraNetworkStatusReceiver.createFilter());
    }

    @Override
    public boolean isCommandSupported(String commandKey) {
        // Supported means that some network with a sender lists the key in its camera-supported
        // set, whatever its radio state.
        return isCommandSendable(commandKey, false);
    }

    @Override
    public boolean isCommandAvailable(String commandKey) {
        // Available adds the checks that the radio is enabled with state 2 and that the sender
        // itself accepts the key.
        return isCommandSendable(commandKey, true);
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> cmd) {
        // Power-on is checked before the priority loop because it can be sent over BLE even when
        // that radio is not reported available.
        if (isPowerOnCommand(cmd)) {
            return this.processPowerOnCommand((CameraPowerCommand) cmd);
        }
        // The first network in priority order with an available sender wins, and no other network
        // is tried even if that sender's result fails.
        for (GpNetworkType networkType : mDefaultNetworkPriorityOrder) {
            ICameraCommandSender commandSender = getAvailableCommandSender(networkType, cmd);
            if (commandSender != null) {
                return commandSender.process(cmd);
            }
        }
        // Reached when no network is available, including when mSenders is empty.
        return new CameraCommandResult<>("No available command sender for command: " + cmd.getCommandKey());
    }

    private boolean isPowerOnCommand(ICameraCommand cmd) {
        // Any command with this key must be a CameraPowerCommand instance; otherwise the cast
        // throws ClassCastException before the power-on test runs.
        return "GPCAMERA_POWER_ID".equals(cmd.getCommandKey())
                && ((CameraPowerCommand)cmd).isPowerOn();
    }

    /**
     * Wi-Fi needs the full availability check, while BLE needs only the support checks, which lets
     * power-on go out over a BLE link whose radio state is not 2. Wi-Fi is sent first whenever it
     * is available, regardless of order. Example: with order {WIFI, BLE} and Wi-Fi available, only
     * Wi-Fi is used and its result returned; with order {BLE, WIFI}, both are sent.
     */
    private CameraCommandResult processPowerOnCommand(CameraPowerCommand cmd) {
        ICameraCommandSender wifiSender = getAvailableCommandSender(
                GpNetworkType.WIFI, cmd);
        ICameraCommandSender bleSender = getCameraCommandSender(
                GpNetworkType.BLE, cmd.getCommandKey());

        boolean shouldTryWifiFirst = false;
        // The constructor already guarantees a non-null, non-empty order, so this reduces to
        // whether WIFI comes first.
        if (mDefaultNetworkPriorityOrder != null && mDefaultNetworkPriorityOrder.length > 0
                && mDefaultNetworkPriorityOrder[0]== GpNetworkType.WIFI) {
            shouldTryWifiFirst = true;
        }

        // The shared FAIL constants act as markers for "not attempted"; the identity comparison
        // below depends on them not being replaced.
        CameraCommandResult bleCmdResult = CameraCommandResult.FAIL;
        CameraCommandResult wifiCmdResult = CameraCommandResult.FAIL;

        if (wifiSender != null) {
            Log.d(TAG, "processPowerOnCommand: sending power on over WIFI");
            wifiCmdResult = wifiSender.process(cmd);
            Log.d(TAG, "processPowerOnCommand: done sending power on over WIFI: success = "
                    + wifiCmdResult.isSuccess());
        }
        if (!shouldTryWifiFirst || wifiSender == null) {
            if (bleSender != null) {
                Log.d(TAG, "processPowerOnCommand: sending power on over BLE");
                bleCmdResult = bleSender.process(cmd);
                Log.d(TAG, "processPowerOnCommand: done sending power on over BLE: success="
                        + bleCmdResult.isSuccess());
            }
            // Precedence is: a BLE success, then a Wi-Fi success, then the Wi-Fi result if BLE was
            // never sent (still the FAIL marker), otherwise the BLE failure, whose details are
            // more recent.
            if (bleCmdResult.isSuccess()) {
                return bleCmdResult;
            } else if (wifiCmdResult.isSuccess()) {
                return wifiCmdResult;
            } else {
                if (CameraCommandResult.FAIL == bleCmdResult) {
                    return wifiCmdResult;
                }
                return bleCmdResult;
            }

        }
        return wifiCmdResult;
    }

    @Override
    public void restartCommandSender() {
        for (ICameraCommandSender commandSender : mSenders.values()) {
            commandSender.restartCommandSender();
        }
    }

    @Override
    public void finish() {
        // An unregister failure, for example after finish() has already been called, is swallowed
        // so that the senders are still finished below.
        try {
            mBroadcaster.unregisterReceiver(mNetworkStatusReceiver);
        } catch (Exception e) {
        }

        for (ICameraCommandSender commandSender : mSenders.values()) {
            commandSender.finish();
        }
    }

    // =============================================================================================
    // Internal Utils Methods
    // =============================================================================================

    private void onNetworkConnected(GpNetworkType networkType) {
        // Events for networks without a sender are ignored, and no broadcast is sent for them.
        if (!mSenders.containsKey(networkType)) {
            return;
        }
        // The sender is restarted before the broadcast, so listeners reacting to the event find it
        // running.
        mSenders.get(networkType).restartCommandSender();
        sendAvailableCommandsEvent();
    }

    private void onNetworkDisconnected(GpNetworkType networkType) {
        if (!mSenders.containsKey(networkType)) {
            return;
        }
        // Finishing leaves the sender in the map; a later connect event restarts the same
        // instance.
        mSenders.get(networkType).finish();
        sendAvailableCommandsEvent();
    }

    private boolean isCameraSupportedCommand(GpNetworkType networkType, String commandKey) {
        Set<String> supportedCommands = mCameraSupportedCommands.get(networkType);

        if (supportedCommands == null) {
            return false;
        }
        return supportedCommands.contains(commandKey);
    }

    private ICameraCommandSender getAvailableCommandSender(GpNetworkType networkType,
            ICameraCommand cmd) {
        return getAvailableCommandSender(networkType, cmd.getCommandKey());
    }

    private ICameraCommandSender getAvailableCommandSender(GpNetworkType networkType,
            String commandKey) {
        ICameraCommandSender commandSender = getCameraCommandSender(networkType, commandKey);
        // The sender is resolved first but discarded unless the radio info is present, enabled and
        // has state 2; any other state makes the network unavailable for this command.
        GpRadioInfo info = mIRadioInfoState.getRadioInfo(networkType);
        boolean isCommandAvailable = info != null && info.isEnabled()
                && info.getRadioState() == 2;
        return isCommandAvailable ? commandSender : null;
    }

    private ICameraCommandSender getCameraCommandSender(GpNetworkType networkType,
            String commandKey) {
        // Three checks, cheapest first: a sender exists, the camera lists the key, and the sender
        // itself accepts it. Any failure yields null.
        ICameraCommandSender commandSender = mSenders.get(networkType);
        if (commandSender == null) {
            return null;
        }
        if (!isCameraSupportedCommand(networkType, commandKey)) {
            return null;
        }
        if (!commandSender.isCommandSupported(commandKey)) {
            return null;
        }
        return commandSender;
    }

    private boolean isCommandSendable(String commandKey, boolean isAvailable) {
        // Iterates only networks that have senders, not the priority order, and returns on the
        // first match.
        for (GpNetworkType type : mSenders.keySet()) {
            if (isAvailable) {
                ICameraCommandSender sender = getAvailableCommandSender(type, commandKey);
                if (sender != null) {
                    return true;
                }
            } else {
                // This branch consults only the camera-supported set; it does not ask the sender
                // or the radio state.
                if (isCameraSupportedCommand(type, commandKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendAvailableCommandsEvent() {
        Set<String> availableCommands = getAvailableCommands();
        Intent intent = new Intent(ACTION_AVAILABLE_COMMANDS);
        // Copied into an ArrayList because the Intent extra API takes that type; the set's
        // iteration order is not meaningful.
        intent.putStringArrayListExtra(EXTRA_AVAILABLE_COMMANDS,
                new ArrayList<>(availableCommands));
        // Local broadcasts reach only receivers registered in this process.
        mBroadcaster.sendBroadcast(intent);
    }

    private Set<String> getAvailableCommands() {
        Set<String> result = new HashSet<>();
        // Union of both networks, so a key available on either network is announced once.
        result.addAll(getAvailableCommands(GpNetworkType.BLE));
        result.addAll(getAvailableCommands(GpNetworkType.WIFI));
        return result;
    }

    private Set<String> getAvailableCommands(GpNetworkType networkType) {
        GpRadioInfo info = mIRadioInfoState.getRadioInfo(networkType);
        // Unlike getAvailableCommandSender, this test does not check isEnabled; it needs only
        // radio info with state 2 and a supported set for the network.
        if (info == null || info.getRadioState() != 2
                || !mCameraSupportedCommands.containsKey(networkType)) {
            return Collections.emptySet();
        }
        // Copied because the stored set is unmodifiable and retainAll on it would throw.
        Set<String> result = new HashSet<>(mCameraSupportedCommands.get(networkType));
        if (networkType == GpNetworkType.BLE) {
            // Narrows to the static per-transport list. Example: a BLE supported set
            // {GPCAMERA_SHUTTER, GPCAMERA_PREVIEW} becomes {GPCAMERA_SHUTTER}, since the preview
            // key is only in the Wi-Fi list.
            result.retainAll(CommandConfig.getBleSupportedCommands());
        } else if (networkType == GpNetworkType.WIFI) {
            result.retainAll(CommandConfig.getWifiSupportedCommands());
        }
        return result;
    }
}
