/*
 * Extracts only the SD card id from a media list JSON. It walks the top-level object, skips every
 * other value, and returns a MediaResponse that holds that id and two new empty lists.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads only the SD card id ("id") of a media list answer; the listed media are skipped, so no
 * media factory is needed.
 */
class SdCardIdParser extends MediaListParserBase<Object> {

    @Override
    protected MediaResponse<Object> doParse(InputStream stream, BuilderBase<Object> builder) {
        // Stays "" if the id is missing or an IOException stops the read early; if the name occurs
        // twice, the later value wins.
        String id = "";
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(stream));
            reader.beginObject();
            while (reader.hasNext()) {
                if (KEY_SDCARD_GUID.equals(reader.nextName())) {
                    id = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // reader is still null only when its construction threw. Exceptions other than
            // IOException, such as a top level that is not an object, propagate after this close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new MediaResponse<>(id, new ArrayList<>(), new ArrayList<>());
    }
}
