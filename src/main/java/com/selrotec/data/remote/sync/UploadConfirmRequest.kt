/*
 * Pairs a list of confirmed photos with a list of failed ones.
 */
package com.selrotec.data.remote.sync

data class UploadConfirmRequest(
    val confirmed: List<ConfirmedPhoto>,
    val failed: List<FailedPhoto>
)
