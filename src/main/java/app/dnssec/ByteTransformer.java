/*
 * Declares a single-method contract that maps one byte array to another.
 */
package app.dnssec;

public interface ByteTransformer {
    byte[] transform(byte[] resultBytes);
}
