/*
 * Object identifier constants: one parent and four children under it. Each child is built by
 * concatenating the parent's string form with one more arc, for example the parent followed by
 * ".2".
 */
package app.oid;

import oid.ExtendableOid;

public interface PkixOids {
    public static final ExtendableOid pkixModule = new ExtendableOid("1.3.6.1.5.5.8.1");

    public static final ExtendableOid pkixModule1 = new ExtendableOid(pkixModule+".1");
    public static final ExtendableOid pkixModule2 = new ExtendableOid(pkixModule+".2");
    public static final ExtendableOid pkixModule3 = new ExtendableOid(pkixModule+".3");
    public static final ExtendableOid pkixModule4 = new ExtendableOid(pkixModule+".4");

}
