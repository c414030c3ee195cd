package com.torterex.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.torterex.common.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StreamingPreferences
{
    /**
     * Keys in the default shared preferences: the first two hold cached probe results, and the
     * third is only read here.
     */
    private static final String PREFS_KEY_UDP_RECEIVE_SUPPORT = "udp_receive_supported";
    private static final String PREFS_KEY_AVC_CODEC_SUPPORT =  "avc_codec_supported";
    private static final String PREFS_KEY_TEST_TELEMETRY_VIEW = "pref_key_test_telemetry_view";

    /**
     * Checks if AVC codec is supported on the device and update shared preferences with the
     * result. If the key already exists nothing is done, otherwise the codec support
     * is checked on the calling thread.
     * @param context
     * @param result an object to get notified of the result of this method
     * @deprecated use {@link #checkAvcCodecSupported(Context)} instead
     */
    @Deprecated
    public static void checkAvcCodecSupported(Context context, AvcCodecSupportResult result)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When a result is already stored, the callback is not invoked at all, so callers of this
        // overload hear nothing on repeated calls.
        if (prefs.contains(PREFS_KEY_AVC_CODEC_SUPPORT))
        {
            return;
        }

        final boolean isSupported = checkAvcCodecSupportedJellyBean(context);
        // The callback fires before the value is stored, and commit writes synchronously on the
        // calling thread.
        result.onAvcCodecSupportResult(isSupported);
        prefs.edit().putBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, isSupported).commit();
    }

    /**
     * Checks if AVC codec is supported on the device and update shared preferences with the
     * result. If the key already exists the value is returned, otherwise the codec support
     * is checked on the calling thread.
     * @param context
     * @return {@code true} if AVC codec is available
     */
    public static boolean checkAvcCodecSupported(Context context)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(PREFS_KEY_AVC_CODEC_SUPPORT))
        {
            return prefs.getBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, true);
        }

        final boolean isSupported = checkAvcCodecSupportedJellyBean(context);
        // apply writes asynchronously, so the freshly probed value is returned without waiting for
        // the write to finish.
        prefs.edit().putBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, isSupported).apply();

        return isSupported;
    }

    /**
     * Returns true only when a decoder is actually created, and any exception counts as
     * unsupported. The decoder is released in finally, so the probe never keeps a codec open.
     */
    private static boolean checkAvcCodecSupportedJellyBean(Context context)
    {
        // Attempt to instantiate the MediaCodec to see if it's supported
        MediaCodec codec = null;
        try
        {
            codec = MediaCodec.createDecoderByType("video/avc");
            return (codec != null);
        }
        catch (Exception e)
        {
            Log.e("Preview", "failed to create MediaCodec "
                    + "video/avc");
            return false;
        }
        finally
        {
            if (codec != null)
            {
                codec.release();
            }
        }
    }

    /**
     * Returns at once; the result arrives later in shared preferences, where isUdpReceiveSupported
     * reads it.
     */
    public static void checkUdpReceiveSupported(final Context context)
    {
        try
        {
        
        // On any version other than API 14 or 15 nothing is stored, so isUdpReceiveSupported
        // reports its default of true.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            return;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored result of either value stops the probe from running again.
        if (prefs.contains(PREFS_KEY_UDP_RECEIVE_SUPPORT))
        {
            return;
        }

        // The condition lets the write task wait until the read task has bound the port, so the
        // datagram is not sent before anything is listening.
        final Lock lock = new ReentrantLock();
        final Condition waitForBind = lock.newCondition();

        // The bytes are only a payload: the receiver stores success once any datagram arrives and
        // does not check its contents.
        final byte[] buf = new byte[] { (byte) 0xde, (byte) 0xad, (byte) 0xca, (byte) 0xfe };
        final DatagramChannel incomingUdpChannel;
        DatagramSocket outgoingUdpSocket;
        final DatagramPacket packet;
        try
        {
            incomingUdpChannel = DatagramChannel.open();
            // Addressed to loopback on the same port the read task binds.
            packet = new DatagramPacket(buf, buf.length, new InetSocketAddress("127.0.0.1", 8555));
            outgoingUdpSocket = new DatagramSocket();
        }
        catch (IOException e1)
        {
            // If either socket cannot be opened, nothing is stored and a later call probes again.
            return;
        }

        final AsyncTask<Void, Void, Void> readTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {

                    final InetSocketAddress localAddress = new InetSocketAddress(8555);
                    // In blocking mode receive waits until a datagram arrives instead of returning
                    // immediately with nothing.
                    incomingUdpChannel.configureBlocking(true);
                    Log.d("Preview", "checkUdp binding to " + localAddress);
                    incomingUdpChannel.socket().bind(localAddress);

                    lock.lock();
                    try
                    {
                        // Wakes the waiting write task. Signalling must happen while holding the
                        // lock that created the condition.
                        waitForBind.signal();
                    }
                    finally
                    {
                        lock.unlock();
                    }

                    // 32 bytes holds the 4-byte payload. After receive, position gives the bytes
                    // read, e.g. 4.
                    final ByteBuffer receiveBuffer = ByteBuffer.allocateDirect(32);
                    Log.d("Preview", "checkUdp receive");
                    incomingUdpChannel.receive(receiveBuffer);
                    Log.d("Preview", "checkUdp received buffer size " + receiveBuffer.position());

                    // Reached only after a datagram has actually arrived.
                    prefs.edit().putBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, true).commit();
                }
                catch (IOException e)
                {
                    // An IOException leaves the key unset, so the next call runs the probe again.
                    Log.w("Preview", "checkUdp receive IOException", e);
                }
                catch (IndexOutOfBoundsException e)
                {
                    // Only this exception marks UDP receive as unsupported.
                    Log.w("Preview", "checkUdp receive IndexOutOfBoundsException");
                    prefs.edit().putBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, false).commit();
                }
                finally
                {
                    // Closing the channel also ends the write task's wait loop if the bind never
                    // happened.
                    if (incomingUdpChannel != null)
                    {
                        try
                        {
                            incomingUdpChannel.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                    if (outgoingUdpSocket != null)
                    {
                        outgoingUdpSocket.close();
                    }
                }

                return null;
            }
        };
        // Both tasks use the thread pool executor so they run concurrently. On AsyncTask's serial
        // executor, the blocking receive would keep the write task from ever starting.
        readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        final AsyncTask<Void, Void, Void> writeTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                lock.lock();
                try
                {
                    // The condition is rechecked after every wake-up. The 1-second timed wait
                    // covers a signal sent before this task began waiting, and the isOpen check
                    // stops waiting once the read task has closed the channel.
                    while (!incomingUdpChannel.socket().isBound() && incomingUdpChannel.isOpen())
                    {
                        try
                        {
                            waitForBind.await(1, TimeUnit.SECONDS);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }

                    Log.d("Preview", "checkUdp send");
                    // Sent while still holding the lock. If the channel closed without binding,
                    // the datagram goes out with no receiver.
                    outgoingUdpSocket.send(packet);
                }
                catch (IOException e)
                {
                }
                finally
                {
                    lock.unlock();
                }

                return null;
            }
        };
        writeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch(Exception e)
        {
            // Any runtime failure during setup is printed and swallowed, and no result is stored.
            e.printStackTrace();
        }

    }

    /**
     * Defaults to true, so devices that were never probed or whose probe has not finished count as
     * supported.
     */
    public static boolean isUdpReceiveSupported(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREFS_KEY_UDP_RECEIVE_SUPPORT, true);
    }

    /**
     * Defaults to false, unlike the UDP reader, so AVC counts as unsupported until a check has
     * stored a result.
     */
    public static boolean isAvcCodecSupported(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREFS_KEY_AVC_CODEC_SUPPORT, false);
    }

    public static boolean isTelemetryViewEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREFS_KEY_TEST_TELEMETRY_VIEW, false);
    }

    /**
     * Callback for the deprecated overload, invoked synchronously on the caller's thread.
     */
    public interface AvcCodecSupportResult
    {
        public void onAvcCodecSupportResult(boolean isSupported);
    }

}
