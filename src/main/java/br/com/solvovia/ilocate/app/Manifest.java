/*
 * Holds permission name strings for this app's package, grouped under a nested permission class so
 * they can be referenced as constants.
 */
package br.com.solvovia.ilocate.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.solvovia.ilocate.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="br.com.solvovia.ilocate.app.permission.MAPS_RECEIVE";
    }
}
