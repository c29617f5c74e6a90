package unnamed

import com.selrotec.data.model.Photo

/**
 * Labels one preview photo of a home roll for the roll's grid key: its id, the image it shows
 * and the layout option stored for it, so the key changes when any of them does.
 */
class RollPreviewLabel(private val view: HomeRollListView, private val layoutOptions: Map<*, *>) : (Photo) -> CharSequence {
    override fun invoke(photo: Photo): CharSequence =
        photo.id + "|" + (photo.thumbnail ?: photo.url) + "|" + (layoutOptions[photo.id] ?: "")
}
