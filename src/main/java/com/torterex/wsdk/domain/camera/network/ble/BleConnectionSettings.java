/*
 * Holds an immutable set of Bluetooth LE connection tuning values (timeouts, retry counts and
 * Bluetooth restart counts for enabling, pairing, connecting, reconnecting and disconnecting) and
 * a Builder that produces them. The values come from one of two hard-coded presets, from a
 * Properties source layered over the current preset, or from a copy of an existing instance. Each
 * of these paths fills the Builder's private fields, and build() copies them into a new instance's
 * public final fields. The shared DEFAULT instance is built once from the current preset when the
 * class is loaded. debugDump writes the values to the verbose log for diagnosis.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPNumberUtil;

import java.util.Properties;

/**
 * Instances never change after construction, so one instance can be handed to many callers without
 * copying. To change a value, load the instance into a Builder with set, change the value and
 * build a new instance.
 */
public class BleConnectionSettings
{
    /**
     * Built from createDefault(), so it carries the DEFAULT1 values. Static initialisation only
     * calls the Builder's static methods, and none of them reads DEFAULT itself.
     */
    public static final BleConnectionSettings DEFAULT = BleConnectionSettings.Builder.createDefault().build();

    /**
     * The presets write the Ms values as multiples of 1000, for example 10 * 1000. Neither this
     * class nor the Builder checks any range, so zero or negative counts and durations are stored
     * exactly as given.
     */
    public final int BleEnableTimeoutMs;
    public final String Name;
    public final boolean ForcePairing;
    public final int PairingRetries;
    public final int PairingTimeoutMs;
    public final int PairingBluetoothRestarts;
    public final boolean PairingCompleteRestartBluetooth;
    public final int PairingCompleteRestartBluetoothWaitMs;

    public final int ConnectRetries;
    public final int WakeConnectTimeoutMs;
    public final int ConnectTimeoutMs;
    public final int ConnectRetryWaitMs;
    public final int ConnectScanTimeoutMs;
    public final int ConnectInternalStackErrorRestarts;

    public final int ReconnectRetries;
    public final int ReconnectBluetoothRestarts;

    public final int DisconnectTimeoutMs;
    public final boolean RetryOnDisconnect;

    /**
     * The parameters are positional and most share the type int, so swapping two of them still
     * compiles. For example, pairingRetries comes before pairingTimeoutMs here, while the Builder
     * keeps and sets them the other way round. build() is the only caller shown, and it follows
     * this order.
     */
    public BleConnectionSettings(String name,
                                 int bleEnableTimeoutMs,
                                 boolean forcePairing,
                                 int pairingRetries,
                                 int pairingTimeoutMs,
                                 int pairingBluetoothRestarts,
                                 boolean isPairingCompleteRestartBluetooth,
                                 int isPairingCompleteRestartBluetoothWaitMs,
                                 int connectRetries,
                                 int wakeConnectTimeoutMs,
                                 int connectTimeoutMs,
                                 int connectRetryWaitMs,
                                 int connectScanTimeoutMs,
                                 int connectInternalStackErrorRestarts,
                                 int reconnectRetries,
                                 int reconnectBluetoothRestarts,
                                 int disconnectTimeoutMs,
                                 boolean retryOnDisconnect)
    {

        this.BleEnableTimeoutMs = bleEnableTimeoutMs;
        this.Name = name;
        this.ForcePairing = forcePairing;
        this.PairingRetries = pairingRetries;
        this.PairingTimeoutMs = pairingTimeoutMs;
        this.PairingBluetoothRestarts = pairingBluetoothRestarts;
        this.PairingCompleteRestartBluetooth = isPairingCompleteRestartBluetooth;
        this.PairingCompleteRestartBluetoothWaitMs = isPairingCompleteRestartBluetoothWaitMs;
        this.ConnectRetries = connectRetries;
        this.WakeConnectTimeoutMs = wakeConnectTimeoutMs;
        this.ConnectTimeoutMs = connectTimeoutMs;
        this.ConnectRetryWaitMs = connectRetryWaitMs;
        this.ConnectScanTimeoutMs = connectScanTimeoutMs;
        this.ConnectInternalStackErrorRestarts = connectInternalStackErrorRestarts;
        this.ReconnectRetries = reconnectRetries;
        this.ReconnectBluetoothRestarts = reconnectBluetoothRestarts;
        this.DisconnectTimeoutMs = disconnectTimeoutMs;
        this.RetryOnDisconnect = retryOnDisconnect;
    }

    /**
     * Each value goes out as a separate Log.v line under the caller's tag, so the lines appear
     * only when verbose logging is enabled for that tag.
     */
    public void debugDump(String LOG_TAG)
    {
        Log.v(LOG_TAG, "BLE Settings Name: " + Name);
        Log.v(LOG_TAG, "BLE EnableTimeoutMs: " + BleEnableTimeoutMs);
        Log.v(LOG_TAG, "BLE PairingRetries: " + PairingRetries);
        Log.v(LOG_TAG, "BLE PairingTimeoutMs: " + PairingTimeoutMs);
        Log.v(LOG_TAG, "BLE PairingBluetoothRestarts: " + PairingBluetoothRestarts);
        Log.v(LOG_TAG, "BLE PairingCompleteRestartBluetooth: " + PairingCompleteRestartBluetooth);
        Log.v(LOG_TAG, "BLE PairingCompleteRestartBluetoothWaitMs: " + PairingCompleteRestartBluetoothWaitMs);
        Log.v(LOG_TAG, "BLE ConnectRetries: " + ConnectRetries);
        Log.v(LOG_TAG, "BLE WakeConnectTimeoutMs: " + WakeConnectTimeoutMs);
        Log.v(LOG_TAG, "BLE ConnectTimeoutMs: " + ConnectTimeoutMs);
        Log.v(LOG_TAG, "BLE ConnectRetryWaitMs: " + ConnectRetryWaitMs);
        Log.v(LOG_TAG, "BLE ConnectScanTimeoutMs: " + ConnectScanTimeoutMs);
        Log.v(LOG_TAG, "BLE ConnectInternalStackErrorRestarts: " + ConnectInternalStackErrorRestarts);
        Log.v(LOG_TAG, "BLE ReconnectRetries: " + ReconnectRetries);
        Log.v(LOG_TAG, "BLE ReconnectBluetoothRestarts: " + ReconnectBluetoothRestarts);
        Log.v(LOG_TAG, "BLE RetryOnDisconnect: " + RetryOnDisconnect);
    }

    public static class Builder
    {
        /**
         * Both DEFAULT and create(Properties) go through this method, so pointing it at a
         * different preset changes the base for both.
         */
        public static Builder createDefault()
        {
            return createDefaultV1();
        }

        /**
         * Preset named DEFAULT0, which is also the base that createDefaultV1 modifies. Here 10 *
         * 1000 gives 10000 and 30 * 1000 gives 30000.
         */
        public static Builder createDefaultV0()
        {
            return new Builder().setName("DEFAULT0")
                    .setBleEnableTimeoutMs(10 * 1000)
                    .setForcePairing(false)
                    .setPairingTimeoutMs(10 * 1000)
                    .setPairingRetries(2)
                    .setPairingBluetoothRestarts(0)
                    .setPairingCompleteRestartBluetooth(false)
                    .setPairingCompleteRestartBluetoothWaitMs(0)
                    .setConnectRetries(2)
                    .setWakeConnectTimeoutMs(30 * 1000)
                    .setConnectTimeoutMs(5 * 1000)
                    .setConnectRetryWaitMs(500)
                    .setConnectScanTimeoutMs(5000)
                    .setConnectInternalStackErrorRestarts(0)
                    .setReconnectRetries(10)
                    .setReconnectBluetoothRestarts(1)
                    .setDisconnectTimeoutMs(2000)
                    .setRetryOnDisconnect(true);
        }

        /**
         * Starts from a V0 Builder and overrides a few values. Traced against V0: ConnectTimeoutMs
         * goes from 5000 to 10000, ConnectInternalStackErrorRestarts from 0 to 2,
         * ReconnectBluetoothRestarts from 1 to 2 and DisconnectTimeoutMs from 2000 to 5000.
         * ConnectRetries (2) and WakeConnectTimeoutMs (30000) are set again to the values they
         * already had. Every other value, such as PairingRetries 2 and ReconnectRetries 10, stays
         * as V0 left it.
         */
        public static Builder createDefaultV1()
        {
            return createDefaultV0().setName("DEFAULT1")
                    .setConnectRetries(2)
                    .setWakeConnectTimeoutMs(30 * 1000)
                    .setConnectTimeoutMs(10 * 1000)
                    .setConnectInternalStackErrorRestarts(2)
                    .setReconnectBluetoothRestarts(2)
                    .setDisconnectTimeoutMs(5 * 1000);
        }

        /**
         * A present, non-empty value is true only when it equals "true" ignoring case. So "TRUE"
         * gives true, while "1" or "yes" give false even when defaultValue is true.
         */
        private static boolean parseBoolean(Properties properties, String propertyKey, boolean defaultValue)
        {
            String text = properties.getProperty(propertyKey);
            // TextUtils.isEmpty is true for null as well as for "", which is how an absent key
            // reaches the default.
            if (TextUtils.isEmpty(text))
            {
                return defaultValue;
            }
            else
            {
                return "true".equalsIgnoreCase(text);
            }
        }

        /**
         * Starts from the current preset, so each key that is present overrides only its own
         * value. No key is read for ConnectInternalStackErrorRestarts, so it always keeps the
         * preset value (2 under DEFAULT1).
         */
        public static Builder create(Properties properties)
        {
            // missing or unparsable properties keep the default values
            Builder builder = createDefault();

            // Each fallback argument such as builder.mName is read at the moment its own setter is
            // called. Every setter in the chain writes a different field, so each fallback still
            // sees the preset value. Name uses getProperty with a default, which applies only when
            // the key is absent; a key that is present with an empty value sets the name to "".
            // Most keys carry the Ble prefix, but "Name" and "ReconnectRetries" do not, and
            // "BlePowerOnConnectTimeoutMs" feeds WakeConnectTimeoutMs.
            builder.setName(properties.getProperty("Name", builder.mName))
                    .setBleEnableTimeoutMs(GPNumberUtil.tryParseInt(properties.getProperty("BleEnableTimeoutMs", ""), builder.mBleEnableTimeoutMs))
                    .setForcePairing(parseBoolean(properties, "BleForcePairing", builder.mForcePairing))
                    .setPairingTimeoutMs(GPNumberUtil.tryParseInt(properties.getProperty("BlePairingTimeoutMs", ""), builder.mPairingTimeoutMs))
                    .setPairingRetries(GPNumberUtil.tryParseInt(properties.getProperty("BlePairingRetries", ""), builder.mPairingRetries))
                    .setPairingBluetoothRestarts(GPNumberUtil.tryParseInt(properties.getProperty("BlePairingBluetoothRestarts", ""), builder.mPairingBluetoothRestarts))
                    .setPairingCompleteRestartBluetooth(parseBoolean(properties, "BlePairingCompleteRestartBluetooth", builder.mPairingCompleteRestartBluetooth))
                    .setPairingCompleteRestartBluetoothWaitMs(GPNumberUtil.tryParseInt(properties.getProperty("BlePairingCompleteRestartBluetoothWaitMs", ""), builder.mPairingCompleteRestartBluetoothWaitMs))
                    .setConnectRetries(GPNumberUtil.tryParseInt(properties.getProperty("BleConnectRetries", ""), builder.mConnectRetries))
                    .setWakeConnectTimeoutMs(GPNumberUtil.tryParseInt(properties.getProperty("BlePowerOnConnectTimeoutMs", ""), builder.mWakeConnectTimeoutMs))
                    .setConnectTimeoutMs(GPNumberUtil.tryParseInt(properties.getProperty("BleConnectTimeoutMs", ""), builder.mConnectTimeoutMs))
                    .setConnectRetryWaitMs(GPNumberUtil.tryParseInt(properties.getProperty("BleConnectRetryWaitMs", ""), builder.mConnectRetryWaitMs))
                    .setConnectScanTimeoutMs(GPNumberUtil.tryParseInt(properties.getProperty("BleConnectScanTimeoutMs", ""), builder.mConnectScanTimeoutMs))
                    .setReconnectRetries(GPNumberUtil.tryParseInt(properties.getProperty("ReconnectRetries", ""), builder.mReconnectRetries))
                    .setReconnectBluetoothRestarts(GPNumberUtil.tryParseInt(properties.getProperty("BleReconnectBluetoothRestarts", ""), builder.mReconnectBluetoothRestarts))
                    .setDisconnectTimeoutMs(GPNumberUtil.tryParseInt(properties.getProperty("BleDisconnectTimeoutMs", ""), builder.mDisconnectTimeoutMs))
                    .setRetryOnDisconnect(parseBoolean(properties, "BleRetryOnDisconnect", builder.mRetryOnDisconnect));

            // Returns the Builder rather than built settings, so the caller can still adjust
            // values before calling build().
            return builder;
        }

        /**
         * A Builder made with new Builder() rather than from a preset starts with an empty name,
         * RetryOnDisconnect true and every other value 0 or false, and build() uses those values
         * as they are.
         */
        private String mName = "";
        private int mBleEnableTimeoutMs;
        private boolean mForcePairing;
        private int mPairingTimeoutMs;
        private int mPairingRetries;
        private int mPairingBluetoothRestarts;
        private int mPairingCompleteRestartBluetoothWaitMs;
        private boolean mPairingCompleteRestartBluetooth;
        private int mConnectRetries;
        private int mWakeConnectTimeoutMs;
        private int mConnectTimeoutMs;
        private int mConnectRetryWaitMs;
        private int mConnectScanTimeoutMs;
        private int mConnectInternalStackErrorRestarts;
        private int mReconnectRetries;
        private int mReconnectBluetoothRestarts;
        private int mDisconnectTimeoutMs;
        private boolean mRetryOnDisconnect = true;

        /**
         * Copies every value of source, name included, and replaces whatever the Builder held.
         * Later setter calls on this Builder leave source unchanged because its fields are final.
         * A null source throws NullPointerException on the first field read.
         */
        public Builder set(BleConnectionSettings source)
        {
            return setName(source.Name)
                    .setBleEnableTimeoutMs(source.BleEnableTimeoutMs)
                    .setForcePairing(source.ForcePairing)
                    .setPairingTimeoutMs(source.PairingTimeoutMs)
                    .setPairingRetries(source.PairingRetries)
                    .setPairingBluetoothRestarts(source.PairingBluetoothRestarts)
                    .setPairingCompleteRestartBluetooth(source.PairingCompleteRestartBluetooth)
                    .setPairingCompleteRestartBluetoothWaitMs(source.PairingCompleteRestartBluetoothWaitMs)
                    .setConnectRetries(source.ConnectRetries)
                    .setWakeConnectTimeoutMs(source.WakeConnectTimeoutMs)
                    .setConnectTimeoutMs(source.ConnectTimeoutMs)
                    .setConnectRetryWaitMs(source.ConnectRetryWaitMs)
                    .setConnectScanTimeoutMs(source.ConnectScanTimeoutMs)
                    .setConnectInternalStackErrorRestarts(source.ConnectInternalStackErrorRestarts)
                    .setReconnectRetries(source.ReconnectRetries)
                    .setReconnectBluetoothRestarts(source.ReconnectBluetoothRestarts)
                    .setDisconnectTimeoutMs(source.DisconnectTimeoutMs)
                    .setRetryOnDisconnect(source.RetryOnDisconnect);
        }

        /**
         * Nothing here checks for null, so a null name passes straight through to the built
         * instance's Name.
         */
        public Builder setName(String name)
        {
            this.mName = name;
            return this;
        }

        public Builder setBleEnableTimeoutMs(int bleEnableTimeoutMs)
        {
            mBleEnableTimeoutMs = bleEnableTimeoutMs;
            return this;
        }

        public Builder setForcePairing(boolean forcePairing)
        {
            mForcePairing = forcePairing;
            return this;
        }

        public Builder setPairingTimeoutMs(int pairingTimeoutMs)
        {
            mPairingTimeoutMs = pairingTimeoutMs;
            return this;
        }

        public Builder setPairingRetries(int pairingRetries)
        {
            mPairingRetries = pairingRetries;
            return this;
        }

        public Builder setPairingBluetoothRestarts(int pairingBluetoothRestarts)
        {
            mPairingBluetoothRestarts = pairingBluetoothRestarts;
            return this;
        }

        public Builder setPairingCompleteRestartBluetooth(boolean pairingCompleteRestartBluetooth)
        {
            mPairingCompleteRestartBluetooth = pairingCompleteRestartBluetooth;
            return this;
        }

        public Builder setPairingCompleteRestartBluetoothWaitMs(int pairingCompleteRestartBluetoothWaitMs)
        {
            mPairingCompleteRestartBluetoothWaitMs = pairingCompleteRestartBluetoothWaitMs;
            return this;
        }

        public Builder setConnectRetries(int connectRetries)
        {
            mConnectRetries = connectRetries;
            return this;
        }

        public Builder setWakeConnectTimeoutMs(int wakeConnectTimeoutMs)
        {
            mWakeConnectTimeoutMs = wakeConnectTimeoutMs;
            return this;
        }

        public Builder setConnectTimeoutMs(int connectTimeoutMs)
        {
            mConnectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Builder setConnectRetryWaitMs(int connectRetryWaitMs)
        {
            mConnectRetryWaitMs = connectRetryWaitMs;
            return this;
        }

        public Builder setConnectScanTimeoutMs(int connectScanTimeoutMs)
        {
            mConnectScanTimeoutMs = connectScanTimeoutMs;
            return this;
        }

        public Builder setConnectInternalStackErrorRestarts(int connectInternalStackErrorRestarts)
        {
            mConnectInternalStackErrorRestarts = connectInternalStackErrorRestarts;
            return this;
        }

        public Builder setReconnectRetries(int reconnectRetries)
        {
            mReconnectRetries = reconnectRetries;
            return this;
        }

        public Builder setReconnectBluetoothRestarts(int reconnectBluetoothRestarts)
        {
            mReconnectBluetoothRestarts = reconnectBluetoothRestarts;
            return this;
        }

        public Builder setDisconnectTimeoutMs(int disconnectTimeoutMs)
        {
            mDisconnectTimeoutMs = disconnectTimeoutMs;
            return this;
        }

        public Builder setRetryOnDisconnect(boolean retryOnDisconnect)
        {
            mRetryOnDisconnect = retryOnDisconnect;
            return this;
        }

        /**
         * Each call makes a new instance from the current values. The Builder stays usable, and
         * changes made after build() do not reach instances already built.
         */
        public BleConnectionSettings build()
        {
            // These arguments must match the constructor's parameter order, in which
            // PairingRetries comes before PairingTimeoutMs and the restart flag and its wait
            // follow PairingBluetoothRestarts.
            return new BleConnectionSettings(
                    mName,
                    mBleEnableTimeoutMs,
                    mForcePairing,
                    mPairingRetries,
                    mPairingTimeoutMs,
                    mPairingBluetoothRestarts,
                    mPairingCompleteRestartBluetooth,
                    mPairingCompleteRestartBluetoothWaitMs,
                    mConnectRetries,
                    mWakeConnectTimeoutMs,
                    mConnectTimeoutMs,
                    mConnectRetryWaitMs,
                    mConnectScanTimeoutMs,
                    mConnectInternalStackErrorRestarts,
                    mReconnectRetries,
                    mReconnectBluetoothRestarts,
                    mDisconnectTimeoutMs,
                    mRetryOnDisconnect
            );
        }
    }
}
