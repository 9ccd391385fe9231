/*
 * Holds the push permission name as a string constant for code to reference.
 */
package com.obnenor.dalnono;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obnenor.dalnono.permission.C2D_MESSAGE";
    }
}
