package com.selrotec.data.model

/** One titled parameter of a camera model, as the catalog lists it. */
data class CameraAttributeDto(
    val title: String = "",
    val value: String = "",
)
