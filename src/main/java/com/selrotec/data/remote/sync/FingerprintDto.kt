/*
 * Size, width and height default to 0; every other field defaults to null.
 */
package com.selrotec.data.remote.sync

data class FingerprintDto(
    val displayName: String? = null,
    val size: Long = 0,
    val dateTaken: Long? = null,
    val width: Int = 0,
    val height: Int = 0,
    val mimeType: String? = null,
    val sha1: String? = null
)
