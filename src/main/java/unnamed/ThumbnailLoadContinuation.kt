/*
 * Holds the suspended state of buildContactSheetThumb on ContactSheetThumbLoader between
 * suspension points. This state covers the context, the image loader and the photo, plus spilled
 * locals, a loop iterator and the current element. On resume, invokeSuspend stores the result,
 * marks the label and calls buildContactSheetThumb again with null, zero and false arguments and
 * this object. The method then reads its real state back from these fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import coil.ImageLoader
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ThumbnailLoadContinuation(val owner: ContactSheetThumbLoader, completion: ContinuationImpl?): ContinuationImpl(completion) {
        var androidContext: Context? = null
        var imageLoader: ImageLoader? = null
        var photo: Photo? = null
        var spilledObject1: Any? = null
        var spilledObject2: Any? = null
        var spilledObject3: Any? = null
        var spilledObject4: Any? = null
        var spilledString1: String? = null
        var iterator: Iterator<Any?>? = null
        var current: Any? = null
        var spilledString2: String? = null
        var spilledInt1 = 0
        var spilledInt2 = 0
        var spilledInt3 = 0
        var spilledFloat1 = 0f
        var spilledFloat2 = 0f
        var spilledFlag1 = false
        var spilledFlag2 = false
        var result: Any? = null
        /**
         * Records which suspension point to resume at, and its sign bit is set on each resume.
         */
        var label = 0


        override fun invokeSuspend(result: Result<Any?>): Any? {
            this.result = result
            // Setting the sign bit marks the call as a resumption. For example, label 2 becomes
            // Int.MIN_VALUE or 2, so the method can tell it apart from a fresh call.
            label = label or Int.MIN_VALUE
            return (owner::buildContactSheetThumb as (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, 0, 0, 0f, 0f, false, false, null, this)
        }
    }
