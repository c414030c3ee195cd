/*
 * Parses a media listing whose top level is a JSON array of storage objects rather than a single
 * object. It reuses the inherited parseStorageObject for each element. All media go into one
 * shared list, and each storage id is collected in array order. The result is a MediaResponse
 * built from the id list, the media list and the unsupported flags.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class MediaListExParser<TCameraMedia> extends MediaListParser<TCameraMedia> {

    @Override
    protected MediaResponse<TCameraMedia> doParse(InputStream inputStream, BuilderBase<TCameraMedia> builder) {
        final ArrayList<TCameraMedia> cameraMediaList = new ArrayList<>();
        final ArrayList<String> idList = new ArrayList<>();

        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream));
            reader.beginArray();
            while (reader.hasNext()) {
                // Each storage object appends its media to the same list, so items from all
                // storages end up in one flat list. The id is recorded in the same order as the
                // array.
                String id = parseStorageObject(reader, cameraMediaList, builder);
                idList.add(id);
            }
            reader.endArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // reader stays null only when constructing the JsonReader threw, so close is skipped
            // in that case.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new MediaResponse<>(idList, cameraMediaList, getUnsupportedFlags());
    }

}
