package unnamed

import com.selrotec.NativeHomeActivity
import kotlin.coroutines.jvm.internal.ContinuationImpl

class HomeActivityContinuation2(
    val activity: NativeHomeActivity,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var stateIndex: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption, so runReferenceToCopyMigration resumes at stateIndex
        // rather than restarting.
        stateIndex = stateIndex or Int.MIN_VALUE
        // Static read; makes sure the activity class is initialized before the call.
        val flags = NativeHomeActivity.DEFAULT_FLAGS2
        // This continuation is passed back so the method can pick up its saved result.
        return activity.runReferenceToCopyMigration(this)
    }
}
