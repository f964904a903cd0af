/*
 * Converts File objects to and from their path strings, and passes null through unchanged in both
 * directions.
 */
package com.mirerex.activeandroid.serializer;

import java.io.File;

public final class FileSerializer extends TypeSerializer {
    @Override
    public Class<?> getDeserializedType() {
        return File.class;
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
        return ((File) data).toString();
    }

    @Override
    public File deserialize(Object data) {
        if (data == null) {
            return null;
        }
        // The stored value must be a String; any other type makes the cast throw
        // ClassCastException.
        return new File((String) data);
    }
}
