/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.dalnono.mailapp.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalnono.mailapp.permission.C2D_MESSAGE";
    }
}
