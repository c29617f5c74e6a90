/*
 * Fetches the sample images for one camera model by passing the id straight to the API call and
 * returning its DTO list.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.remote.SelrotecApi

private class CameraModelSampleImagesFetcher(private val api: SelrotecApi) {
    suspend operator fun invoke(id: String): List<FilmModelSampleImageDto> =
        api.getCameraModelSampleImages(id)
}
