/*
 * Base contract that pairs a value type with its stored type and converts between the two.
 */
package com.mirerex.activeandroid.serializer;

public abstract class TypeSerializer {
    public abstract Object deserialize(Object data);

    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);
}
