package com.mirerex.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirerex.activeandroid.annotation.Column;
import com.mirerex.firebase.Message;
import com.mirerex.firebase.RecentMessage;
import com.mirerex.firebase.UserInfoModel;

import java.lang.reflect.Field;

/**
 * Opens the local database and makes one table per model class listed in MODELS.
 */
public final class ActiveAndroid {
    /**
     * The file name every table lives in; renaming it starts an empty database and leaves the old
     * file behind.
     */
    private static final String DATABASE_NAME = "Mirerex.db";
    /**
     * onCreate runs only when the database file does not exist yet, so a model change reaches an
     * existing install only if this number rises and onUpgrade handles it.
     */
    private static final int DATABASE_VERSION = 1;

    // The model classes are named here instead of being found by scanning the classpath.
    private static final Class<?>[] MODELS = {Message.class, RecentMessage.class, UserInfoModel.class};

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Safe to call more than once; a second call with the same application keeps the open helper.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity: the application context is one object per process, so repeat calls
        // from any screen return here.
        if (sHelper != null && sContext == app) {
            return;
        }
        sContext = app;
        // Building the helper opens nothing; the file is created and onCreate runs on the first
        // getDatabase call.
        sHelper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : MODELS) {
                    db.execSQL(createTableSql(type));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        // initialize must have run first, since sHelper is null until then.
        return sHelper.getWritableDatabase();
    }

    private static String createTableSql(Class<?> type) {
        // For a model with @Table(name = "messages", id = "_id") and one String field text, this
        // builds: CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, text
        // TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Model.tableName(type))
                .append(" (").append(Model.idName(type)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : Model.columns(type)) {
            sql.append(", ").append(Model.columnName(field)).append(' ').append(sqlType(field.getType()));
            Column column = field.getAnnotation(Column.class);
            // Model.columns returns only fields carrying @Column, so the annotation is never null
            // here.
            if (column.unique()) {
                // The constant name is the SQL keyword, e.g. REPLACE gives UNIQUE ON CONFLICT
                // REPLACE.
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // Whole numbers and booleans (stored as 0 or 1).
        return "INTEGER";
    }
}
