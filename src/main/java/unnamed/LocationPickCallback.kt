/*
 * Serves two screens, chosen by kind. Kind 0 marks the Baidu auth screen loaded and runs the auth
 * callback coroutine with the value as a URL string. Any other kind keeps the LocationInfo entries
 * of the value list and saves them to the roll in a coroutine. A target or value of the wrong type
 * fails its cast.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.LocationInfo
import kotlinx.coroutines.launch

/**
 * kind 0: the Baidu login's callback URL, handled on [target], a [NativeBaiduAuthActivity].
 * kind 1: the locations picked for the roll [extra] on [target], a [NativeFilmRollDetailActivity].
 */
class LocationPickCallback(
    private val target: Any?,
    private val extra: Any?,
    private val kind: Byte,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind.toInt()) {
            0 -> {
                val activity = target as NativeBaiduAuthActivity
                // Set before the coroutine starts, so it is already true when invoke returns.
                activity.authLoaded = true
                activity.lifecycleScope.launch { BaiduAuthCallbackCoroutine(activity, value as String)() }
            }
            else -> {
                val activity = target as NativeFilmRollDetailActivity
                val roll = extra as FilmRollEntity
                // Non-LocationInfo items are dropped silently; the update receives an ArrayList
                // copy.
                val locations = ArrayList((value as List<*>).filterIsInstance<LocationInfo>())
                activity.lifecycleScope.launch {
                    PhotoMatchCoroutine().updateRollLocations(activity.getRollViewModel(), roll.id, locations)
                }
            }
        }
    }
}
