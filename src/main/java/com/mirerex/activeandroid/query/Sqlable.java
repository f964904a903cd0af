/*
 * Contract for objects that can render themselves as SQL text.
 */
package com.mirerex.activeandroid.query;

public interface Sqlable {
    String toSql();
}
