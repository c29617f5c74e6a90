/*
 * Retrofit API for device bootstrap; returning the raw Response<ResponseBody> leaves status checks
 * and body parsing to the caller.
 */
package com.selrotec.data.remote.device

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface DeviceApi {

    @POST("api/device/bootstrap")
    suspend fun bootstrap(@Body request: BootstrapDebugRequest): Response<ResponseBody>
}
