/*
 * Converts Joda DateTime values to and from JSON strings for Gson.
 */
package net.brilano.funvideo.utils;

import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTimeZone;

/**
 * deserialize delegates to fromJsonElement, and serialize wraps src.toString() in JsonPrimitive. GsonProvider
 * registers this for DateTime.
 */
public class DateTimeAdapter implements com.google.gson.JsonDeserializer, JsonSerializer<org.joda.time.DateTime> {

    @Override
    public Object deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) {
        return fromJsonElement(json, typeOfT, context);
    }

    @Override
    public com.google.gson.JsonElement serialize(org.joda.time.DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // DateTime.toString gives ISO 8601 text with the value's own offset, which DateTime.parse
        // in fromJsonElement reads back to the same instant.
        return new com.google.gson.JsonPrimitive(src.toString());
    }

    public org.joda.time.DateTime fromJsonElement(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) {
        // The parsed instant is kept but shown in the device's default zone, so a value written
        // with a Z offset comes back with the local offset.
        return org.joda.time.DateTime.parse(json.getAsString()).withZone(DateTimeZone.getDefault());
    }
}
