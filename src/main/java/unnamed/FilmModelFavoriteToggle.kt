/*
 * Handles a FilmModel chosen on the film-roll creation screen. Kind 0 opens the confirm screen,
 * kind 1 toggles the model's favorite status, and any other kind shows a short toast from a string
 * resource. The toggle keeps three stored collections of the favorites store in step: the ordered
 * favorite id list, removal ids keyed by favorite key, and tombstones carrying a restored flag.
 * Every kind-1 call ends by incrementing the store's change counter.
 */
package unnamed

import android.widget.Toast
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.R
import com.selrotec.data.model.FilmModel
import java.util.UUID

internal class FilmModelFavoriteToggle(private val activity: NativeCreateFilmRollActivity, private val kind: Byte) : (FilmModel) -> Unit {
    override fun invoke(model: FilmModel) {
        when (kind.toInt()) {
            0 -> {
                NativeCreateFilmRollActivity.startConfirmActivity(activity, model)
            }
            1 -> {
                val favoritesStore = activity.filmModelFavoritesStore
                val currentKey = AppPreferences.favoriteKey(model.id)
                // A null key counts as not favorited and goes to the add branch, where the key is
                // null again and nothing is stored, so only the counter changes.
                if (currentKey != null && favoritesStore.favoriteIdSet().contains(currentKey)) {
                    val appPreferences = activity.filmModelFavoritesStore
                    val key = AppPreferences.favoriteKey(model.id)
                    if (key != null) {
                        appPreferences.setFavoriteIds(appPreferences.favoriteIds().filter { it != key })
                        val tombstones = appPreferences.tombstones()
                        // When an unrestored tombstone exists for the key, a pending removal id is
                        // dropped instead of a new one being recorded.
                        if (tombstones.any { it.modelId == key && !it.restored }) {
                            val removals = appPreferences.removalIds().toMutableMap()
                            if (removals.remove(key) != null) {
                                appPreferences.setRemovalIds(removals)
                            }
                        } else {
                            // Record the removal under a fresh id
                            val removals = appPreferences.removalIds().toMutableMap()
                            // Overwrites any earlier removal id for this key.
                            removals[key] = UUID.randomUUID().toString()
                            appPreferences.setRemovalIds(removals)
                        }
                    }
                } else {
                    val appPreferences = activity.filmModelFavoritesStore
                    val key = AppPreferences.favoriteKey(model.id)
                    if (key != null) {
                        // Puts the key first and removes any earlier copy, so it appears once,
                        // e.g. [b, a] with a added gives [a, b].
                        appPreferences.setFavoriteIds(listOf(key) + appPreferences.favoriteIds().filter { it != key })
                        val tombstones = appPreferences.tombstones()
                        if (tombstones.any { it.modelId == key && !it.restored }) {
                            // Marks every unrestored tombstone for this key as restored and keeps
                            // all other entries unchanged.
                            appPreferences.setTombstones(
                                tombstones.map {
                                    if (it.modelId == key && !it.restored) it.copy(restored = true) else it
                                },
                            )
                        }
                        val removals = appPreferences.removalIds().toMutableMap()
                        // Writes back only when a removal id was actually present for the key.
                        if (removals.remove(key) != null) {
                            appPreferences.setRemovalIds(removals)
                        }
                    }
                }
                // Runs after both branches, including when the key is null.
                val counter = activity.filmModelFavoritesStore.changeCounter
                counter.value = counter.value + 1
            }
            else -> {
                Toast.makeText(activity, activity.getString(R.string.film_model_organize_inventory_soon), 0).show()
            }
        }
    }
}
