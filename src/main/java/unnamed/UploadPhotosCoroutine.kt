/*
 * Suspend lambda that calls FilmRollViewModel.uploadPhoto for each ID of photoIds with the
 * captured folder name and replace flag. Before each call it saves the loop locals and iterator
 * into fields and sets resumed, so a later resume restores them and continues with the next ID
 * instead of starting over. create builds a fresh instance from the four captured arguments and
 * invoke starts it, giving each invocation its own loop state; the result is Unit once the
 * iterator is exhausted.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** 依次对集合中的每个照片 ID 调用 [FilmRollViewModel.uploadPhoto] 的挂起 lambda。 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")
class UploadPhotosCoroutine(photoIds: Collection<*>, repository2: FilmRollViewModel, folderName2: String, replaceExisting2: Boolean, completion: kotlin.coroutines.Continuation<Any?>?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
        /**
         * Saved copies of the loop locals, written before each upload call and read back on
         * resume.
         */
        var stateA: Any? = null
        var repository: FilmRollViewModel? = null
        var folderName: String? = null
        var iterator: Iterator<*>? = null
        var photoId: Any? = null
        var fileName: Any? = null
        var replaceExisting: Boolean = false
        var index: Int = 0
        var resumed: Boolean = false
        /**
         * Constructor arguments kept so create can build a fresh instance with the same inputs.
         */
        val photoIds: Collection<*> = photoIds
        val repository2: FilmRollViewModel = repository2
        val folderName2: String = folderName2
        val replaceExisting2: Boolean = replaceExisting2

        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit?> {
            return UploadPhotosCoroutine(photoIds, repository2, folderName2, replaceExisting2, completion as kotlin.coroutines.Continuation<Any?>) as kotlin.coroutines.Continuation<Unit?>
        }

        override fun invoke(p1: Any?, p2: Any?): Any? {
            // p2 is the continuation; the first step receives Result.success(Unit), which
            // getOrThrow in the start branch accepts.
            return (create(p1, p2 as Continuation<*>) as UploadPhotosCoroutine).invokeSuspend(Result.success(Unit))
        }

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            val coroutineSuspended = COROUTINE_SUSPENDED
            val stateA: Iterable<*>
            val repository: FilmRollViewModel
            val folderName: String
            val replaceExisting: Boolean
            val index: Int
            val iterator: Iterator<*>
            val fileName: String
            if (this.resumed) {
                if (!this.resumed) {
                    Logger2.logErrorMessage("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val index2: Int = this.index
                val replaceExisting2 = this.replaceExisting
                val fileName2 = this.fileName as String
                val stateA2: Iterator<*> = this.iterator!!
                val folderName2 = this.folderName!!
                val repository3 = this.repository!!
                stateA = this.stateA as Iterable<*>
                // A failed upload resumes with a failed Result; getOrThrow rethrows it, ending the
                // loop and propagating the error.
                result.getOrThrow()
                repository = repository3
                folderName = folderName2
                iterator = stateA2
                fileName = fileName2
                replaceExisting = replaceExisting2
                index = index2
            } else {
                result.getOrThrow()
                stateA = this.photoIds as Iterable<*>
                // The iterator is made once and restored on resume, so handled IDs are not visited
                // again; an empty collection skips the loop and returns Unit with no upload.
                iterator = stateA.iterator()
                repository = this.repository2
                folderName = this.folderName2
                replaceExisting = this.replaceExisting2
                index = 0
            }
            while (iterator.hasNext()) {
                val photoId2 = iterator.next()
                // Each element must be a String; any other element throws ClassCastException.
                val fileName2 = photoId2 as String
                // All locals are stored before the call because a suspending call returns at once
                // and this frame's locals are lost.
                this.stateA = stateA
                this.repository = repository
                this.folderName = folderName
                this.iterator = iterator
                this.photoId = photoId2
                this.fileName = fileName2
                this.replaceExisting = replaceExisting
                this.index = index
                this.resumed = true
                // A return other than COROUTINE_SUSPENDED is ignored and the loop moves straight
                // to the next ID.
                if (repository.uploadPhoto(folderName, fileName2, replaceExisting, this) === coroutineSuspended) {
                    return coroutineSuspended
                }
            }
            return Unit
        }
    }
