/*
 * Holds a dotted-decimal OID string, validated when it is built, and matches only identifiers
 * whose string is exactly the same.
 */
package oid;

/**
 * Represents an ASN OBJECT IDENTIFIER.
 */
public class ObjectIdentifier extends MatchableBase {
   public String value;

   public ObjectIdentifier(String v) {
      if(!isValidOid(v))
         throw new IllegalArgumentException(
            "string " + v + " not an OID");
      value = v;
   }

   /**
    * Scans from the right: the first character must be 0-2 and the second a dot, followed by digit
    * groups separated by single dots. So "1.2.840" passes, while "1..2", "1.2." and "3.1" fail.
    */
   public static boolean isValidOid(String s) {
      if(s.length() < 3 || s.charAt(1) != '.')
         return false;
      char c0 = s.charAt(0);
      if(c0 < '0' || c0 > '2') return false;

      boolean just_saw_digit = false;
      for(int i=s.length() - 1; i >= 2; i--) {
         char ch = s.charAt(i);
         if('0' <= ch && ch <= '9')
            just_saw_digit = true;
         else if(ch == '.') {
            if(!just_saw_digit) return false;
            just_saw_digit = false;
         } else return false;
      }
      return just_saw_digit;
   }

   @Override
   public boolean matches(CanonicalOid oid) {
      if(!(oid instanceof ObjectIdentifier)) return false;
      // The comparison is of strings, so "1.02" does not match "1.2"; hashCode uses the same
      // string, which keeps it consistent with equals.
      return value.equals(((ObjectIdentifier)oid).value);
   }

   public String getValue() { return value; }

   @Override
   public int hashCode() { return value.hashCode(); }

   @Override
   public String toString() { return getValue(); }
}
