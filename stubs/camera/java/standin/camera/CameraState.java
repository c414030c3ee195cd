// The stand-in camera (a device stand-in on this machine, not part of the app): its state and answers.
package standin.camera;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in camera knows: mode, settings, shutter, clock, locate, the files on its card,
 * HiLight tags and whether it sleeps. It also writes the JSON answers (info, settings document,
 * status, media list, video info) from that state. Every method locks the object.
 */
final class CameraState {

    static final int MODEL_NUMBER = 19;
    static final String MODEL_NAME = "HERO5 Black";
    static final String FIRMWARE = "HD5.02.02.70.00";
    static final String SSID = "GP50000001";
    static final String AP_MAC = "d4d919000001";
    static final String DIR = "100GOPRO";

    /** One setting: id, path segment, display name, widget type and its options (name, value). */
    private static final class Setting {
        final int id;
        final String path;
        final String name;
        final String widget;
        final String[] optionNames;
        final int[] optionValues;

        Setting(int id, String path, String name, String widget, String[] optionNames, int[] optionValues) {
            this.id = id;
            this.path = path;
            this.name = name;
            this.widget = widget;
            this.optionNames = optionNames;
            this.optionValues = optionValues;
        }
    }

    private static final Setting[] VIDEO_SETTINGS = {
            new Setting(2, "resolution", "Resolution", "select",
                    new String[] {"4K", "2.7K", "1080", "720"}, new int[] {1, 4, 9, 12}),
            new Setting(3, "fps", "Frames Per Second", "select",
                    new String[] {"60", "30", "25"}, new int[] {5, 8, 9}),
            new Setting(4, "fov", "Field of View", "select",
                    new String[] {"Wide", "Medium", "Narrow", "Linear"}, new int[] {0, 1, 2, 4})};
    private static final Setting[] PHOTO_SETTINGS = {
            new Setting(17, "megapixels", "Megapixels", "select",
                    new String[] {"12MP Wide", "12MP Linear"}, new int[] {0, 10})};
    private static final Setting[] SETUP_SETTINGS = {
            new Setting(52, "orientation", "Orientation", "select",
                    new String[] {"Auto", "Up", "Down"}, new int[] {0, 1, 2}),
            new Setting(86, "voice_control", "Voice Control", "toggle",
                    new String[] {"Off", "On"}, new int[] {0, 1}),
            new Setting(55, "led", "LEDs", "select",
                    new String[] {"Off", "On"}, new int[] {0, 2}),
            new Setting(56, "beep", "Beeps", "select",
                    new String[] {"High", "70%", "Off"}, new int[] {0, 1, 2})};

    /** Command keys the camera declares over Wi-Fi, with the URL of each. */
    private static final String[][] COMMANDS = {
            {"GPCAMERA_INFO", "Camera Info", "/gp/gpControl/info"},
            {"GPCAMERA_SHUTTER", "Shutter", "/gp/gpControl/command/shutter"},
            {"GPCAMERA_MODE", "Mode", "/gp/gpControl/command/mode"},
            {"GPCAMERA_SUBMODE", "Sub Mode", "/gp/gpControl/command/sub_mode"},
            {"GPCAMERA_CHANGE_SETTING", "Change Setting", "/gp/gpControl/setting"},
            {"GPCAMERA_POWER_ID", "Power", "/gp/gpControl/command/system/sleep"},
            {"GPCAMERA_SLEEP", "Sleep", "/gp/gpControl/command/system/sleep"},
            {"GPCAMERA_LOCATE_ID", "Locate", "/gp/gpControl/command/system/locate"},
            {"GPCAMERA_SET_DATE_AND_TIME_ID", "Date and Time", "/gp/gpControl/command/setup/date_time"},
            {"GPCAMERA_TAG_MOMENT", "HiLight Tag", "/gp/gpControl/command/storage/tag_moment"},
            {"GPCAMERA_MEDIA_LIST", "Media List", "/gp/gpMediaList"},
            {"GPCAMERA_MEDIA_METADATA", "Media Metadata", "/gp/gpMediaMetadata"},
            {"GPCAMERA_PREVIEW", "Preview", "/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart"},
            {"GPCAMERA_PREVIEW_ENABLED", "Preview Enabled", "/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart"},
            {"GPCAMERA_PREVIEW_V2", "Preview V2", "/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart"},
            {"GPCAMERA_WIRELESS_PAIRING_COMPLETE", "Pairing Complete", "/gp/gpControl/command/wireless/pair/complete"},
            {"GPCAMERA_APP_POWER_ON_START", "App Connected", "/gp/gpControl/command/system/notify_event?p=4"},
            {"GPCAMERA_GENERIC", "Generic", "/gp/gpControl"}};

    /** A file on the card. Tags are ms from the start of the recording. */
    static final class Media {
        final String name;
        final long created;
        final long size;
        final int durationSeconds;
        final List<Integer> tags;

        Media(String name, long created, long size, int durationSeconds, List<Integer> tags) {
            this.name = name;
            this.created = created;
            this.size = size;
            this.durationSeconds = durationSeconds;
            this.tags = tags;
        }

        boolean isVideo() {
            return name.toUpperCase().endsWith(".MP4");
        }
    }

    private final long mClipSize;
    private final long mPhotoSize;
    private final Map<Integer, Integer> mSettings = new LinkedHashMap<>();
    private final List<Media> mMedia = new ArrayList<>();
    private int mNextFileNumber;
    private int mMode;
    private int mSubMode;
    private boolean mLocate;
    private int mFlip;
    private int mBatteryLevel = 3;
    private int mBatteryPercent = 100;
    private long mVideoRemainingSeconds = 7200;
    private long mPhotosRemaining = 1000;
    private long mRemainingKb = 30000000L;
    private boolean mAsleep;
    private boolean mBusy;
    private boolean mShutdownPending;
    private long mRecordingStart = -1;
    private List<Integer> mRecordingTags;
    /** Camera clock = real time plus this offset (ms). */
    private long mClockOffsetMs;

    CameraState(long clipSize, long photoSize) {
        mClipSize = clipSize;
        mPhotoSize = photoSize;
        for (Setting[] group : new Setting[][] {VIDEO_SETTINGS, PHOTO_SETTINGS, SETUP_SETTINGS}) {
            for (Setting s : group) {
                mSettings.put(s.id, s.optionValues[0]);
            }
        }
        mSettings.put(2, 9);
        mSettings.put(3, 8);
        mSettings.put(55, 2);
        mSettings.put(56, 2);
        long now = System.currentTimeMillis() / 1000;
        mMedia.add(new Media("GOPR0001.MP4", now - 7200, clipSize, 2, new ArrayList<Integer>()));
        mMedia.add(new Media("GOPR0002.MP4", now - 3600, clipSize, 2, new ArrayList<Integer>()));
        mMedia.add(new Media("GOPR0003.JPG", now - 1800, photoSize, 0, new ArrayList<Integer>()));
        mNextFileNumber = 4;
    }

    // ---- state changes ------------------------------------------------------------------------

    /** Shutter on/off. In Video mode on starts and off ends a recording; in other modes on takes a photo. */
    synchronized void setShutter(boolean on) {
        if (mMode != 0) {
            if (on) {
                long now = System.currentTimeMillis() / 1000;
                mMedia.add(new Media(String.format("GOPR%04d.JPG", mNextFileNumber++), now, mPhotoSize, 0,
                        new ArrayList<Integer>()));
                mPhotosRemaining--;
                mRemainingKb -= mPhotoSize / 1024;
            }
            return;
        }
        if (on && mRecordingStart < 0) {
            mRecordingStart = System.currentTimeMillis();
            mRecordingTags = new ArrayList<>();
        } else if (!on && mRecordingStart >= 0) {
            long now = System.currentTimeMillis();
            int seconds = (int) Math.max(1, Math.round((now - mRecordingStart) / 1000.0));
            // Every clip gets the same size, the clipSize given to the constructor, however long
            // it recorded, whereas a real camera's file grows with the length of the recording.
            mMedia.add(new Media(String.format("GOPR%04d.MP4", mNextFileNumber++), now / 1000, mClipSize, seconds,
                    mRecordingTags));
            mVideoRemainingSeconds = Math.max(0, mVideoRemainingSeconds - seconds);
            mRemainingKb -= mClipSize / 1024;
            mRecordingStart = -1;
            mRecordingTags = null;
        }
    }

    /** Mode command: the mode and its default sub-mode (camera_mode_map). No change while recording. */
    synchronized boolean setMode(int mode, int subMode) {
        if (mRecordingStart >= 0 || mode < 0 || mode > 2) {
            return false;
        }
        mMode = mode;
        mSubMode = subMode >= 0 ? subMode : (mode == 1 ? 1 : 0);
        return true;
    }

    /** Known setting and one of its options: stored, true. Otherwise unchanged, false. */
    synchronized boolean setSetting(int id, int value) {
        Setting s = findSetting(id);
        if (s == null) {
            return false;
        }
        for (int v : s.optionValues) {
            if (v == value) {
                mSettings.put(id, value);
                return true;
            }
        }
        return false;
    }

    synchronized void setLocate(boolean on) {
        mLocate = on;
    }

    /** Sets the clock to the given local date and time; it runs on from there. */
    synchronized void setClock(LocalDateTime time) {
        mClockOffsetMs = java.time.Duration.between(LocalDateTime.now(), time).toMillis();
    }

    /** HiLight during a recording: ms from its start. False when not recording. */
    synchronized boolean tagMoment() {
        if (mRecordingStart < 0) {
            return false;
        }
        mRecordingTags.add((int) (System.currentTimeMillis() - mRecordingStart));
        return true;
    }

    /** Goes to sleep; a recording in progress is saved first. */
    synchronized void sleep() {
        if (mRecordingStart >= 0) {
            setShutter(false);
        }
        mAsleep = true;
        notifyAll();
    }

    synchronized void setBusy(boolean busy) {
        mBusy = busy;
    }

    synchronized void setShutdownPending(boolean pending) {
        mShutdownPending = pending;
    }

    synchronized void wake() {
        mAsleep = false;
        notifyAll();
    }

    /** Waits while the camera sleeps, at most timeoutMs. Returns whether it is still asleep. */
    synchronized boolean waitWhileAsleep(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long left;
        while (mAsleep && (left = end - System.currentTimeMillis()) > 0) {
            wait(left);
        }
        return mAsleep;
    }

    /** Wakes every thread held in waitWhileAsleep (used when the camera stops). */
    synchronized void release() {
        notifyAll();
    }

    // ---- queries --------------------------------------------------------------------------------

    synchronized boolean isAsleep() {
        return mAsleep;
    }

    synchronized boolean isRecording() {
        return mRecordingStart >= 0;
    }

    synchronized int getMode() {
        return mMode;
    }

    synchronized int getSubMode() {
        return mSubMode;
    }

    synchronized boolean isLocateOn() {
        return mLocate;
    }

    synchronized Integer getSetting(int id) {
        return mSettings.get(id);
    }

    synchronized LocalDateTime getClock() {
        return LocalDateTime.now().plusNanos(mClockOffsetMs * 1_000_000L);
    }

    synchronized int countVideos() {
        int n = 0;
        for (Media m : mMedia) {
            n += m.isVideo() ? 1 : 0;
        }
        return n;
    }

    synchronized int countPhotos() {
        return mMedia.size() - countVideos();
    }

    synchronized List<String> fileNames() {
        List<String> names = new ArrayList<>();
        for (Media m : mMedia) {
            names.add(m.name);
        }
        return names;
    }

    /** The file of that directory and name; the extension matches case-insensitively, .lrv stands for .MP4. */
    synchronized Media findMedia(String dir, String name) {
        if (!DIR.equalsIgnoreCase(dir) || name.lastIndexOf('.') < 0) {
            return null;
        }
        String base = name.substring(0, name.lastIndexOf('.'));
        String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
        if (ext.equals("LRV")) {
            ext = "MP4";
        }
        for (Media m : mMedia) {
            if (m.name.equalsIgnoreCase(base + "." + ext)) {
                return m;
            }
        }
        return null;
    }

    // ---- answers ---------------------------------------------------------------------------------

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String infoObject() {
        return "{\"model_number\":" + MODEL_NUMBER + ",\"model_name\":" + q(MODEL_NAME)
                + ",\"firmware_version\":" + q(FIRMWARE) + ",\"serial_number\":\"C3160000000001\""
                + ",\"board_type\":\"0x05\",\"ap_mac\":" + q(AP_MAC) + ",\"ap_ssid\":" + q(SSID)
                + ",\"ap_has_default_credentials\":\"0\",\"git_sha1\":\"0\",\"bluetooth_address\":\"\""
                + ",\"lens_count\":1}";
    }

    /** Answer of /gp/gpControl/info. */
    static String infoJson() {
        return "{\"info\":" + infoObject() + "}";
    }

    private static void appendMode(StringBuilder b, String name, String path, int value, Setting[] settings) {
        b.append("{\"display_name\":").append(q(name)).append(",\"path_segment\":").append(q(path))
                .append(",\"value\":").append(value).append(",\"settings\":[");
        for (int i = 0; i < settings.length; i++) {
            Setting s = settings[i];
            b.append(i > 0 ? "," : "").append("{\"path_segment\":").append(q(s.path))
                    .append(",\"display_name\":").append(q(s.name)).append(",\"id\":").append(s.id)
                    .append(",\"options\":[");
            for (int j = 0; j < s.optionValues.length; j++) {
                b.append(j > 0 ? "," : "").append("{\"display_name\":").append(q(s.optionNames[j]))
                        .append(",\"value\":").append(s.optionValues[j]).append("}");
            }
            b.append("]}");
        }
        b.append("]}");
    }

    private static void appendHint(StringBuilder b, String key, String name, Setting[] settings) {
        b.append("{\"key\":").append(q(key)).append(",\"display_name\":").append(q(name)).append(",\"settings\":[");
        for (int i = 0; i < settings.length; i++) {
            b.append(i > 0 ? "," : "").append("{\"setting_id\":").append(settings[i].id)
                    .append(",\"widget_type\":").append(q(settings[i].widget)).append(",\"precedence\":").append(i)
                    .append("}");
        }
        b.append("],\"commands\":[]}");
    }

    private static void appendModeMap(StringBuilder b, String mode, String group, int value, int subValue) {
        b.append("{\"wsdk_mode_key\":").append(q(mode)).append(",\"wsdk_mode_group_key\":").append(q(group))
                .append(",\"mode_value\":").append(value).append(",\"sub_mode_value\":").append(subValue)
                .append(",\"mapping_type\":\"read_write\"}");
    }

    /** Answer of /gp/gpControl: the settings document. */
    static String settingsJson() {
        StringBuilder b = new StringBuilder(8192);
        b.append("{\"version\":4.0,\"schema_version\":2,\"info\":").append(infoObject()).append(",\"modes\":[");
        appendMode(b, "Video", "video", 0, VIDEO_SETTINGS);
        b.append(",");
        appendMode(b, "Photo", "photo", 1, PHOTO_SETTINGS);
        b.append(",");
        appendMode(b, "MultiShot", "multi_shot", 2, new Setting[0]);
        b.append(",");
        appendMode(b, "Setup", "setup", 5, SETUP_SETTINGS);
        b.append("],\"filters\":[],\"display_hints\":[");
        appendHint(b, "GPCAMERA_GROUP_VIDEO", "Video", VIDEO_SETTINGS);
        b.append(",");
        appendHint(b, "GPCAMERA_GROUP_PHOTO", "Photo", PHOTO_SETTINGS);
        b.append(",");
        appendHint(b, "GPCAMERA_GROUP_SETUP", "Setup", SETUP_SETTINGS);
        b.append("],\"commands\":[");
        for (int i = 0; i < COMMANDS.length; i++) {
            b.append(i > 0 ? "," : "").append("{\"key\":").append(q(COMMANDS[i][0]))
                    .append(",\"display_name\":").append(q(COMMANDS[i][1])).append(",\"url\":").append(q(COMMANDS[i][2]))
                    .append(",\"widget_type\":\"button\",\"network_types\":[\"wifi\"]}");
        }
        b.append("],\"camera_mode_map\":[");
        appendModeMap(b, "video", "video", 0, 0);
        b.append(",");
        appendModeMap(b, "photo", "photo", 1, 1);
        b.append(",");
        appendModeMap(b, "burst", "multishot", 2, 0);
        b.append("],\"services\":{}}");
        return b.toString();
    }

    /** Battery: status 2 (0 empty .. 3 full, 4 charging) and status 70 (percent). */
    synchronized void setBattery(int level, int percent) {
        mBatteryLevel = level;
        mBatteryPercent = percent;
    }

    /** Answer of /gp/gpControl/status. Each call flips status 61. */
    synchronized String statusJson() {
        mFlip ^= 1;
        LocalDateTime t = getClock();
        String clock = String.format("%%%02x%%%02x%%%02x%%%02x%%%02x%%%02x", t.getYear() - 2000, t.getMonthValue(),
                t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
        long recordingSeconds = mRecordingStart < 0 ? 0 : (System.currentTimeMillis() - mRecordingStart) / 1000;
        int tagCount = mRecordingTags == null ? 0 : mRecordingTags.size();
        StringBuilder b = new StringBuilder(1024);
        b.append("{\"status\":{\"2\":").append(mBatteryLevel).append(",\"70\":").append(mBatteryPercent).append(",\"6\":0,\"8\":").append(mBusy ? 1 : 0).append(",\"10\":").append(mRecordingStart < 0 ? 0 : 1)
                .append(",\"13\":").append(recordingSeconds).append(",\"33\":0,\"34\":").append(mPhotosRemaining)
                .append(",\"35\":").append(Math.max(0, mVideoRemainingSeconds - recordingSeconds))
                .append(",\"38\":").append(countPhotos()).append(",\"39\":").append(countVideos())
                .append(",\"40\":").append(q(clock)).append(",\"43\":").append(mMode).append(",\"44\":").append(mSubMode)
                .append(",\"45\":").append(mLocate ? 1 : 0)
                .append(",\"46\":1,\"47\":1,\"48\":1,\"49\":0,\"54\":").append(mRemainingKb)
                .append(",\"55\":1,\"58\":").append(tagCount).append(",\"60\":500,\"61\":").append(mFlip)
                .append(",\"68\":0,\"82\":1},\"settings\":{");
        boolean first = true;
        for (Map.Entry<Integer, Integer> e : mSettings.entrySet()) {
            b.append(first ? "" : ",").append(q(String.valueOf(e.getKey()))).append(":").append(e.getValue());
            first = false;
        }
        b.append("},\"state\":{\"shutdown_pending\":").append(mShutdownPending).append("}}");
        return b.toString();
    }

    /** The media entries: [{"d":...,"fs":[...]}] ("d" before "fs"). */
    synchronized String mediaArray() {
        StringBuilder b = new StringBuilder("[{\"d\":\"" + DIR + "\",\"fs\":[");
        for (int i = 0; i < mMedia.size(); i++) {
            Media m = mMedia.get(i);
            b.append(i > 0 ? "," : "").append("{\"n\":").append(q(m.name)).append(",\"cre\":\"").append(m.created)
                    .append("\",\"mod\":\"").append(m.created).append("\",\"s\":\"").append(m.size).append("\"}");
        }
        return b.append("]}]").toString();
    }

    /** Answer of /gp/gpMediaList. */
    synchronized String mediaListJson() {
        return "{\"id\":\"3000000001\",\"media\":" + mediaArray() + "}";
    }

    /** Answer of /gp/gpMediaMetadata?p=...&t=... for anything but a picture. */
    static String videoInfoJson(Media m) {
        StringBuilder b = new StringBuilder("{\"dur\":" + m.durationSeconds + ",\"tags\":[");
        for (int i = 0; i < m.tags.size(); i++) {
            b.append(i > 0 ? "," : "").append(m.tags.get(i));
        }
        return b.append("]}").toString();
    }

    private Setting findSetting(int id) {
        for (Setting[] group : new Setting[][] {VIDEO_SETTINGS, PHOTO_SETTINGS, SETUP_SETTINGS}) {
            for (Setting s : group) {
                if (s.id == id) {
                    return s;
                }
            }
        }
        return null;
    }
}
