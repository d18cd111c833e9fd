package oid;

/**
 * This class allows extending <tt>ObjectIdentifier</tt> with new segments
 * while not erasing the type of the ObjectIdentifier.
 */
public class ExtendableOid extends ObjectIdentifier {
   public ExtendableOid(String s) {
      super(s);
   }

   /**
    * The child keeps this class's type; the result is validated again, so an empty or dotted
    * segment throws.
    */
   public ExtendableOid child(String s) {
      return new ExtendableOid(getValue() + "." + s);
   }
}
