/*
 * Holds an optional lens id and name; both default to null.
 */
package com.selrotec.data.remote.sync

data class LensRefDto(
    val id: String? = null,
    val name: String? = null,
)
