package unnamed

import sun.misc.Unsafe

/** The JVM's Unsafe instance, read once by reflection. */
object UnsafeAccess {
    @JvmField
    val UNSAFE: Unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").let {
        it.isAccessible = true
        it.get(null) as Unsafe
    }

    @JvmField
    val unsafe: Unsafe = UNSAFE
}
