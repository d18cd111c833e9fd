/*
 * Implements resolve by calling canonicalize, which each concrete subclass supplies.
 */
package oid;

public abstract class ResolvableBase implements Resolvable {
   @Override
   public CanonicalOid resolve() {
      return this.canonicalize();
   }

   public abstract CanonicalOid canonicalize();
}
