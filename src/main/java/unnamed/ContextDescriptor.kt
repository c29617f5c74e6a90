/*
 * Wraps a DescriptorImpl for a given KClass and delegates every SerialDescriptor member to it
 * except serialName, which becomes "name<SimpleName>"; equality needs both the same wrapped
 * descriptor and the same class.
 */
package unnamed

import kotlin.reflect.KClass

internal class ContextDescriptor(
    private val original: DescriptorImpl,
    private val kClass: KClass<*>
) : SerialDescriptor by original {
    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"
    override fun equals(other: Any?): Boolean {
        return (other as? ContextDescriptor)?.let {
            original == it.original && it.kClass == kClass
        } ?: false
    }
    override fun hashCode(): Int = kClass.hashCode() * 31 + serialName.hashCode()
    override fun toString(): String = "ContextDescriptor(kClass: $kClass, original: $original)"
}
