/*
 * Describes a delegated property whose value and getter can both be called without arguments.
 */
package descriptors

import functions.Function0

interface DelegatedProperty<V> : PropertyDescriptor<V>, Function0<V> {
    val delegate: Any?
    val getter: DelegatedPropertyGetter<V>

    interface DelegatedPropertyGetter<V> : PropertyDescriptor.PropertyGetter<V>, Function0<V>
}
