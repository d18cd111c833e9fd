package oid;

// Anything that resolves to a canonical object identifier.
public interface Resolvable {
   /**
    * Implementations return a canonical form used for equality checks.
    */
   CanonicalOid resolve();
}
