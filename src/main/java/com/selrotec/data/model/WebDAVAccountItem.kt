/*
 * Holds one saved WebDAV login and derives two values from it on every access: a hex id and a
 * title for display.
 */
package com.selrotec.data.model

import java.security.MessageDigest
import java.util.Locale

data class WebDAVAccountItem(
    val baseURLString: String,
    val username: String,
    val displayName: String?,
    val provider: WebDAVProvider = WebDAVProvider.GENERIC
) {
    val id: String
        get() {
            val raw = "${baseURLString.lowercase(Locale.ROOT)}|${username.lowercase(Locale.ROOT)}"
            val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
            // Each of the 32 digest bytes becomes two hex digits, giving a 64-character id.
            return digest.joinToString("") { "%02x".format(it) }
        }

    val title: String
        get() {
            if (!displayName.isNullOrEmpty()) {
                return displayName
            }
            if (username.isNotEmpty()) {
                // For "alice@host" the title is "alice"; a username starting with "@" gives the
                // full username instead.
                val atIndex = username.indexOf("@")
                if (atIndex != -1) {
                    val prefix = username.substring(0, atIndex)
                    if (prefix.isNotEmpty()) {
                        return prefix
                    }
                }
                return username
            }
            return "WebDAV 服务器"
        }
}
