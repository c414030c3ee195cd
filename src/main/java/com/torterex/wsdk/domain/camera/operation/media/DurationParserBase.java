/*
 * Base for parsers that read a duration from a stream; newInstance always supplies a
 * DurationStreamingParser.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import java.io.InputStream;

abstract class DurationParserBase {

    public static final String TAG = DurationParserBase.class.getSimpleName();

    protected static final String KEY_DURATION = "dur";

    public static final int RESULT_FAIL = -1;

    public static DurationParserBase newInstance() {
        return new DurationStreamingParser();
    }

    public abstract int parse(InputStream inputStream);

    /**
     * Rounds half up and clamps below at zero: 2.5 gives 3, and -1.2 gives 0.
     */
    protected final int parseDuration(double duration) {
        return Math.max((int) Math.round(duration), 0);
    }
}
