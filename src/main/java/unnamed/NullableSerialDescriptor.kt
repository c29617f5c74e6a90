/*
 * Presents a serial descriptor in its nullable form. isNullable is always true and the serial name
 * gains a trailing question mark, while the element names, element descriptors, optionality, count
 * and kind are all read from the delegate. Equality and the hash depend only on the delegate.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

// Descriptor of the nullable form of a type; delegates everything else to the wrapped descriptor.
class NullableSerialDescriptor(
    val delegate: SerialDescriptor,
) : SerialDescriptor, KeySetProvider {
    override val isNullable: Boolean get() = true
    override val serialName: String = delegate.serialName + "?"
    /**
     * Computed once at construction from the delegate, and getKeys returns the same set on every
     * call.
     */
    val cachedNames: Set<String> = DescriptorSets.cachedElementNames(delegate)
    override fun getKeys(): Set<String> = cachedNames
    override fun getElementName(index: Int): String = delegate.getElementName(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor = delegate.getElementDescriptor(index)
    override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)
    override val elementsCount: Int get() = delegate.elementsCount
    override val kind: ActivityHelper2 get() = delegate.kind
    /**
     * Multiplying by 31 keeps the wrapper's hash apart from its delegate's; a delegate hash of 2
     * gives 62.
     */
    override fun hashCode(): Int = delegate.hashCode() * 31
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullableSerialDescriptor) return false
        return delegate == other.delegate
    }
    override fun toString(): String = "$delegate?"
}
