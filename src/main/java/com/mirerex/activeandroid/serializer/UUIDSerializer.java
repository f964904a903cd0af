/*
 * Converts UUIDs to and from their standard text form, and maps null to null in both directions.
 */
package com.mirerex.activeandroid.serializer;

import java.util.UUID;

public final class UUIDSerializer extends TypeSerializer {
    @Override
    public Class<?> getDeserializedType() {
        return UUID.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object data) {
        if (data == null) {
            return null;
        }
        return ((UUID) data).toString();
    }

    @Override
    public UUID deserialize(Object data) {
        if (data == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, and a value
        // that is not a String fails the cast.
        return UUID.fromString((String) data);
    }
}
