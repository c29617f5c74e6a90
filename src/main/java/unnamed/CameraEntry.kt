package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One camera of the home camera strip. [id] is the camera model id; [name] the shown name and
 * [cover] the cover image url. Stored and synced as JSON under cameraId/displayName/coverUrl.
 */
data class CameraEntry(
    @SerializedName("cameraId") val id: String? = null,
    @SerializedName("displayName") val name: String? = null,
    @SerializedName("coverUrl") val cover: String? = null,
) {
    val modelId: String? get() = id
    val coverUrl: String? get() = cover

    fun cameraId(): String? = id
    fun modelId(): String? = id
    fun cameraName(): String? = name
    fun label(): String? = cover

    /** The trimmed name, or [fallback] when it is blank. */
    fun resolvedName(fallback: String): String = name?.trim()?.takeIf { it.isNotEmpty() } ?: fallback
    fun displayName(fallback: String): String = resolvedName(fallback)
    fun summary(fallback: String): String = resolvedName(fallback)

    /** The name, else the id, else [fallback]. */
    fun displayLabel(fallback: String): String =
        name?.trim()?.takeIf { it.isNotEmpty() } ?: id?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

    /** Trims every field; null when the entry has neither id nor name. */
    fun normalized(): CameraEntry? {
        val nid = id?.trim()?.takeIf { it.isNotEmpty() }
        val nname = name?.trim().orEmpty()
        if (nid == null && nname.isEmpty()) return null
        return CameraEntry(nid, nname, cover?.trim()?.takeIf { it.isNotEmpty() })
    }
}
