/*
 * Exposes a camera model DTO's id through get, so RefreshCameraModelsIdAccessor[m] returns it.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.CameraModelDto

private object RefreshCameraModelsIdAccessor {
    operator fun get(m: CameraModelDto): String = m.id
}
