/*
 * Holds a user's profile fields; only id is required, the rest optional.
 */
package com.selrotec.data.remote.subscription

data class UserInfo(
    val id: String,
    val phone: String?,
    val nickname: String?,
    val avatarUrl: String? = null,
    val isGuest: Boolean = false,
    val createdAt: String? = null
)
