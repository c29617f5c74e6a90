/*
 * Gson-mapped record of a split's original URL, asset identifier, thumbnail and output path; any
 * field may be null.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class HalfSplitCloudProbe(
    @SerializedName("originalURL") val originalURL: String?,
    @SerializedName("originalAssetIdentifier") val originalAssetIdentifier: String?,
    @SerializedName("originalThumbnail") val originalThumbnail: String?,
    @SerializedName("outputPath") val outputPath: String?,
)
