package com.mirerex.activeandroid.query;

import android.database.Cursor;

import com.mirerex.activeandroid.ActiveAndroid;
import com.mirerex.activeandroid.Model;

import java.util.ArrayList;

/**
 * The FROM part with an optional WHERE (its '?' marks bound to the given values) and ORDER BY;
 * execute runs it and turns each row into a model object.
 */
public final class From implements Sqlable {
    private final Class<? extends Model> mType;
    private final Sqlable mQueryBase;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type, Sqlable queryBase) {
        mType = type;
        mQueryBase = queryBase;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        // Every argument is bound as the text of String.valueOf, so a null argument becomes the
        // string "null", not SQL NULL.
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    @Override
    public String toSql() {
        // Select's "SELECT * " ends with a space, giving e.g. SELECT * FROM messages WHERE ...
        // ORDER BY ....
        StringBuilder sql = new StringBuilder(mQueryBase.toSql()).append("FROM ").append(Model.tableName(mType));
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            // The order text goes into the SQL as given; only the WHERE marks are bound.
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        return sql.toString();
    }

    /**
     * The element type is the caller's choice and must be the model class given to from().
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> ArrayList<T> execute() {
        return (ArrayList<T>) query(toSql());
    }

    /**
     * The first matching row, or null when none matches.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        // LIMIT follows ORDER BY, so this is the first row in the given order.
        ArrayList<Model> rows = query(toSql() + " LIMIT 1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private ArrayList<Model> query(String sql) {
        ArrayList<Model> rows = new ArrayList<>();
        // mArgs is null when where was never called, which rawQuery takes as no bound arguments.
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, mArgs);
        try {
            while (cursor.moveToNext()) {
                // The model class needs an accessible no-argument constructor; otherwise the
                // exception below is rethrown unchecked.
                Model row = mType.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed on every path, including a failed row conversion.
            cursor.close();
        }
        return rows;
    }
}
