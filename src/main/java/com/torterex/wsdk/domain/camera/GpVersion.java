package com.torterex.wsdk.domain.camera;

/**
 * A three-part version number (major.minor.build), e.g. a camera firmware version or an Android
 * release. Versions order by major, then minor, then build.
 */
public class GpVersion implements Comparable<GpVersion> {

    private final int mMajorVersion;
    private final int mMinorVersion;
    private final int mBuildVersion;

    public GpVersion(int majorVersion, int minorVersion, int buildVersion) {
        mMajorVersion = majorVersion;
        mMinorVersion = minorVersion;
        mBuildVersion = buildVersion;
    }

    /**
     * Parses a dotted version such as "5.1.0" or "9". Missing parts and parts that do not start
     * with digits read as 0, so "8.1" gives 8.1.0 and "R" gives 0.0.0; null gives 0.0.0 as well.
     */
    public static GpVersion newInstance(String version) {
        int[] parts = new int[3];
        if (version != null) {
            String[] split = version.trim().split("\\.");
            for (int i = 0; i < parts.length && i < split.length; i++) {
                parts[i] = leadingNumber(split[i]);
            }
        }
        return new GpVersion(parts[0], parts[1], parts[2]);
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    @Override
    public int compareTo(GpVersion other) {
        if (mMajorVersion != other.mMajorVersion) {
            return mMajorVersion < other.mMajorVersion ? -1 : 1;
        }
        if (mMinorVersion != other.mMinorVersion) {
            return mMinorVersion < other.mMinorVersion ? -1 : 1;
        }
        if (mBuildVersion != other.mBuildVersion) {
            return mBuildVersion < other.mBuildVersion ? -1 : 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return mMajorVersion + "." + mMinorVersion + "." + mBuildVersion;
    }
}
