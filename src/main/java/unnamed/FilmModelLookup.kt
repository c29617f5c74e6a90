package unnamed

import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel

/** Finds the film model that a (disposable) camera model stands for. */
object FilmModelLookup {
    /** The film with the camera's id, else a disposable film of the same brand and name; null if none. */
    @JvmStatic
    fun findFilm(camera: CameraModelDto, films: List<FilmModel>?): FilmModel? {
        val all = films ?: return null
        return all.firstOrNull { it.id == camera.id }
            ?: all.firstOrNull { it.isDisposable && it.brand.equals(camera.brand, true) && it.name.equals(camera.name, true) }
    }
}
