/*
 * Gson type token for deserializing a generic list of favorite tombstones.
 */
package unnamed

import com.selrotec.data.remote.sync.FilmModelFavoriteTombstone
import com.google.gson.reflect.TypeToken

class FavoriteTombstoneListType : TypeToken<List<FilmModelFavoriteTombstone>>()
