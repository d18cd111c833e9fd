package oid;

// an ObjectIdentifier is matchable, and matcher should be implemented
// in the subclass
public abstract class MatchableBase extends CanonicalOid {
   @Override
   public final boolean equals(Object other) {
      // Equality accepts any Resolvable and compares its resolved form, so hashCode must agree
      // across resolvable types.
      if(this == other) return true;
      return other instanceof Resolvable &&
         matches(((Resolvable)other).resolve());
   }

   public abstract boolean matches(CanonicalOid other);
}
