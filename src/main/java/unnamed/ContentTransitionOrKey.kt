/*
 * Puts two roles behind one function object. For kind 0 it picks the navigation enter transition.
 * For kinds 1 to 3 it builds a colon-joined key from a camera, film or lens model's shown fields.
 * The boolean flag means different things per role: it turns on the fade for kind 0, and it picks
 * the dark logo variant in the key builders, so a theme change gives a different key. Any other
 * kind throws.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensModelDto

/** 按 kind 选择用途：0 为进入动画，1–3 分别为相机、胶片、镜头的缓存键。 */
class ContentTransitionOrKey(
    val kind: Byte,
    val animated: Boolean,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                val initialState = arg as AnimatedContentTransitionScope<NavBackStackEntry>
                // Order matters: entering the film roll list, or leaving the login screen, always
                // appears instantly, even when animation is on.
                if (initialState.targetState.destination.route == "filmroll_list") {
                    EnterTransition.None
                } else if (initialState.initialState.destination.route == "login") {
                    EnterTransition.None
                } else if (animated) {
                    fadeIn(
                        animationSpec = tween(durationMillis = 300),
                    )
                } else {
                    EnterTransition.None
                }
            }

            1 -> {
                val camera = arg as CameraModelDto
                listOf(
                    camera.id,
                    camera.coverUrl,
                    camera.displayName,
                    camera.displayBrand,
                    camera.cameraType,
                    cameraBrandLogoSignature(camera, animated),
                ).joinToString(":")
            }

            2 -> {
                val film = arg as FilmModel
                listOf(
                    film.id,
                    film.coverRevision,
                    film.coverUrl,
                    film.coverUrls?.size ?: 0,
                    film.displayBrand,
                    filmBrandLogoSignature(film, animated),
                ).joinToString(":")
            }

            3 -> {
                val lens = arg as LensModelDto
                listOf(
                    lens.id,
                    lens.displayName,
                    listOfNotNull(lens.focalLength, lens.aperture).joinToString(" "),
                    brandLogoSignature(lens.brandLogoUrlLight, lens.brandLogoUrlDark, lens.brandLogoUrl, animated),
                ).joinToString(":")
            }

            else -> throw UnsupportedOperationException("library-internal: TimePickerKt.z")
        }
    }
}

/** The brand logo a row shows: the dark variant in dark mode, else the light one, else the default. */
private fun brandLogoSignature(light: String?, dark: String?, default: String?, isDark: Boolean): String? =
    (if (isDark) dark else light)?.takeIf { it.isNotBlank() } ?: default

private fun cameraBrandLogoSignature(camera: CameraModelDto, isDark: Boolean): String? =
    brandLogoSignature(camera.brandLogoUrlLight, camera.brandLogoUrlDark, camera.brandLogoUrl, isDark)

private fun filmBrandLogoSignature(film: FilmModel, isDark: Boolean): String? =
    brandLogoSignature(film.brandLogoUrlLight, film.brandLogoUrlDark, film.brandLogoUrl, isDark)
