/*
 * Holds four double components; only z and w are publicly readable.
 */
package graphics

class Vector4d(private val x: Double, private val y: Double, val z: Double, val w: Double)
