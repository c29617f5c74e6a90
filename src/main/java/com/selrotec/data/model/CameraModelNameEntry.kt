package com.selrotec.data.model

/** Another name a camera model is known by; the primary ones are listed first. */
data class CameraModelNameEntry(
    val value: String = "",
    val isPrimary: Boolean = false,
)
