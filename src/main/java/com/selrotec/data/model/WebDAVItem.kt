/*
 * One WebDAV file or folder entry, identified by its path alone.
 */
package com.selrotec.data.model

import java.util.Date

data class WebDAVItem(
    val path: String,
    val name: String,
    val isDirectory: Boolean,
    val size: Long?,
    val lastModified: Date?
) {
    val id: String
        get() = path
}
