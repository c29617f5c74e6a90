/*
 * One shared empty float array, exposed to Java as a static field.
 */
package unnamed

object FloatArrays {
    @JvmField
    val EMPTY = FloatArray(0)
}
