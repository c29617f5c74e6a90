/*
 * Wraps a KType and delegates every KType member to it, except equality, which holds only between
 * two wrappers whose wrapped types are equal and whose classifiers are classes with the same Java
 * class.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KType

internal class KTypeWrapper(
    private val type: KType,
) : KType by type {
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        // A non-wrapper other gives a null type here, which never equals the non-null wrapped
        // type, so the result is false.
        if (type != (other as? KTypeWrapper)?.type) {
            return false
        }

        val t1 =
            when (val classifier = type.classifier) {
                is KClass<*> -> classifier.java
                else -> return false
            }
        val t2 =
            when (val classifier = (other as? KType)?.classifier) {
                is KClass<*> -> classifier.java
                else -> return false
            }
        return t1 == t2
    }

    override fun hashCode(): Int = type.hashCode()

    override fun toString() = "KTypeWrapper: $type"
}
