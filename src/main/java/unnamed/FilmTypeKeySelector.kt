package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel

/** The film of a roll as its sort key: the matched model's display name, else the roll's own. */
class FilmTypeKeySelector(private val viewModel: FilmRollViewModel, private val models: List<*>?) : (Any?) -> String? {
    override fun invoke(roll: Any?): String? {
        roll as FilmRollEntity
        return SelrotecUtils.resolveRollDisplayName(roll, models.orEmpty().filterIsInstance<FilmModel>())
    }
}
