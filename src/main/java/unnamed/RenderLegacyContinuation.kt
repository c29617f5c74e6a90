/*
 * Holds the saved state of the suspendable renderLegacyContactSheet between its suspension points.
 * Each field keeps a local value or an intermediate result, so the function can pick up where it
 * stopped. When resumed, invokeSuspend records the result, marks the state and calls the function
 * again, passing this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModelCatalogContactSheetStyle

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RenderLegacyContinuation(continuation: Continuation<Any?>?) : ContinuationImpl(continuation) {
    var androidContext: Context? = null
    var requestKey: Any? = null
    var requestSource: Any? = null
    var filmRoll: FilmRollEntity? = null
    var pendingInput: Any? = null
    var pendingOutput: Any? = null
    var styleLoader: ContactSheetIndexStyle? = null
    var layoutState: ContactSheetTypefaces? = null
    var title: String? = null
    var subtitle: String? = null
    var firstResult: Any? = null
    var secondResult: Any? = null
    var thirdResult: Any? = null
    var contactSheetStyle: FilmModelCatalogContactSheetStyle? = null
    var items: List<Any?>? = null
    var isLoading: Boolean = false
    var isSelected: Boolean = false
    var scaleX: Float = 0f
    var scaleY: Float = 0f
    var rotation: Float = 0f
    var continuationResult: Any? = null
    /**
     * The top bit, set on each resume, lets the function tell a resumed call from a fresh one. The
     * lower bits track which step it reached.
     */
    var continuationState: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        continuationResult = result
        continuationState = continuationState or Int.MIN_VALUE
        // Passes this object last so the function can read back the fields saved before it
        // suspended.
        return (CardMotionUtils::renderLegacyContactSheet as (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            0f,
            0f,
            false,
            null,
            this,
        )
    }
}
