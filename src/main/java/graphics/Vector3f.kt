/*
 * Holds three float components; only x and y are readable outside.
 */
package graphics

class Vector3f(val x: Float, val y: Float, private val z: Float)
