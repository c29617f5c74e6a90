package unnamed

import android.os.BadParcelableException
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.selrotec.data.model.CameraModelDto
import kotlinx.coroutines.CoroutineScope

/**
 * Static helpers R8 merged into one class: the lifecycle coroutine scope of an owner, the marker
 * objects of the flow operators and saved-state key checks.
 */
abstract class LifecycleScopes {
    companion object {
        @JvmField
        val FLAG: Int = 0

        /** Marks "no value yet" (and a stored null) in the distinct and sampling operators. */
        @JvmField
        val NO_VALUE: Any = Symbol("NULL")

        @JvmField
        val NULL_VALUE: Any = NO_VALUE

        @JvmField
        val UNINITIALIZED: Any = NO_VALUE

        @JvmField
        val DONE: Any = Symbol("DONE")

        @JvmStatic
        fun scopeOf(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

        @JvmStatic
        fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

        /** The picked camera first, then the other available cameras in their order. */
        @JvmStatic
        fun withCamera(camera: CameraModelDto, available: List<CameraModelDto>): List<CameraModelDto> =
            listOf(camera) + available.filter { it.id != camera.id }

        /** Reads [bundle] with this app's class loader; null when it holds an unknown parcelable. */
        @JvmStatic
        fun unwrapBundle(bundle: Bundle): Bundle? {
            bundle.classLoader = LifecycleScopes::class.java.classLoader
            return try {
                bundle.isEmpty
                bundle
            } catch (e: BadParcelableException) {
                null
            }
        }

        @JvmStatic
        fun missingKeyError(key: String): Nothing = throwMissingKey(key)

        @JvmStatic
        fun throwMissingKey(key: String): Nothing = throw IllegalArgumentException(
            "No valid saved state was found for the key '$key'. It may be missing, null, or not of the expected type."
        )
    }

    private class Symbol(val name: String) {
        override fun toString(): String = "<$name>"
    }
}
