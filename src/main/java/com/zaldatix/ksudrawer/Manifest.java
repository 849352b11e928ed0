/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.zaldatix.ksudrawer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mt.org.ksu.ksu.permission.C2D_MESSAGE";
    }
}
