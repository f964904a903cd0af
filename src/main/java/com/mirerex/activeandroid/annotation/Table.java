/*
 * Runtime annotation placed on a class to give its table name and an id column name.
 */
package com.mirerex.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    public static final String DEFAULT_ID_NAME = "Id";

    // Falls back to DEFAULT_ID_NAME when the annotation leaves the id out.
    String id() default DEFAULT_ID_NAME;

    String name();
}
