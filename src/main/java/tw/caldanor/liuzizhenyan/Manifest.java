/*
 * Holds one custom permission name as a constant under the app package.
 */
package tw.caldanor.liuzizhenyan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tw.caldanor.liuzizhenyan.permission.C2D_MESSAGE";
    }
}
