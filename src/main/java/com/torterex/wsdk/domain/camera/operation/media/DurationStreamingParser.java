/*
 * Pulls the duration out of a JSON metadata answer without reading all of it. It walks the
 * top-level object, skips each value until it meets the "dur" name, and hands that number to the
 * base class's parseDuration.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.JsonReader;

import com.torterex.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the "dur" field (seconds) of a top-level JSON object as it streams in, skipping every
 * other field.
 */
class DurationStreamingParser extends DurationParserBase {

    @Override
    public int parse(InputStream inputStream) {
        final JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if (KEY_DURATION.equals(reader.nextName())) {
                    // A return from inside try still runs the finally block, so the reader, and
                    // with it the stream, is closed on success as well.
                    return parseDuration(reader.nextDouble());
                }
                reader.skipValue();
            }
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            Log.w(TAG, "parse: unable to read the duration", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.w(TAG, "parse: unable to close the reader", e);
            }
        }
        // Reached when "dur" is missing, when the top level is not an object, or when a read
        // fails.
        return RESULT_FAIL;
    }
}
