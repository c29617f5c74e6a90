/*
 * Describes a generated class, passing a constant 1 to its parent, and replaces identity equality
 * with a structural check across serial name, type parameters and each element.
 */
package unnamed

// 单元素描述符：仅与同类、类型参数及各元素名称和种类都一致的描述符相等
public class ClassDescriptor(
    name: String,
    generator: DescriptorGenerator
) : GeneratedClassDescriptor(name, generator, 1) {

    @JvmField
    val isFixed: Boolean = true

    override fun equals(other: Any?): Boolean {
        return this === other
                || (other is ClassDescriptor
                && serialName == other.serialName
                && other.isFixed
                && typeParameters.value.contentEquals(other.typeParameters.value)
                && elementsCount == other.elementsCount
                && (0 until elementsCount).all { getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName && getElementDescriptor(
            it
        ).kind == other.getElementDescriptor(it).kind })
    }

    override fun hashCode(): Int = super.hashCode() * 31
}
