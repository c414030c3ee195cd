/*
 * Receives camera status pushes over a raw TCP socket on port 8081 instead of polling for them.
 * registerStatus opens the socket on a single-thread registration executor and waits for it, then
 * queues the command's register step. setListener starts a reader on a second executor and then
 * asks the camera over HTTP to turn notifications on. unregisterStatus turns them off, then queues
 * the socket close and the unregister step. Tasks on the registration executor run one at a time
 * in submission order. mSocket is shared by these calls, and setListener needs it opened, so
 * registerStatus must succeed first.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncHttpStatusUpdater extends StatusUpdaterBase {
    private static final String TAG = AsyncHttpStatusUpdater.class.getSimpleName();
    private static final int ASYNC_NOTIFICATION_HTTP_PORT = 8081;

    private final String mNetworkIdentifier;
    private final String mHostIpAddress;
    private final IHttpClient mHttpClient;
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    private final SparseIntArray mSupportedStatuses;
    private Socket mSocket;
    private EventsListener mListener;
    /**
     * Builds every task submitted to the two executors; it is assigned by inject() during
     * construction, before any other method can use it.
     */
    CallableTaskFactory mTaskFactory;

    /**
     * Runs the socket open and close, the HTTP notify requests and the register and unregister
     * steps one at a time. The listener has its own executor because its task blocks reading the
     * socket until the socket closes.
     */
    final ExecutorService mRegistrationExecutor = Executors.newSingleThreadExecutor();
    final ExecutorService mStatusEventListenerExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sent as the status query value of the notifications request: NOTIFY_OFF when unregistering,
     * NOTIFY_ON after a listener is set.
     */
    static final int NOTIFY_OFF = 0;
    static final int NOTIFY_ON = 1;

    public interface EventsListener {
        void onReceive(String buffer);
    }

    public AsyncHttpStatusUpdater(Context context , String id, String hostIpAddress, IDisconnectionMonitor disconnectionHandler,
                                  ICameraNetworkMonitor detector, IHttpClient httpClient, boolean startListening) {
        super(context, disconnectionHandler, GpNetworkType.WIFI, id, startListening);
        mNetworkIdentifier = id;
        mHostIpAddress = hostIpAddress;
        mHttpClient = httpClient;
        mCameraNetworkDetector = detector;
        mSupportedStatuses = SupportedStatusProvider.createGpControlHttpSupportedStatus();
        inject();
    }

    void inject() {
        mTaskFactory = new CallableTaskFactory();
    }

    @Override
    public void registerStatus(ICameraStatusCommand cmd) {
        // Blocks the caller until the socket is opened on the registration thread. If opening
        // throws, the failure is only logged and mSocket keeps its previous value (null on the
        // first call), yet the register task below is still queued.
        Future<Socket> openSocketFuture = mRegistrationExecutor.submit(mTaskFactory.getOpenSocketTask(mHostIpAddress));
        try {
            mSocket = openSocketFuture.get();
            Log.d(TAG, "registerStatus socket obtained, socket=" + mSocket);
        } catch (Exception ex) {
            Log.d(TAG, "problem getting socket during registration", ex);
        }

        mRegistrationExecutor.submit(mTaskFactory.getRegisterUpdaterTask(cmd, this));
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand cmd, boolean stopListening) {
        Log.d(TAG, "unregisterStatus");

        Future<Integer> responseFuture = mRegistrationExecutor.submit(mTaskFactory
                .getStartNotifyingTask(mHttpClient, mHostIpAddress, NOTIFY_OFF));

        try {
            // Waiting here means the notify-off request finishes before the close is queued, so it
            // goes out while the socket is still open. A failed request yields 0, which is only
            // logged.
            int status = responseFuture.get();
            if (GPHttpUtil.isSuccess(status)) {
                Log.d(TAG, "status events notification disabled");
            }
        } catch (Exception ex) {
            Log.d(TAG, "problem getting responseFuture for notify off: ", ex);
        }

        // The socket is closed before the unregister step. Closing it ends the listener task,
        // because a read blocked on a closed socket fails.
        mRegistrationExecutor.submit(mTaskFactory.getCloseSocketTask(mSocket));
        mRegistrationExecutor.submit(mTaskFactory.getUnregisterUpdaterTask(cmd, this));
    }

    @Override
    public boolean supportsStatus(int status) {
        // -1 is the miss value, so a status counts as supported whenever the table maps it to any
        // other value.
        return (mSupportedStatuses.get(status, -1) != -1);
    }

    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        disconnect();
        // The socket close is queued behind any pending steps, and shutdown lets queued close or
        // unregister steps run before the executor stops.
        if (!mRegistrationExecutor.isShutdown()) {
            mRegistrationExecutor.submit(mTaskFactory.getCloseSocketTask(mSocket));
        }
        mRegistrationExecutor.shutdown();
        // Interrupting the listener thread does not unblock a socket read; the queued close above
        // is what ends that read.
        mStatusEventListenerExecutor.shutdownNow();
    }

    @Override
    protected void doStart() {
        // No-op
    }

    @Override
    protected void doStop() {
        // No-op
    }

    public void setListener(EventsListener listener) {
        // Without a socket there is nothing to read, so no listener is stored and notifications
        // are not requested.
        if (mSocket == null) {
            Log.w(TAG, "Can't listen for events before the notification socket is opened");
            return;
        }
        mListener = listener;
        mStatusEventListenerExecutor.submit(mTaskFactory.getStatusEventsListenerTask(mSocket, mListener));
        // The notify-on request runs after any register step still queued on the registration
        // executor, and its response code is not checked.
        mRegistrationExecutor.submit(mTaskFactory
                .getStartNotifyingTask(mHttpClient, mHostIpAddress, NOTIFY_ON));
    }

    /**
     * Creates tasks that perform registration actions.
     */
    static class CallableTaskFactory {
        /**
         * @return A callable task to open a socket to
         * {@link AsyncHttpStatusUpdater#ASYNC_NOTIFICATION_HTTP_PORT}
         */
        Callable<Socket> getOpenSocketTask(String hostIpAddress) {
            return new OpenSocketTask(hostIpAddress);
        }

        /**
         * @return A callable task to close the socket used for notifications.
         */
        Callable<Void> getCloseSocketTask(Socket socket) {
            return new CloseSocketTask(socket);
        }

        /**
         * @return A callable task to register the {@link ICameraStatusCommand} senders with this updater
         */
        Callable<Void> getRegisterUpdaterTask(ICameraStatusCommand status, AsyncHttpStatusUpdater asyncUpdater) {
            return new RegisterUpdaterTask(status, asyncUpdater);
        }

        /**
         * @return A callable task to unregister the {@link ICameraStatusCommand} senders with this updater
         */
        Callable<Void> getUnregisterUpdaterTask(ICameraStatusCommand status, AsyncHttpStatusUpdater asyncHttpStatusUpdater) {
            return new UnregisterUpdaterTask(status, asyncHttpStatusUpdater);
        }

        Callable<Integer> getStartNotifyingTask(IHttpClient httpClient, String hostIpAddress, int notificationStatus) {
            return new StartNotifyingTask(httpClient, hostIpAddress, notificationStatus);
        }

        Callable<Void> getStatusEventsListenerTask(Socket socket, EventsListener listener) {
            return new StatusEventsListenerTask(socket, listener);
        }
    }

    /**
     * Socket opener task.
     */
    static class OpenSocketTask implements Callable<Socket> {
        private final String mHostIpAddress;

        OpenSocketTask(String hostIpAddress) {
            mHostIpAddress = hostIpAddress;
        }

        @Override
        public Socket call() throws Exception {
            // Connects at once to the fixed push port. An unreachable host makes call throw, which
            // reaches registerStatus as an ExecutionException from Future.get.
            Socket s = new Socket(mHostIpAddress, ASYNC_NOTIFICATION_HTTP_PORT);
            Log.d(TAG, "socket created, s=" + s);
            return s;
        }
    }

    /**
     * Socket closer task
     */
    static class CloseSocketTask implements Callable<Void> {

        private Socket mSocket;

        CloseSocketTask(Socket socket) {
            mSocket = socket;
        }

        @Override
        public Void call() throws Exception {
            Log.d(TAG, "closing socket=" + mSocket);
            // A null socket, as when registration never opened one, is skipped.
            if (mSocket != null) {
                mSocket.close();
            }
            return null;
        }
    }

    /**
     * 'Registers' {@link ICameraStatusCommand} status senders with {@link AsyncHttpStatusUpdater}.  All execution
     * is wrapped in a callable so it should be submitted to an executor.
     */
    static class RegisterUpdaterTask implements Callable<Void> {
        private final ICameraStatusCommand mCameraStatusCommand;
        private final AsyncHttpStatusUpdater mAsyncHttpStatusUpdater;

        RegisterUpdaterTask(ICameraStatusCommand cameraStatusCommand, AsyncHttpStatusUpdater updater) {
            mCameraStatusCommand = cameraStatusCommand;
            mAsyncHttpStatusUpdater = updater;
        }

        @Override
        public Void call() throws Exception {
            mCameraStatusCommand.register(mAsyncHttpStatusUpdater);
            return null;
        }
    }

    /**
     * Detaches the updater from the command on the registration thread, after any close queued
     * before it.
     */
    static class UnregisterUpdaterTask implements Callable<Void> {
        private final ICameraStatusCommand mCameraStatusCommand;
        private final AsyncHttpStatusUpdater mAsyncHttpStatusUpdater;

        UnregisterUpdaterTask(ICameraStatusCommand cameraStatusCommand, AsyncHttpStatusUpdater updater) {
            mCameraStatusCommand = cameraStatusCommand;
            mAsyncHttpStatusUpdater = updater;
        }

        @Override
        public Void call() throws Exception {
            mCameraStatusCommand.unregister(mAsyncHttpStatusUpdater);
            return null;
        }
    }

    /**
     * Sends the GET that switches camera push notifications on or off and returns the HTTP status
     * code, or 0 when the request throws, so callers never receive an exception from it.
     */
    static class StartNotifyingTask implements Callable<Integer> {
        private final String mHostIpAddress;
        private final IHttpClient mHttpClient;
        private final int mNotificationStatus;

        StartNotifyingTask(IHttpClient httpClient, String hostIpAddress, int status) {
            mHttpClient = httpClient;
            mHostIpAddress = hostIpAddress;
            mNotificationStatus = status;
        }

        @Override
        public Integer call() throws Exception {
            int responseCode = 0;
            String url = String
                    .format(Locale.getDefault(), "http://%s/gp/gpControl/notifications?status=%d", mHostIpAddress,
                            mNotificationStatus);

            try {
                responseCode = mHttpClient.sendGETHttpResponse(url, 5000).second;
                Log.d(TAG, "rsp for " + url + ": " + responseCode);

            } catch (Exception ex) {
                Log.d(TAG, "exception sending notification: ", ex);
            }
            return responseCode;
        }
    }

    /**
     * Reads pushed messages until end of stream or until the socket is closed, passing each
     * message's body to the listener as one string.
     */
    static class StatusEventsListenerTask implements Callable<Void> {
        private final Socket mSocket;
        private final EventsListener mListener;

        StatusEventsListenerTask(Socket socket, EventsListener listener) {
            mSocket = socket;
            mListener = listener;
        }

        @Override
        public Void call() throws Exception {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Each pass gathers one message. It blocks on the first read, then keeps reading while
            // bytes are already available, so a pause in arrival marks the end of a message.
            while (!mSocket.isClosed()) {
                InputStream inputStream = mSocket.getInputStream();
                byte[] buffer = new byte[2048];
                int bytesRead = 0;
                do {
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    } else {
                        stream.write(buffer, 0, bytesRead);
                    }
                } while (inputStream.available() > 0);

                // End of stream with nothing gathered ends the task. Bytes that arrived before end
                // of stream are still delivered, and the next pass reads -1 again with an empty
                // buffer and exits.
                if (bytesRead == -1 && stream.size() == 0) {
                    break;
                }

                // Decoded with the platform default charset.
                String rawString = stream.toString();
                mListener.onReceive(getJsonPayload(rawString));
                // Cleared so the next message does not include this one's bytes.
                stream.reset();
            }

            return null;
        }

        /**
         * Formats the raw data from the status socket into a json string
         */
        private String getJsonPayload(String raw) {
            // Splits on runs of CR and LF, skips the first line and joins the following lines
            // without separators until one contains LENGTH:. For example,
            // "HEADER\r\n{\"a\":1}\r\nLENGTH:7" yields {"a":1}. Input of one line or none yields
            // an empty string.
            String[] split = raw.split("[\\r\\n]+");

            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < split.length; ++i) {
                if (split[i].contains("LENGTH:")) {
                    break;
                }
                sb.append(split[i]);
            }
            return sb.toString();
        }

    }
}
