/*
 * Thin wrappers over standard collection operations: converting lists to primitive arrays or a
 * hash set, bulk adding and removing, binary search, joining to text, and picking minimum, random
 * or single elements. The two joiners take a bit mask that swaps chosen arguments for library
 * defaults. The other functions pass their arguments straight through.
 */
@file:JvmName("CollectionsKt")

package kotlin.collections

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentSet
import java.util.EnumSet
import java.util.TreeSet
import kotlin.random.Random
import kotlin.sequences.Sequence
import unnamed.DispatchFunction
import unnamed.SwitchLambda

// Where a function takes a mask, a set bit means the matching argument takes its default value.

public fun A(list: ArrayList<Boolean>): BooleanArray {
    return list.toBooleanArray()
}

public fun B(list: ArrayList<Byte>): ByteArray {
    return list.toByteArray()
}

public fun C(list: List<Float>): FloatArray {
    return list.toFloatArray()
}

public fun <T> D(list: ArrayList<T>): HashSet<T> {
    return list.toHashSet()
}

public fun <T> E(set: TreeSet<T>, transform: SwitchLambda) {
    // Passes each pair of adjacent elements, in the set's sort order, to transform. A set with
    // fewer than two elements yields no window.
    set.windowed(2, transform = transform)
}

public fun <T> F(set: LinkedHashSet<T>): Iterable<IndexedValue<T>> {
    return set.withIndex()
}

public fun <T> c(collection: MutableCollection<in T>, elements: Iterable<T>) {
    collection.addAll(elements)
}

public fun <T> d(collection: MutableCollection<in T>, elements: Sequence<T>) {
    collection.addAll(elements)
}

public fun <T> e(collection: MutableCollection<in T>, elements: Array<out T>) {
    collection.addAll(elements)
}

public fun f(list: ArrayList<Float>): Double {
    return list.average()
}

public fun <T> g(list: List<T>, toIndex: Int, comparison: (T) -> Int): Int {
    // Searches only the indices below toIndex. Comparison returns zero on a match and a negative
    // value for elements below the target, and a miss gives -(insertion point) - 1.
    return list.binarySearch(0, toIndex, comparison)
}

public fun <T : Comparable<T>> h(list: List<T?>, element: T?): Int {
    // Nulls compare below every non-null value, so they must come first in the list.
    return list.binarySearch(element)
}

public fun <T> i(list: List<T>, comparison: (T) -> Int): Int {
    return list.binarySearch(comparison = comparison)
}

public fun j(iterable: Iterable<*>): Int {
    // Gives the size for a Collection, otherwise 10.
    return iterable.collectionSizeOrDefault(10)
}

public fun k(range: IntRange): Int {
    // Iterates the range: 1..3 gives 3, and 3..1 gives 0.
    return range.count()
}

public fun <T> l(list: List<T>): List<T> {
    // An empty list yields an empty list.
    return list.dropLast(1)
}

public fun <T : Any> m(list: ArrayList<T?>): List<T> {
    return list.filterNotNull()
}

/**
 * Mask bits differ from o: 2 for separator, 64 for transform. Prefix and postfix are always empty.
 * There is no limit.
 */
public fun <T> n(iterable: Iterable<T>, builder: StringBuilder, separator: String?, transform: DispatchFunction?, mask: Int): Appendable {
    // Returns builder. A null separator with bit 2 clear throws.
    return iterable.joinTo(
        builder,
        if ((mask and 2) != 0) ", " else separator!!,
        "",
        "",
        -1,
        "...",
        if ((mask and 64) != 0) null else transform
    )
}

public fun <T> o(iterable: Iterable<T>, separator: String?, prefix: String?, postfix: String?, transform: ((T) -> CharSequence)?, mask: Int): String {
    return iterable.joinToString(
        if ((mask and 1) != 0) ", " else separator!!,
        if ((mask and 2) != 0) "" else prefix!!,
        if ((mask and 4) != 0) "" else postfix!!,
        -1,
        "...",
        if ((mask and 32) != 0) null else transform
    )
}

public fun <T : Comparable<T>> p(list: ArrayList<T>): T? {
    // Gives null when the list is empty.
    return list.minOrNull()
}

// Removes the given function as a single element.
public fun q(iterable: Iterable<Any?>, element: Function<*>): List<Any?> {
    // Only the first equal occurrence is removed, and the result is a new list.
    return iterable.minus(element)
}

public fun <T> r(collection: Collection<T>, random: Random.Default): T {
    // Throws on an empty collection.
    return collection.random(random)
}

public fun <T> s(iterable: MutableIterable<T>, predicate: (T) -> Boolean) {
    iterable.removeAll(predicate)
}

public fun <T> t(collection: MutableCollection<in T>, elements: Iterable<T>) {
    // Mutates collection in place, removing every element found in elements.
    collection.removeAll(elements)
}

public fun <T> u(collection: MutableCollection<in T>, elements: Sequence<T>) {
    collection.removeAll(elements)
}

public fun <T> v(collection: MutableCollection<in T>, elements: Array<out T>) {
    collection.removeAll(elements)
}

public fun <T> w(list: MutableList<T>, predicate: (T) -> Boolean) {
    list.removeAll(predicate)
}

public fun <E> x(builder: PersistentSet.Builder<E>, elements: Iterable<E>) {
    builder.retainAll(elements)
}

public fun <E : Enum<E>> y(set: EnumSet<E>, predicate: (E) -> Boolean) {
    // Keeps only the elements for which predicate returns true.
    set.retainAll(predicate)
}

public fun <T> z(collection: Collection<T>): T {
    // Throws unless the collection holds exactly one element.
    return collection.single()
}
