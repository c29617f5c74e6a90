/*
 * Exposes a lab's id through get, so FetchLabsIdAccessor[lab] returns that id.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.Lab

private object FetchLabsIdAccessor {
    operator fun get(lab: Lab): String = lab.id
}
