package unnamed

// Array-backed list of objects: the first [size] slots of [elements] hold the items.
abstract class ObjectList {
    /**
     * elements may be longer than size. Slots from size onward are not part of the list and are
     * never read here.
     */
    @JvmField
    public var elements: Array<Any?> = kotlin.arrayOfNulls<Any?>(0)

    @JvmField
    public var size: Int = 0

    // First element; reports "ObjectList is empty." when there is none.
    public fun first(): Any? {
        if (isEmpty()) {
            Logger4.d("ObjectList is empty.")
            // An empty list logs and returns null, so a null result can also mean a stored null at
            // index 0.
            return null
        }
        return elements[0]
    }

    // Element at [index]; an index outside 0 until size throws IndexOutOfBoundsException.
    public fun get(index: Int): Any? {
        // The bound is size, not elements.size, so spare slots past size stay unreachable.
        if (index >= 0 && index < this@ObjectList.size) {
            return elements[index]
        } else {
            return throwIndexOutOfBounds(index)
        }
    }

    // Index of the first element equal to [element], or -1 if there is none.
    public fun indexOf(element: Any?): Int {
        var idx = 0
        while (true) {
            if (idx >= this@ObjectList.size) {
                return -1
            }
            // areEqual accepts nulls, so indexOf(null) finds the first null slot.
            if (kotlin.jvm.internal.Intrinsics.areEqual(element, elements[idx])) {
                return idx
            }
            idx = (idx + 1)
        }
    }

    public fun isEmpty(): Boolean = this@ObjectList.size == 0

    public fun isNotEmpty(): Boolean = this@ObjectList.size != 0

    // Equal when the other list has the same size and equal elements in the same order.
    public override fun equals(other: Any?): Boolean {
        // Only the first size slots are compared; the capacity of the backing array is ignored.
        if (other !is ObjectList) {
            return false
        }
        val size = this@ObjectList.size
        if (other.size != size) {
            return false
        }
        var i = 0
        while (i < size) {
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this@ObjectList.elements[i], other.elements[i])) {
                return false
            }
            i = (i + 1)
        }
        return true
    }

    public fun throwIndexOutOfBounds(index: Int): Nothing {
        // For an empty list the message reads "0..-1".
        throw IndexOutOfBoundsException("Index $index must be in 0..${size - 1}")
    }

    // Sum of each element's hash (0 for null) times 31.
    public override fun hashCode(): Int {
        val size = this.size
        var hash = 0
        var i = 0
        while (i < size) {
            val elem = elements[i]
            // Each hash times 31 is added without position weighting, so order does not change the
            // result. Hashes 1 and 2 give 31 + 62 = 93 in either order. Overflow wraps.
            hash = (((if (null == elem) 0 else elem.hashCode()) * 31) + hash)
            i += 1
        }
        return hash
    }

    // Elements separated by ", " inside "[" and "]".
    public override fun toString(): String {
        // joinR must return a CharSequence for each element, or the cast below throws.
        val joinR = GuardedDispatchLambda(3.toByte(), this)
        return buildString {
            append("[")
            val d = this@ObjectList.size
            var i = 0
            while (i < d) {
                if (i != 0) append(", ")
                val element = this@ObjectList.elements[i]
                append(joinR.invoke(element) as CharSequence)
                i = i + 1
            }
            append("]")
        }
    }
}
