package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrotec.data.remote.sync.FilmModelFavoriteTombstone
import com.selrotec.data.remote.sync.FilmModelFavoritesSyncPayload
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The film models the user marked as favourites, newest first, with the tombstones and pending
 * removals that sync needs. [changeCounter] goes up on every change.
 */
class FilmModelFavoritesStore(context: Context) {
    private val prefs = context.getSharedPreferences("selrotec_film_model_favorites", Context.MODE_PRIVATE)
    private val gson = Gson()

    val changeCounter = MutableStateFlow(0)
    val revision: StateFlow<Int> get() = changeCounter

    fun favoriteIds(): List<String> = read("favorite_ids", object : TypeToken<List<String>>() {}) ?: emptyList()

    fun favoriteIdSet(): Set<String> = favoriteIds().toSet()

    fun setFavoriteIds(ids: List<String>) = write("favorite_ids", ids)

    fun tombstones(): List<FilmModelFavoriteTombstone> =
        read("tombstones", FavoriteTombstoneListType()) ?: emptyList()

    fun setTombstones(tombstones: List<FilmModelFavoriteTombstone>) = write("tombstones", tombstones)

    /** Pending removals: model id to the deletion id sent with it. */
    fun removalIds(): Map<String, String> = read("removal_ids", object : TypeToken<Map<String, String>>() {}) ?: emptyMap()

    fun setRemovalIds(removals: Map<String, String>) = write("removal_ids", removals)

    /** The payload and the server's updatedAt of the last sync, so the next one tells local and remote changes apart. */
    fun syncedPayload(): FilmModelFavoritesSyncPayload? = read("synced_payload", object : TypeToken<FilmModelFavoritesSyncPayload>() {})

    fun syncedUpdatedAt(): String? = prefs.getString("synced_updated_at", null)

    fun setSynced(payload: FilmModelFavoritesSyncPayload, updatedAt: String?) {
        write("synced_payload", payload)
        prefs.edit().putString("synced_updated_at", updatedAt).apply()
    }

    private fun <T> read(key: String, type: TypeToken<T>): T? {
        val raw = prefs.getString(key, null) ?: return null
        // Corrupt JSON reads as nothing stored.
        return runCatching { gson.fromJson<T>(raw, type.type) }.getOrNull()
    }

    private fun write(key: String, value: Any) {
        prefs.edit().putString(key, gson.toJson(value)).apply()
    }
}
