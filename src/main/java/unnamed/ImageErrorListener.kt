package unnamed

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest

/** Shows [errorLabel] when the image request fails. */
class ImageErrorListener(private val errorLabel: View) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        errorLabel.visibility = View.VISIBLE
    }
}
