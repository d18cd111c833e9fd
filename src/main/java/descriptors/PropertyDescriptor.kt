/*
 * Describes a property declaration with const and lateinit flags and a getter type.
 */
package descriptors

interface PropertyDescriptor<V> : Declaration<V> {
    val isConst: Boolean
    val isLateinit: Boolean
    interface PropertyGetter<V> : FunctionDescriptor<V> {
    }
}
