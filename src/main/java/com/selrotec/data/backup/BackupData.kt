/*
 * Describes a backup snapshot for Gson to serialize. It holds film roll records, an optional
 * WebDAV account and password, an authorization map, and device and build identifiers.
 */
package com.selrotec.data.backup

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.WebDAVAccountItem
import com.google.gson.annotations.SerializedName

/**
 * Only exportedAt and filmRolls have no defaults, so whoever builds a backup must supply both.
 * version defaults to 1 and versionCode to 0. Every other field defaults to null, so it can be
 * left out.
 */
data class BackupData(
    val version: Int = 1,
    @SerializedName("exportedAt") val exportedAt: String,
    @SerializedName("filmRolls") val filmRolls: List<FilmRollEntity>,
    @SerializedName("webdavAccount") val webdavAccount: WebDAVAccountItem? = null,
    @SerializedName("webdavPassword") val webdavPassword: String? = null,
    @SerializedName("baiduAuthData") val baiduAuthData: Map<String, Any>? = null,
    @SerializedName("deviceId") val deviceId: String? = null,
    @SerializedName("buildType") val buildType: String? = null,
    @SerializedName("versionCode") val versionCode: Int = 0,
    @SerializedName("appSignature") val appSignature: String? = null
)
