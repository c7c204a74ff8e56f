/*
 * Holds the package's custom permission names as string constants for code to reference.
 */
package es.sw.playasdecadiz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="es.sw.playasdecadiz.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="es.sw.playasdecadiz.permission.MAPS_RECEIVE";
    }
}
