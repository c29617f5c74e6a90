/*
 * Wraps map key removal and bulk-putting pairs into a persistent map builder.
 */
@file:JvmName("MapsKt")

package kotlin.collections

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentMap
import kotlin.sequences.Sequence

public fun <K, V> a(map: Map<out K, V>, keys: LinkedHashSet<K>): Map<K, V> {
    // Returns a new map; the source map is left untouched.
    return map.minus(keys)
}

public fun <K, V> b(builder: PersistentMap.Builder<K, V>, pairs: Iterable<Pair<K, V>>) {
    // Later pairs overwrite earlier ones with the same key.
    builder.putAll(pairs)
}

public fun <K, V> c(builder: PersistentMap.Builder<K, V>, pairs: Sequence<Pair<K, V>>) {
    builder.putAll(pairs)
}

public fun <K, V> d(builder: PersistentMap.Builder<K, V>, pairs: Array<out Pair<K, V>>) {
    builder.putAll(pairs)
}
