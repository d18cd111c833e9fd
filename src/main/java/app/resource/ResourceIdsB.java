/*
 * Two fixed integer resource identifiers, exposed as compile-time constants.
 */
package app.resource;

public final class ResourceIdsB {
    public static final int c_ahoy = 2131493235;
    public static final int c_bits = 2131493236;
}
