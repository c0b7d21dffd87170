/*
 * Holds one package-scoped permission name, nested as Manifest.permission like Android's own
 * class.
 */
package com.dalridex.gpscamera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalridex.gpscamera.permission.C2D_MESSAGE";
    }
}
