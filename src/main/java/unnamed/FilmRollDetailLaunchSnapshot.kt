/*
 * Holds a film roll entity with an untyped map of cloud thumbnail URLs.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

data class FilmRollDetailLaunchSnapshot(
    val roll: FilmRollEntity,
    val cloudThumbUrls: Map<*, *>
)
