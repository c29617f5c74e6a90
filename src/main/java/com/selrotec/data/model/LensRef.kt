/*
 * Pairs a lens ID with its display name; both default to empty.
 */
package com.selrotec.data.model

data class LensRef(
    val id: String = "",
    val name: String = ""
)
