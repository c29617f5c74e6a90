package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/** 单胶片模板真实样张 */
data class FilmModelSampleImageDto(
    val id: String,
    @SerializedName(value = "imageUrl", alternate = ["image_url"])
    val imageUrl: String? = null,
    @SerializedName(value = "imageObjectKey", alternate = ["image_object_key"])
    val imageObjectKey: String? = null,
    val title: String? = null,
    val note: String? = null,
    @SerializedName(value = "sortOrder", alternate = ["sort_order"])
    val sortOrder: Int? = null,
)
