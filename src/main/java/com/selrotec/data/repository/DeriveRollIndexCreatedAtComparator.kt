/*
 * Orders film roll entities by createdAt, ascending; equal timestamps compare as 0, so ties need a
 * further key.
 */
package com.selrotec.data.repository

import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.comparisons.compareValues

class DeriveRollIndexCreatedAtComparator : kotlin.Comparator<FilmRollEntity> {
    override fun compare(a: FilmRollEntity, b: FilmRollEntity): Int =
        compareValues(a.createdAt, b.createdAt)
}
