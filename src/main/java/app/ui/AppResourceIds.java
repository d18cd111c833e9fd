/*
 * Holds one int resource id; as a compile-time constant, it is inlined into the classes that use
 * it.
 */
package app.ui;

public final class AppResourceIds {

  public static final int appResourceId = 2131886317;
}
