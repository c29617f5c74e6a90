/*
 * Describes an enum-kind serial type whose kind is fixed to kt2.f. Its element descriptors are
 * built once, on the first call to e, by EnumElementDescriptorsInitializer. Equality needs a
 * matching kind, serial name and AppUtils2.toSet result, and toString prints Name(a, b).
 */
package unnamed

class SerialEnumDescriptor(
    serialName: String,
    size: Int
) : GeneratedSerialDescriptor(serialName, null, size) {
    override val kind: SelrotecUtils3 = kt2.f

    private val elementDescriptors2: Lazy<Array<k83>> =
        lazy(EnumElementDescriptorsInitializer(size, serialName, this))

    override fun e(index: Int): k83 = elementDescriptors2.value[index]

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is k83 || other.kind !== kt2.f) return false
        return serialName == other.f() && AppUtils2.toSet(this) == AppUtils2.toSet(other)
    }

    override fun hashCode(): Int {
        var result = serialName.hashCode()
        var namesHash = 1
        val names = ElementNameIterator(this)
        while (names.hasNext()) {
            // Element names fold like a list hash: names A and B give (31 + 65) * 31 + 66 = 3042,
            // and a null name adds 0.
            val name = names.next() as String?
            namesHash = namesHash * 31 + (name?.hashCode() ?: 0)
        }
        result = 31 * result + namesHash
        return result
    }

    override fun toString(): String {
        return ItemIterable(this).joinToString(", ", "$serialName(", ")")
    }
}
