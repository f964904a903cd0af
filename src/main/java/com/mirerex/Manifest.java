/*
 * Holds a custom permission name as a string constant.
 */
package com.mirerex;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mirerex.permission.C2D_MESSAGE";
    }
}
