/*
 * Builds an array of child descriptors for a parent descriptor, or forwards to Regex.a. Both run
 * as one Function0. The constructor that is used fixes the kind, and invoke later reads the
 * captured count, input and context back as that kind expects. For kind 0, each child gets its
 * name from the parent serial name and the owner's e entry, the fixed kind if3.g, and no type
 * parameters.
 */
package unnamed

import kotlin.text.Regex

// Function0 shared by two lambdas; [kind] picks the body: 0 builds one descriptor per
// element name of the owning descriptor, 1 delegates to Regex.a.
class SerialDescriptorLambda private constructor(
    val kind: Byte,
    val count: Int,
    val input: java.io.Serializable,
    val context: Any?
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Kind 1: the Regex goes into input, the sequence into context and arg2 into count, and they
     * are passed back to Regex.a in that order.
     */
    constructor(arg0: Regex, arg1: java.lang.CharSequence, arg2: Int) : this(1, arg2, arg0, arg1)
    /**
     * Kind 0: arg0 is the number of children, arg1 the parent serial name, and arg2 the owner
     * whose e supplies one name per child.
     */
    constructor(arg0: Int, arg1: String, arg2: ql0) : this(0, arg0, arg1, arg2)

    override fun invoke(): Any? {
        when (this@SerialDescriptorLambda.kind.toInt()) {
            0 -> {
                val serialName = this@SerialDescriptorLambda.input as String
                val owner = this@SerialDescriptorLambda.context as ql0
                val count = this@SerialDescriptorLambda.count
                // One slot per child; a count of 0 returns an empty array, and owner.e needs at
                // least count entries.
                val childSerializers = arrayOfNulls<k83>(count)
                var i = 0
                while (i < count) {
                    // For example, parent "User" with e[1] = "id" names the second child
                    // "User.id".
                    val childName = serialName + "." + owner.e[i]
                    val kind = if3.g
                    val typeParameters = arrayOf<k83>()
                    // A failed check returns null for the whole call and drops any children
                    // already built.
                    if (childName.isBlank()) {
                        Logger2.n("Blank serial names are prohibited")
                        return null
                    }
                    if (kind == if3.d) {
                        Logger2.n("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                        return null
                    }
                    // The builder's c size becomes the element count given to m83.
                    val builder = ou(childName)
                    childSerializers[i] = m83(
                        childName,
                        kind,
                        builder.c.size,
                        typeParameters.toList(),
                        builder
                    )
                    i++
                }
                return childSerializers
            }
            else -> return Regex.a(this@SerialDescriptorLambda.input as Regex, this@SerialDescriptorLambda.context as CharSequence, this@SerialDescriptorLambda.count)
        }
    }
}
