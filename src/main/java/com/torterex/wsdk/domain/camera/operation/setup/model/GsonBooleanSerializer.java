/*
 * Gson adapter that maps JSON numbers to Booleans and Booleans back to numbers, for registration
 * on a Gson instance.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * SerDer for going between TRUE/FALSE and 0/1 for boolean operations.
 */
public class GsonBooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any number above zero reads as true, so 2 gives true while 0 and -1 give false. A
        // non-numeric element fails inside getAsInt.
        return json.getAsInt() > 0;
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes 1 for true and 0 for false.
        return new JsonPrimitive(src ? 1 : 0);
    }
}
