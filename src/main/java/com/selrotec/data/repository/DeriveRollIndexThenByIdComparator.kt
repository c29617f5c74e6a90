/*
 * Wraps any primary film roll comparator and settles its ties by id, giving rolls with equal
 * primary keys a fixed order.
 */
package com.selrotec.data.repository

import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.comparisons.compareValues

class DeriveRollIndexThenByIdComparator(
    private val primary: kotlin.Comparator<FilmRollEntity>,
) : kotlin.Comparator<FilmRollEntity> {
    override fun compare(a: FilmRollEntity, b: FilmRollEntity): Int {
        val first = primary.compare(a, b)
        if (first != 0) return first
        // Reached only when primary returns 0.
        return compareValues(a.id, b.id)
    }
}
