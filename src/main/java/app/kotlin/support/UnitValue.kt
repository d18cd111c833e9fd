/*
 * Holds one shared singleton instance with a fixed string form.
 */
package app.kotlin.support

/**
 * Object with a single value, printed as "kotlin.Unit".
 */
internal object UnitValue {
    override fun toString() = "kotlin.Unit"
}
