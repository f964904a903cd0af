package com.mirerex.activeandroid.query;

import com.mirerex.activeandroid.Model;

/**
 * Start of a query: new Select().from(Type.class) selects whole rows of that model's table.
 */
public final class Select implements Sqlable {
    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        // The trailing space lets From append "FROM ..." directly.
        return "SELECT * ";
    }
}
