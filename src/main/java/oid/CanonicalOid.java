/*
 * Base for identifiers that are already canonical, so canonicalize, and therefore resolve, returns
 * the object itself.
 */
package oid;

public abstract class CanonicalOid extends ResolvableBase {
   @Override
   public CanonicalOid canonicalize() {
      return this;
   }
}
