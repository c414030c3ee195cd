/*
 * Reads the camera's media listing JSON. The listing is an object holding an "id" string and a
 * "media" array of directory objects. Each directory object has a "d" name and an "fs" array of
 * file entries. One builder is reused across entries: it is reset and given the directory before
 * each entry, then filled from the entry's short keys. After that, build turns the entry into
 * media items that are appended to a list. Subclasses extend the format through
 * handleOptionalField, handleUnknownTopLevelField and getUnsupportedFlags. MediaListExParser calls
 * parseStorageObject once per array element.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.JsonReader;

import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.ICameraMediaFieldEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class MediaListParser<TCameraMedia> extends MediaListParserBase<TCameraMedia> {

    @Override
    protected MediaResponse<TCameraMedia> doParse(InputStream inputStream, BuilderBase<TCameraMedia> builder) {
        final ArrayList<TCameraMedia> cameraMediaList = new ArrayList<>();

        // If an IOException occurs before the "id" key is read, or the key is absent, the response
        // carries this empty id.
        String id = "";
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream));
            id = parseStorageObject(reader, cameraMediaList, builder);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new MediaResponse<>(id, cameraMediaList, getUnsupportedFlags());
    }

    /**
     * Consumes exactly one storage object from the reader, appends its media to cameraMediaList
     * and returns its "id". The caller's reader must be positioned at the object's start.
     */
    protected String parseStorageObject(JsonReader reader, ArrayList<TCameraMedia> cameraMediaList, BuilderBase<TCameraMedia> builder) throws IOException {
        String id = "";

        reader.beginObject();

        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("media".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // The directory is reset for each directory object and captured when "fs" is
                    // read. If "fs" comes before "d" in the JSON, those files get a null
                    // directory.
                    String mediaDirectory = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String fieldName = reader.nextName();

                        if ("d".equals(fieldName)) {
                            mediaDirectory = reader.nextString();
                        }
                        else if ("fs".equals(fieldName)) {
                            cameraMediaList.addAll(parseThumbnails(reader, mediaDirectory, builder));
                        }
                        else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            }
            else if ("id".equals(name)) {
                id = reader.nextString();
            }
            else {
                // A subclass hook that returns true must have consumed the value itself; otherwise
                // the reader falls out of step with the JSON.
                if (!handleUnknownTopLevelField(name, reader)) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return id;
    }

    /**
     * Any IOException is caught here, and the items built up to that point are returned.
     */
    private ArrayList<TCameraMedia> parseThumbnails(JsonReader reader, String fileDirectory, BuilderBase<TCameraMedia> builder) {
        final ArrayList<TCameraMedia> cameraMediaList = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // The builder is reset before each entry so that no values from the previous file
                // carry over, and the directory is set again each time.
                builder.reset();
                builder.setDirectory(fileDirectory);

                while (reader.hasNext()) {
                    final String key = reader.nextName();
                    if ("n".equals(key)) {
                        String filename = reader.nextString();
                        // The type is first taken from the file name. A later "t" key overrides it
                        // only when the mapped value is nonzero, so if "t" comes before "n", the
                        // type from the file name wins.
                        builder.setFilename(filename).setType(parseMediaTypeFromFilename(filename));
                    }
                    else if ("t".equals(key)) {
                        int mediaType = parseMediaTypeFromJsonValue(reader.nextString());
                        if (mediaType != 0) {
                            builder.setType(mediaType);
                        }
                    }
                    else if ("g".equals(key)) {
                        builder.setGroupId(reader.nextInt());
                    }
                    else if ("b".equals(key)) {
                        builder.setFirstGroupNumber(reader.nextInt());
                    }
                    else if ("l".equals(key)) {
                        builder.setLastGroupNumber(reader.nextInt());
                    }
                    else if ("m".equals(key)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            builder.addMissingGroupNumber(reader.nextInt());
                        }
                        reader.endArray();
                    }
                    else if ("s".equals(key)) {
                        builder.setFileSize(reader.nextLong());
                    }
                    else if ("mod".equals(key)) {
                        try {
                            builder.setModified(reader.nextLong());
                        }
                        catch (java.lang.NumberFormatException e) {
                            // Value is not a valid long; consume it as a string and ignore it
                            reader.nextString();
                        }
                    }
                    else if ("cre".equals(key)) {
                        try {
                            builder.setCreated(reader.nextLong());
                        }
                        catch (java.lang.NumberFormatException e) {
                            // Value is not a valid long; consume it as a string and ignore it
                            reader.nextString();
                        }
                    }
                    else if ("ls".equals(key) || "glrv".equals(key)) {
                        // Both keys give the low-res file size. Only a positive size marks the
                        // low-res version as present, so 0 leaves the builder's reset state
                        // unchanged.
                        int fileSize = reader.nextInt();
                        if (fileSize > 0) {
                            builder.setLrvExists(true);
                            builder.setFileSizeLowRes(fileSize);
                        }

                    }
                    else {
                        // Keys that neither this method nor a subclass handles are skipped so that
                        // parsing can continue with the next key.
                        if (!handleOptionalField(key, reader, builder)) {
                            reader.skipValue();
                        }
                    }
                }

                reader.endObject();

                // build yields a collection, so one entry can add several items or none.
                cameraMediaList.addAll(builder.build());
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cameraMediaList;
    }

    /**
     * Returns a new empty list on each call, which means no flags unless a subclass overrides
     * this.
     */
    protected List<ICameraMediaFieldEnum> getUnsupportedFlags() {
        return new ArrayList<>();
    }

    /**
     * The default handles nothing. An override that returns true must consume the key's value.
     */
    protected boolean handleOptionalField(String key, JsonReader reader, BuilderBase<TCameraMedia> builder) throws IOException {
        return false;
    }

    protected boolean handleUnknownTopLevelField(String name, JsonReader reader) throws IOException {
        return false;
    }

}
