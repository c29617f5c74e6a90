/*
 * Adapts a three-argument suspend call to one of three model searches, chosen by the kind byte.
 * Kind 0 searches camera models and kind 1 lens models on a FilmRollViewModel. Any other kind
 * searches lens models through the confirm activity's view model.
 */
package unnamed

import com.selrotec.NativeCreateFilmRollConfirmActivity

class ModelSearchLambda(
    val owner: Any,
    val kind: Byte,
) : suspend (String, String, Int) -> Any? {
    override suspend fun invoke(first: String, second: String, number: Int): Any? {
        return when (kind.toInt()) {
            0 -> (owner as FilmRollViewModel).searchCameraModels(first, second, number)
            1 -> (owner as FilmRollViewModel).searchLensModels(first, second, number)
            else -> (owner as NativeCreateFilmRollConfirmActivity).getViewModel().searchLensModels(
                first,
                second,
                number
            )
        }
    }
}
