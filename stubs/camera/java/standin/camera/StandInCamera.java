// The stand-in camera (a device stand-in on this machine, not part of the app): HTTP, wake-on-LAN, preview.
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the action camera on one local address: the same HTTP handler on ports 80 and
 * 8080 (info, settings document, status, commands, settings, media list, metadata, downloads,
 * bacpac/cv), wake-on-LAN on UDP port 9, and the live-preview datagrams it sends to port 8554 of
 * that address. It binds and sends to nothing but the address given to {@link #start(String)}.
 */
public final class StandInCamera {

    public static final int PREVIEW_PORT = 8554;
    public static final int WOL_PORT = 9;
    public static final String MAC_ADDRESS = "d4:d9:19:00:00:01";

    private static final byte[] MAC = {(byte) 0xd4, (byte) 0xd9, 0x19, 0, 0, 1};
    private static final int VIDEO_PID = 0x1011;
    private static final int TS = 188;
    private static final int TS_PER_DATAGRAM = 7;
    private static final long HOLD_MS = 30000;

    /** One preview frame: its TS packets, LTP payload type, end-of-GOP flag and time from the start. */
    private static final class Segment {
        final byte[] ts;
        final int type;
        final boolean endOfGop;
        final long offsetNanos;

        Segment(byte[] ts, int type, boolean endOfGop, long offsetNanos) {
            this.ts = ts;
            this.type = type;
            this.endOfGop = endOfGop;
            this.offsetNanos = offsetNanos;
        }
    }

    private final byte[] mClip = resource("clip.mp4");
    private final byte[] mPhoto = resource("photo.jpg");
    private final List<Segment> mSegments = new ArrayList<>();
    private long mLoopNanos;
    private final CameraState mState = new CameraState(mClip.length, mPhoto.length);
    private final List<HttpServer> mServers = new ArrayList<>();
    private final AtomicLong mDatagramsSent = new AtomicLong();
    private ExecutorService mExecutor;
    private DatagramSocket mWolSocket;
    private InetAddress mHost;
    private volatile boolean mStopped = true;
    private volatile Thread mPreview;
    private final Object mDownloadGate = new Object();
    private boolean mDownloadsHeld;

    public StandInCamera() {
        cutSegments(resource("preview.ts"));
    }

    /** Runs the stand-in camera on 127.0.0.1 until the process is killed. */
    public static void main(String[] args) throws Exception {
        new StandInCamera().start(args.length > 0 ? args[0] : "127.0.0.1");
        log("running; kill the process to stop it");
        Thread.currentThread().join();
    }

    // ---- life cycle ------------------------------------------------------------------------------

    /** Binds host:80 and host:8080 (HTTP) and host:9 (UDP, wake-on-LAN). */
    public synchronized void start(String host) throws IOException {
        mHost = InetAddress.getByName(host);
        mStopped = false;
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-camera-http");
            t.setDaemon(true);
            return t;
        });
        try {
            for (int port : new int[] {80, 8080}) {
                HttpServer server = HttpServer.create(new InetSocketAddress(mHost, port), 50);
                server.createContext("/", this::handle);
                server.setExecutor(mExecutor);
                server.start();
                mServers.add(server);
            }
            mWolSocket = new DatagramSocket(new InetSocketAddress(mHost, WOL_PORT));
        } catch (IOException e) {
            stop();
            throw e;
        }
        Thread wol = new Thread(this::listenForWakeUp, "standin-camera-wol");
        wol.setDaemon(true);
        wol.start();
        log("started on " + host + " (HTTP 80/8080, WOL udp/9)");
    }

    /** Ends the preview, closes every socket and releases requests held while asleep. */
    public synchronized void stop() {
        mStopped = true;
        stopPreview();
        if (mWolSocket != null) {
            mWolSocket.close();
            mWolSocket = null;
        }
        for (HttpServer server : mServers) {
            server.stop(0);
        }
        mServers.clear();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        log("stopped");
    }

    /**
     * A slow link: while held, a download sends its headers and the first half of the file, then
     * waits until released (or the camera stops) before it sends the rest.
     */
    public void holdDownloads(boolean held) {
        synchronized (mDownloadGate) {
            mDownloadsHeld = held;
            mDownloadGate.notifyAll();
        }
    }

    // ---- what a test may ask ---------------------------------------------------------------------

    public int getVideoCount() {
        return mState.countVideos();
    }

    public int getPhotoCount() {
        return mState.countPhotos();
    }

    /** File names on the card, in media-list order (e.g. GOPR0001.MP4). */
    public List<String> getFileNames() {
        return mState.fileNames();
    }

    public boolean isRecording() {
        return mState.isRecording();
    }

    public boolean isAsleep() {
        return mState.isAsleep();
    }

    public boolean isLocateOn() {
        return mState.isLocateOn();
    }

    public int getMode() {
        return mState.getMode();
    }

    public int getSubMode() {
        return mState.getSubMode();
    }

    /** The battery as the camera reports it: level 0 empty .. 3 full (4 charging) and percent. */
    public void setBattery(int level, int percent) {
        mState.setBattery(level, percent);
    }

    /** Selected option value of a setting id, or null for an unknown id. */
    public Integer getSetting(int id) {
        return mState.getSetting(id);
    }

    /** The camera's clock (local time). */
    public LocalDateTime getClock() {
        return mState.getClock();
    }

    /** Reports itself busy (status 8) or not, as while it works on something of its own. */
    public void setBusy(boolean busy) {
        mState.setBusy(busy);
    }

    /** Reports that it is switching off (state shutdown_pending), as when its power button is pressed. */
    public void setShutdownPending(boolean pending) {
        mState.setShutdownPending(pending);
    }

    public boolean isStreaming() {
        return mPreview != null;
    }

    /** Preview datagrams sent since this object was made. */
    public long getPreviewDatagramsSent() {
        return mDatagramsSent.get();
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (mState.isAsleep()) {
                // Asleep: no answer at all, so the caller's read times out.
                long end = System.currentTimeMillis() + HOLD_MS;
                while (!mStopped && System.currentTimeMillis() < end && mState.waitWhileAsleep(500)) {
                    // held
                }
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/gp/gpControl/info")) {
                json(ex, 200, CameraState.infoJson());
            } else if (path.equals("/gp/gpControl") || path.equals("/gp/gpControl/")) {
                json(ex, 200, CameraState.settingsJson());
            } else if (path.equals("/gp/gpControl/status")) {
                json(ex, 200, mState.statusJson());
            } else if (path.startsWith("/gp/gpControl/command/")) {
                command(ex, path.substring("/gp/gpControl/command/".length()), query);
            } else if (path.startsWith("/gp/gpControl/setting/")) {
                setting(ex, path);
            } else if (path.equals("/gp/gpControl/execute")) {
                execute(query);
                json(ex, 200, "{}");
            } else if (path.startsWith("/gp/gpControl/")) {
                log("unknown request " + ex.getRequestURI());
                json(ex, 200, "{}");
            } else if (path.equals("/gp/gpMediaList")) {
                json(ex, 200, mState.mediaListJson());
            } else if (path.equals("/gp/gpMediaListEx")) {
                json(ex, 200, mState.mediaArray());
            } else if (path.equals("/gp/gpMediaMetadata") || path.equals("/gp/gpMediaMetadata2")) {
                metadata(ex, query);
            } else if (path.startsWith("/videos/DCIM/") || path.startsWith("/videos2/DCIM/")) {
                download(ex, path.substring(path.indexOf("/DCIM/") + "/DCIM/".length()));
            } else if (path.equals("/bacpac/cv")) {
                // byte 0 status (0 = OK), byte 1 protocol version, byte 2 camera model number
                send(ex, 200, "application/octet-stream", new byte[] {0, 1, (byte) CameraState.MODEL_NUMBER});
            } else {
                log("unknown request " + ex.getRequestURI());
                json(ex, 404, "{}");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            log("failed " + ex.getRequestURI() + ": " + e);
            json(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    private void command(HttpExchange ex, String command, Map<String, String> query) throws IOException {
        int code = 200;
        switch (command) {
            case "shutter":
                mState.setShutter("1".equals(query.get("p")));
                break;
            case "mode":
                code = mState.setMode(toInt(query.get("p")), -1) ? 200 : 403;
                break;
            case "sub_mode":
                code = mState.setMode(toInt(query.get("mode")), toInt(query.get("sub_mode"))) ? 200 : 403;
                break;
            case "system/locate":
                mState.setLocate("1".equals(query.get("p")));
                break;
            case "setup/date_time": {
                LocalDateTime time = parseClock(query.get("p"));
                if (time != null) {
                    mState.setClock(time);
                } else {
                    code = 400;
                }
                break;
            }
            case "storage/tag_moment":
                if (!mState.tagMoment()) {
                    log("tag_moment while not recording: ignored");
                }
                break;
            case "system/sleep":
                json(ex, 200, "{}");
                stopPreview();
                mState.sleep();
                log("asleep");
                return;
            case "wireless/pair/complete":
            case "system/notify_event":
                break;
            default:
                log("unknown command " + ex.getRequestURI());
                break;
        }
        json(ex, code, "{}");
    }

    private void setting(HttpExchange ex, String path) throws IOException {
        String[] parts = path.substring("/gp/gpControl/setting/".length()).split("/");
        int id = parts.length == 2 ? toInt(parts[0]) : -1;
        int value = parts.length == 2 ? toInt(parts[1]) : -1;
        if (id < 0 || value < 0 || mState.getSetting(id) == null) {
            log("unknown setting " + ex.getRequestURI());
            json(ex, 200, "{}");
        } else if (mState.setSetting(id, value)) {
            json(ex, 200, "{}");
        } else {
            log("setting " + id + " has no option " + value);
            json(ex, 403, "{}");
        }
    }

    private void execute(Map<String, String> query) {
        String c1 = query.get("c1");
        if ("gpStream".equals(query.get("p1")) && "restart".equals(c1)) {
            startPreview();
        } else if ("gpStream".equals(query.get("p1")) && "stop".equals(c1)) {
            stopPreview();
        } else {
            log("unknown execute " + query);
        }
    }

    private void metadata(HttpExchange ex, Map<String, String> query) throws IOException {
        String p = query.get("p") == null ? "" : URLDecoder.decode(query.get("p"), StandardCharsets.UTF_8);
        String[] parts = p.startsWith("/") ? p.substring(1).split("/") : p.split("/");
        CameraState.Media media = parts.length == 2 ? mState.findMedia(parts[0], parts[1]) : null;
        String t = query.get("t");
        if (media == null) {
            json(ex, 404, "{}");
        } else if (t == null || t.equals("scr")) {
            // The same photo serves as the thumbnail for every file, whereas a real camera returns
            // each file's own picture.
            send(ex, 200, "image/jpeg", mPhoto);
        } else {
            json(ex, 200, CameraState.videoInfoJson(media));
        }
    }

    private void download(HttpExchange ex, String dirAndFile) throws IOException, InterruptedException {
        String[] parts = dirAndFile.split("/");
        CameraState.Media media = parts.length == 2 ? mState.findMedia(parts[0], parts[1]) : null;
        if (media == null) {
            json(ex, 404, "{}");
        } else if ("HEAD".equals(ex.getRequestMethod())) {
            send(ex, 200, media.isVideo() ? "video/mp4" : "image/jpeg", media.isVideo() ? mClip : mPhoto);
        } else {
            // Every video answers with the same clip bytes and every picture with the same photo
            // bytes, whichever file is named, whereas a real camera sends that file's own
            // contents.
            byte[] body = media.isVideo() ? mClip : mPhoto;
            ex.getResponseHeaders().set("Content-Type", media.isVideo() ? "video/mp4" : "image/jpeg");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                synchronized (mDownloadGate) {
                    while (mDownloadsHeld) {
                        mDownloadGate.wait();
                    }
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            }
        }
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "%YY%MM%DD%hh%mm%ss" (two hex digits each, year minus 2000), also when sent with "%" encoded. */
    static LocalDateTime parseClock(String raw) {
        try {
            String value = raw.startsWith("%25") ? URLDecoder.decode(raw, StandardCharsets.UTF_8) : raw;
            String[] f = value.split("%");
            return LocalDateTime.of(2000 + Integer.parseInt(f[1], 16), Integer.parseInt(f[2], 16),
                    Integer.parseInt(f[3], 16), Integer.parseInt(f[4], 16), Integer.parseInt(f[5], 16),
                    Integer.parseInt(f[6], 16));
        } catch (RuntimeException e) {
            log("bad date_time " + raw);
            return null;
        }
    }

    // ---- wake-on-LAN -----------------------------------------------------------------------------

    private void listenForWakeUp() {
        DatagramSocket socket = mWolSocket;
        byte[] buf = new byte[1500];
        while (!mStopped && socket != null) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (isMagicPacket(packet.getData(), packet.getLength()) && mState.isAsleep()) {
                mState.wake();
                log("woken by wake-on-LAN");
            }
        }
    }

    private static boolean isMagicPacket(byte[] data, int length) {
        if (length < 6 + 16 * MAC.length) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (data[i] != (byte) 0xff) {
                return false;
            }
        }
        for (int i = 6; i < 6 + 16 * MAC.length; i++) {
            if (data[i] != MAC[(i - 6) % MAC.length]) {
                return false;
            }
        }
        return true;
    }

    // ---- live preview ----------------------------------------------------------------------------

    private synchronized void startPreview() {
        stopPreview();
        if (mStopped) {
            return;
        }
        Thread t = new Thread(this::stream, "standin-camera-preview");
        t.setDaemon(true);
        mPreview = t;
        t.start();
        log("preview started to " + mHost.getHostAddress() + ":" + PREVIEW_PORT);
    }

    private synchronized void stopPreview() {
        Thread t = mPreview;
        mPreview = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            log("preview stopped");
        }
    }

    /** Sends the preview TS in a loop, one segment per frame, at the stream's own pace. */
    private void stream() {
        Thread me = Thread.currentThread();
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(mHost, 0))) {
            InetSocketAddress target = new InetSocketAddress(mHost, PREVIEW_PORT);
            long start = System.nanoTime();
            int segmentNumber = 0;
            for (long loop = 0; mPreview == me; loop++) {
                for (Segment segment : mSegments) {
                    long wait = start + loop * mLoopNanos + segment.offsetNanos - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    }
                    if (mPreview != me) {
                        return;
                    }
                    sendSegment(socket, target, segment, segmentNumber++ & 0xff);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            if (mPreview == me) {
                log("preview failed: " + e);
            }
        }
    }

    /** LTP v2 datagrams: 12-byte header, then up to 7 whole TS packets. */
    private void sendSegment(DatagramSocket socket, InetSocketAddress target, Segment segment, int segmentNumber)
            throws IOException {
        int packets = segment.ts.length / TS;
        int datagrams = (packets + TS_PER_DATAGRAM - 1) / TS_PER_DATAGRAM;
        for (int d = 0; d < datagrams; d++) {
            int from = d * TS_PER_DATAGRAM * TS;
            int size = Math.min(TS_PER_DATAGRAM * TS, segment.ts.length - from);
            boolean last = d == datagrams - 1;
            int flags = (2 << 14) | (segment.type << 10) | (last ? 1 << 9 : 0) | (last && segment.endOfGop ? 1 << 8 : 0);
            byte[] out = new byte[12 + size];
            out[0] = (byte) (flags >> 8);
            out[1] = (byte) flags;
            out[3] = (byte) segmentNumber;
            out[4] = (byte) (segment.ts.length >>> 24);
            out[5] = (byte) (segment.ts.length >>> 16);
            out[6] = (byte) (segment.ts.length >>> 8);
            out[7] = (byte) segment.ts.length;
            out[8] = (byte) (d >> 8);
            out[9] = (byte) d;
            out[10] = (byte) (size >> 8);
            out[11] = (byte) size;
            System.arraycopy(segment.ts, from, out, 12, size);
            socket.send(new DatagramPacket(out, out.length, target));
            mDatagramsSent.incrementAndGet();
        }
    }

    /**
     * Cuts the TS into one segment per video frame: a segment ends where a video packet with
     * payload-unit-start follows, or where the tables (PAT, PMT, SDT) before the next frame begin.
     */
    private void cutSegments(byte[] ts) {
        List<int[]> ranges = new ArrayList<>();
        int n = ts.length / TS;
        int first = 0;
        boolean hasVideo = false;
        for (int i = 0; i < n; i++) {
            int o = i * TS;
            boolean video = (((ts[o + 1] & 0x1f) << 8) | (ts[o + 2] & 0xff)) == VIDEO_PID;
            boolean unitStart = (ts[o + 1] & 0x40) != 0;
            if (hasVideo && (!video || unitStart)) {
                ranges.add(new int[] {first, i});
                first = i;
                hasVideo = false;
            }
            hasVideo |= video;
        }
        ranges.add(new int[] {first, n});

        int count = ranges.size();
        long[] pts = new long[count];
        boolean[] idr = new boolean[count];
        for (int s = 0; s < count; s++) {
            pts[s] = -1;
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            for (int i = ranges.get(s)[0]; i < ranges.get(s)[1]; i++) {
                int o = i * TS;
                if ((((ts[o + 1] & 0x1f) << 8) | (ts[o + 2] & 0xff)) != VIDEO_PID || (ts[o + 3] & 0x10) == 0) {
                    continue;
                }
                int p = o + 4 + ((ts[o + 3] & 0x20) != 0 ? 1 + (ts[o + 4] & 0xff) : 0);
                if (pts[s] < 0 && (ts[o + 1] & 0x40) != 0 && (ts[p + 7] & 0x80) != 0) {
                    pts[s] = ((long) (ts[p + 9] & 0x0e) << 29) | ((ts[p + 10] & 0xff) << 22)
                            | ((ts[p + 11] & 0xfe) << 14) | ((ts[p + 12] & 0xff) << 7) | ((ts[p + 13] & 0xfe) >> 1);
                }
                payload.write(ts, p, o + TS - p);
            }
            byte[] b = payload.toByteArray();
            for (int i = 0; i + 3 < b.length && !idr[s]; i++) {
                idr[s] = b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1 && (b[i + 3] & 0x1f) == 5;
            }
        }
        long frame = count > 1 && pts[count - 1] > pts[count - 2] && pts[count - 2] >= 0
                ? pts[count - 1] - pts[count - 2] : 6000;
        for (int s = 0; s < count; s++) {
            long offset = pts[s] >= 0 && pts[0] >= 0 ? pts[s] - pts[0] : s * frame;
            byte[] bytes = new byte[(ranges.get(s)[1] - ranges.get(s)[0]) * TS];
            System.arraycopy(ts, ranges.get(s)[0] * TS, bytes, 0, bytes.length);
            mSegments.add(new Segment(bytes, idr[s] ? 1 : 3, idr[(s + 1) % count], offset * 1_000_000_000L / 90_000));
        }
        long last = pts[count - 1] >= 0 && pts[0] >= 0 ? pts[count - 1] - pts[0] : (count - 1) * frame;
        mLoopNanos = (last + frame) * 1_000_000_000L / 90_000;
    }

    private static byte[] resource(String name) {
        try (InputStream in = StandInCamera.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("stand-in camera asset missing from the class path: standin/camera/" + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String message) {
        System.err.println("[stand-in camera] " + message);
    }
}
