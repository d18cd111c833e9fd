/*
 * Holds one integer resource id, assigned in a static initializer rather than inlined as a
 * constant.
 */
package app.resid;

public final class ResIdTwo {

    static {
        resourceId = 2131493006;
    }

    public static final int resourceId;

}
