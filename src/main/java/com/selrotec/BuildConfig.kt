package com.selrotec

/** Build constants that the Android Gradle plugin would generate. */
object BuildConfig {
    const val BUILD_TYPE = "release"

    /** Turns on the gallery's low-memory stress pass; off in release builds. */
    const val LOW_RES_SMOKE = false
}
