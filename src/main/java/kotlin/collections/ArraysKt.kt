/*
 * Thin wrappers over standard array operations: joining to text, sorting, binary search, copying,
 * trimming, filling and reading the first element. Some joiners, copiers and fillers take a bit
 * mask that replaces chosen arguments with library defaults before delegating. No state is shared
 * between functions.
 */
@file:JvmName("ArraysKt")

package kotlin.collections

import androidx.compose.ui.`Actual_jvmKt$tryPopulateReflectively$$inlined$sortedBy$1`

// Where a function takes a mask, a set bit means the matching argument takes its default value.

public fun A(bytes: ByteArray, separator: String?, prefix: String?, postfix: String?, limit: Int, transform: ((Byte) -> CharSequence)?, mask: Int): String {
    // The truncation marker is fixed at "...". Example: mask 41 (1+8+32) with prefix "[" and
    // postfix "]" turns bytes 1 and 2 into "[1, 2]". A clear bit with a null argument throws at
    // the !!.
    return bytes.joinToString(
        if ((mask and 1) != 0) ", " else separator!!,
        if ((mask and 2) != 0) "" else prefix!!,
        if ((mask and 4) != 0) "" else postfix!!,
        if ((mask and 8) != 0) -1 else limit,
        "...",
        if ((mask and 32) != 0) null else transform
    )
}

/**
 * Uses the same mask bits as A, except that there is no limit, and the truncation marker is always
 * "...".
 */
public fun B(elements: Array<out Any?>, separator: String?, prefix: String?, postfix: String?, transform: ((Any?) -> CharSequence)?, mask: Int): String {
    return elements.joinToString(
        if ((mask and 1) != 0) ", " else separator!!,
        if ((mask and 2) != 0) "" else prefix!!,
        if ((mask and 4) != 0) "" else postfix!!,
        -1,
        "...",
        if ((mask and 32) != 0) null else transform
    )
}

// Appends the set itself as a single element.
public fun C(set: Set<*>, elements: Array<Any?>): Array<Any?> {
    // The cast to Any? selects the single-element plus overload rather than the one that spreads a
    // collection, and the result is a new array.
    return elements.plus(set as Any?)
}

public fun D(array: IntArray, toIndex: Int) {
    // Sorts only the indices below toIndex; later elements stay where they are.
    array.sort(0, toIndex)
}

public fun E(elements: Array<out Any?>, comparator: `Actual_jvmKt$tryPopulateReflectively$$inlined$sortedBy$1`): List<Any?> {
    return elements.sortedWith(comparator)
}

public fun j(array: FloatArray, element: Float): Int {
    // Needs a sorted array. A miss returns -(insertion point) - 1, so searching 2f in [1f, 3f]
    // gives -2.
    return array.binarySearch(element)
}

public fun k(destinationOffset: Int, startIndex: Int, endIndex: Int, source: IntArray, destination: IntArray) {
    // Copies source[startIndex, endIndex) to destinationOffset. Here and in the copies below, a
    // range that does not fit throws.
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun l(source: CharArray, destination: CharArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun m(source: FloatArray, destination: FloatArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun n(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun o(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun p(source: ByteArray, startIndex: Int, endIndex: Int, destination: ByteArray) {
    source.copyInto(destination, startIndex = startIndex, endIndex = endIndex)
}

public fun q(source: LongArray, destination: LongArray, destinationOffset: Int) {
    source.copyInto(destination, destinationOffset)
}

public fun r(endIndex: Int, source: FloatArray, destination: FloatArray, mask: Int): FloatArray {
    return source.copyInto(destination, 0, 0, if ((mask and 8) != 0) source.size else endIndex)
}

public fun s(destinationOffset: Int, endIndex: Int, mask: Int, source: IntArray, destination: IntArray): IntArray {
    // Bit 2 zeroes the offset and bit 8 copies all of source. With mask 8, offset 3 and 4 source
    // values, destination[3..6] is filled.
    return source.copyInto(
        destination,
        if ((mask and 2) != 0) 0 else destinationOffset,
        0,
        if ((mask and 8) != 0) source.size else endIndex
    )
}

public fun t(source: Array<out Any?>, destination: Array<Any?>, endIndex: Int, mask: Int): Array<Any?> {
    return source.copyInto(destination, 0, 0, if ((mask and 8) != 0) source.size else endIndex)
}

public fun u(array: FloatArray, toIndex: Int): FloatArray {
    // Builds a new array of the first toIndex values.
    return array.copyOfRange(0, toIndex)
}

public fun v(array: IntArray, element: Int, toIndex: Int, mask: Int) {
    // Bit 4 widens the fill to the whole array.
    array.fill(element, 0, if ((mask and 4) != 0) array.size else toIndex)
}

public fun w(array: LongArray, element: Long) {
    array.fill(element)
}

public fun x(array: Array<Any?>, element: Any?) {
    array.fill(element)
}

public fun y(array: IntArray): Int? {
    // Gives null when the array is empty.
    return array.getOrNull(0)
}

public fun z(elements: Array<out Any?>, builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
    // Items 1 and 2 append "<1, 2>" to builder.
    elements.joinTo(builder, prefix = "<", postfix = ">", transform = transform)
}
