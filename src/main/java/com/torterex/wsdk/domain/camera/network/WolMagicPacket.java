package com.torterex.wsdk.domain.camera.network;

import com.torterex.common.GPTextUtil;
import com.torterex.common.GPWifiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Sends a wake up signal to a given address and port, magic packet WOL style.
 */
public class WolMagicPacket {
    private final String mMacAddress;
    private final String mIp;
    private final int mPort;

    public WolMagicPacket(final String macAddress, String ip, int port) {
        mMacAddress = macAddress;
        mIp = ip;
        mPort = port;
    }

    /**
     * Sends magic packet to ip:port
     *
     *
     * @return mac address in hex, xx:xx:xx....
     * @throws UnknownHostException
     * @throws SocketException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public String send() throws UnknownHostException, SocketException, IOException, IllegalArgumentException {
        // The result is read as six hex fields, indices 0 to 5.
        String[] macArray = GPWifiUtil.validateMac(mMacAddress);

        byte[] macAddress = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Base-16 parse, then narrowed to a byte: "a4" gives 164, stored as -92 with the same
            // bit pattern.
            macAddress[i] = (byte) Integer.parseInt(macArray[i], 16);
        }

        // wake up packet will be 6 * FF followed by mac repeated 16 times
        final byte[] wakePacket = new byte[6 + 16 * macAddress.length];

        // Start with 6 * FF
        for (int i = 0; i < 6; i++) {
            wakePacket[i] = (byte) 0xff;
        }

        // now repeat the mac address 16 time
        for (int i = 6; i < wakePacket.length; i += macAddress.length) {
            // i runs 6, 12, ..., 96, so 16 copies fill the 102-byte packet (6 + 16 * 6).
            System.arraycopy(macAddress, 0, wakePacket, i, macAddress.length);
        }

        final InetAddress address = InetAddress.getByName(mIp);
        final DatagramPacket packet = new DatagramPacket(wakePacket, wakePacket.length, address, mPort);
        // Closed in finally, so the socket is released even if send throws.
        final DatagramSocket socket = new DatagramSocket();

        try {
            socket.send(packet);
        } finally {
            socket.close();
        }

        // Returns the validated fields joined with ":".
        return GPTextUtil.join(Arrays.asList(macArray), ":");
    }
}
