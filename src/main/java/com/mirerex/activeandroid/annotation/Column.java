package com.mirerex.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as a table column; the column takes the field's name unless name() gives
 * another.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    // SQLite's conflict clauses; the constant names are the SQL keywords.
    public enum ConflictAction {
        /**
         * The constant names are written into CREATE TABLE as they stand, so renaming one changes
         * the generated SQL.
         */
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name() default "";

    // Adds UNIQUE to the column; it takes effect only for tables created after the change.
    boolean unique() default false;

    // What a row that repeats a unique value does to the stored one; used only with unique().
    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
