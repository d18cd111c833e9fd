/*
 * Holds one integer resource id, assigned in a static initializer, so it is not a compile-time
 * constant.
 */
package app.resid;

public final class ResIdOne {
    static {
        resourceId = 2131296670;
    }

    public static final int resourceId;
}
