/*
 * Carries the suspended state of FilmRollViewModel.savePhoto. The fields keep the photo's URI,
 * capture time, photographer, camera, storage, key and user values, plus a loop index and flags,
 * across suspension points. Each resume stores the value in resultField, sets the label's sign bit
 * and calls savePhoto again with null and false arguments and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class HandleContinuation(
    @JvmField val viewModel: FilmRollViewModel,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    /**
     * Holds the current suspension point; its sign bit is set on every resume so savePhoto can
     * tell a resumption from a fresh call.
     */
    @JvmField
    var labelField: Int = 0
    @JvmField
    var parentVar: Any? = null
    @JvmField
    var localUriVar: Any? = null
    @JvmField
    var capturedAtVar: Any? = null
    @JvmField
    var photographerVar: Any? = null
    @JvmField
    var cameraModelVar: Any? = null
    @JvmField
    var storageVar: Any? = null
    @JvmField
    var s3KeyVar: Any? = null
    @JvmField
    var userIdVar: Any? = null
    @JvmField
    var doneVar: Any? = null
    @JvmField
    var fileExistsVar: Boolean = false
    @JvmField
    var storageIdVar: Boolean = false
    @JvmField
    var indexVar: Int = 0
    @JvmField
    var resultField: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.resultField = result.value
        this.labelField = this.labelField or Int.MIN_VALUE
        val scope = FilmRollViewModel.backgroundScope
        return viewModel.savePhoto(null, null, null, false, null, this)
    }
}
