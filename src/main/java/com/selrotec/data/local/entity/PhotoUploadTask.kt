/*
 * Defines the Room row that tracks one photo's upload, keyed by photo ID so each photo has at most
 * one task, with indexes so tasks can be looked up by roll or by status.
 */
package com.selrotec.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 照片上传任务实体
 */
@Entity(
    tableName = "photo_upload_tasks",
    indices = [
        Index(value = ["photoId"]),
        Index(value = ["filmRollId"]),
        Index(value = ["status"])
    ]
)
data class PhotoUploadTask(
    @PrimaryKey
    val photoId: String, // 关联Photo的ID
    val filmRollId: String,
    val sourcePath: String, // 原始路径
    val sourceType: String,
    val fileSize: Long,
    val mimeType: String,
    val status: String,
    val cloudKey: String? = null,
    val retryCount: Int = 0,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val fileName: String = ""
)
