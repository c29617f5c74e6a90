/*
 * An immutable snapshot of a WebDAV browsing screen. The ByteArray values in thumbnailDataByPath
 * compare by identity, not content, in equals.
 */
package unnamed

import com.selrotec.data.model.WebDAVAccountItem

data class WebDAVUiState(
    val currentPath: String,
    val items: List<WebDAVFileItem>,
    val isLoading: Boolean,
    val errorMessage: String?,
    val selectedItems: Set<WebDAVFileItem>,
    val account: WebDAVAccountItem?,
    val setupError: String?,
    val setupSuccess: String?,
    val isTesting: Boolean,
    @JvmField val thumbnailDataByPath: Map<String, ByteArray>,
)
