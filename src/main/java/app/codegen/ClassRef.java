/*
 * An immutable pair of package and simple name, made through of(). It keeps Object's equals, so
 * two refs naming the same class compare unequal.
 */
package app.codegen;

/**
 * A class named by its package and simple name, as generated code refers to it.
 */
public final class ClassRef {
    public final String packageName;
    public final String simpleName;

    private ClassRef(String packageName, String simpleName) {
        this.packageName = packageName;
        this.simpleName = simpleName;
    }

    public static ClassRef of(String packageName, String simpleName) {
        return new ClassRef(packageName, simpleName);
    }
}
