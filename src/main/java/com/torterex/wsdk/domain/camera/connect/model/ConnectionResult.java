/*
 * Collects one connection's outcome through the Builder. setSuccess or setError set the flag and
 * status, and add registers a sender and an updater factory per network type. build freezes copies
 * of these into unmodifiable maps. Senders are read directly, while status updaters are made from
 * the factories only when getStatusUpdaters is given a camera definition.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.support.v4.util.ArrayMap;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of connecting one IConnectable: on success the command sender and status updater
 * factory of each connected network type, on failure a status (see GpConnectionStateEnum) and a
 * message.
 */
public class ConnectionResult {

    /**
     * A failure without a reason: status 0, empty message, no senders.
     */
    public static final ConnectionResult EMPTY = new Builder().build();

    private final boolean mSuccess;
    private final int mStatus;
    private final String mMessage;
    private final Map<GpNetworkType, ICameraCommandSender> mCommandSenders;
    private final Map<GpNetworkType, IStatusUpdaterFactory> mStatusUpdaterFactories;

    private ConnectionResult(Builder builder) {
        mSuccess = builder.mSuccess;
        mStatus = builder.mStatus;
        mMessage = builder.mMessage;
        // Copying means later add calls on the same builder leave an already built result
        // unchanged.
        mCommandSenders = Collections.unmodifiableMap(new HashMap<>(builder.mCommandSenders));
        mStatusUpdaterFactories = Collections.unmodifiableMap(new HashMap<>(builder.mStatusUpdaterFactories));
    }

    public static ConnectionResult createErrorResult(int status, String message) {
        return new Builder().setError(status, message).build();
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<GpNetworkType, ICameraCommandSender> getCommandSenders() {
        return mCommandSenders;
    }

    /**
     * Creates a new status updater for each connected network type, for the given camera.
     */
    public Map<GpNetworkType, IStatusUpdater> getStatusUpdaters(CameraDefinition cameraDefinition) {
        // Returns a new mutable map and asks every factory again on each call, so two calls give
        // two separate sets of updaters for the same definition.
        Map<GpNetworkType, IStatusUpdater> updaters = new ArrayMap<>();
        for (Map.Entry<GpNetworkType, IStatusUpdaterFactory> entry : mStatusUpdaterFactories.entrySet()) {
            updaters.put(entry.getKey(), entry.getValue().createStatusUpdater(cameraDefinition));
        }
        return updaters;
    }

    public static class Builder {
        /**
         * Defaults are not successful, status 0 and an empty message, so a bare build is a failure
         * like EMPTY.
         */
        private boolean mSuccess;
        private int mStatus;
        private String mMessage = "";
        private final Map<GpNetworkType, ICameraCommandSender> mCommandSenders = new ArrayMap<>();
        private final Map<GpNetworkType, IStatusUpdaterFactory> mStatusUpdaterFactories = new ArrayMap<>();

        /**
         * Marks the result connected (status 2).
         */
        public Builder setSuccess() {
            mSuccess = true;
            mStatus = 2;
            return this;
        }

        /**
         * Whichever of setSuccess or setError runs last decides the outcome. setError does not
         * clear earlier add calls, so a failed result can still hold senders. A null message is
         * stored as given.
         */
        public Builder setError(int status, String message) {
            mSuccess = false;
            mStatus = status;
            mMessage = message;
            return this;
        }

        public Builder add(GpNetworkType networkType, ICameraCommandSender commandSender,
                           IStatusUpdaterFactory statusUpdaterFactory) {
            // Both maps use the same key, so a second add for a network type replaces its sender
            // and its factory together and the two maps stay in step.
            mCommandSenders.put(networkType, commandSender);
            mStatusUpdaterFactories.put(networkType, statusUpdaterFactory);
            return this;
        }

        public ConnectionResult build() {
            return new ConnectionResult(this);
        }
    }
}
