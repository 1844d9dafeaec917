/*
 * Declares the package's custom permission name as a string constant.
 */
package gallatia.levels;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="gallatia.levels.permission.C2D_MESSAGE";
    }
}
