package com.mirerex.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirerex.activeandroid.annotation.Column;
import com.mirerex.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored classes: each @Column field is one column of the @Table, and the row id is
 * kept in mId (null until the object is saved or loaded).
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new row, or updates this object's row once it has an id. A unique column declared
     * with REPLACE makes the insert overwrite the row holding the same value.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = columnName(field);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    // Booleans go in as 1 or 0 to fit the INTEGER column; loadFromCursor reads any
                    // nonzero value back as true.
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    // Float is widened to double for the REAL column; loadFromCursor narrows it
                    // back with getFloat.
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    // Integer, Long, Short and Byte all go in as a long.
                    values.put(name, ((Number) value).longValue());
                } else {
                    // Any other type is written as its toString text; loadFromCursor fills back
                    // only the types it lists.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
            // inserted.
            mId = ActiveAndroid.getDatabase().insert(tableName(getClass()), null, values);
        } else {
            // Every @Column field is written, so a null field clears the stored value to NULL.
            ActiveAndroid.getDatabase().update(tableName(getClass()), values, idName(getClass()) + "=?",
                    new String[]{mId.toString()});
        }
    }

    public final void delete() {
        // An object that was never saved or loaded has no row, so there is nothing to delete.
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(tableName(getClass()), idName(getClass()) + "=?",
                    new String[]{mId.toString()});
        }
    }

    /**
     * Fills the id and the column fields from the cursor's current row; a NULL leaves a primitive
     * field at its default.
     */
    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        // The cursor must include the id column; From selects with SELECT *, which does.
        mId = cursor.getLong(cursor.getColumnIndex(idName(getClass())));
        for (Field field : columns(getClass())) {
            int index = cursor.getColumnIndex(columnName(field));
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == String.class) {
                field.set(this, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                // Nonzero means true, matching the 1 or 0 that save writes.
                field.set(this, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            }
        }
    }

    public static String tableName(Class<?> type) {
        // Every model class needs @Table; without it getAnnotation returns null and this throws.
        return type.getAnnotation(Table.class).name();
    }

    static String idName(Class<?> type) {
        return type.getAnnotation(Table.class).id();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared in this class itself; @Column fields of a superclass are not stored
        // or loaded.
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                // Lets save and loadFromCursor read and write private fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        // An empty name() falls back to the Java field name.
        return name.isEmpty() ? field.getName() : name;
    }
}
