/*
 * Carries only a status string answering a thumbnail confirmation request.
 */
package com.selrotec.data.remote.sync

data class ConfirmThumbResponse(
    val status: String
)
