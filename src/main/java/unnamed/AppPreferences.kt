package unnamed

/** Keys of the stored user preferences. */
object AppPreferences {
    /** The key a film model is stored under among the favourites: its trimmed id, null when blank. */
    @JvmStatic
    fun favoriteKey(modelId: String?): String? = modelId?.trim()?.takeIf { it.isNotEmpty() }
}
