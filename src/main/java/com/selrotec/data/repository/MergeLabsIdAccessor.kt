/*
 * Exposes a lab's id through get, so MergeLabsIdAccessor[l] returns that id.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.Lab

private object MergeLabsIdAccessor {
    operator fun get(l: Lab): String = l.id
}
