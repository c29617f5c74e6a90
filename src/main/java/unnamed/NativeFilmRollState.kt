/*
 * Immutable snapshot of one film roll, which may be null, with string-keyed URL maps and a Baidu
 * authentication flag.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

data class NativeFilmRollState(
    val roll: FilmRollEntity?,
    val cloudThumbUrls: Map<String, String>,
    val cloudDetailUrls: Map<String, String>,
    val sessionUrls: Map<String, String>,
    val detailHighUrls: Map<String, String>,
    val isBaiduAuthenticated: Boolean
)
