/*
 * Makes Coil cache keys from Uris by dropping every access_token query parameter, so one image
 * fetched with changing tokens maps to one key; Uris that don't parse as HTTP(S) URLs give null.
 */
package com.selrotec.data.remote.coil

import android.net.Uri
import coil.key.Keyer
import coil.request.Options
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class BaiduImageKeyer : Keyer<Uri> {
    override fun key(
        data: Uri,
        options: Options
    ): String? {
        val url = data.toString().toHttpUrlOrNull()
        return url
            ?.newBuilder()
            ?.removeAllQueryParameters(accessToken)
            ?.build()
            ?.toString()
    }

    private companion object {
        const val accessToken = "access_token"
    }
}
