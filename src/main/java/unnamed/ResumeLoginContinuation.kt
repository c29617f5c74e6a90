/*
 * Continuation that, when resumed, calls UserAuthManager.loginWithSms again with null arguments
 * and itself as the continuation, passing COROUTINE_SUSPENDED up unchanged and otherwise wrapping
 * the value in Result.success. The suppression lets it extend the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.remote.subscription.LoginResponse
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** 挂起后恢复时重新进入 [UserAuthManager.loginWithSms] 的续体，结果包装为 [Result]。 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
class ResumeLoginContinuation(repository: UserAuthManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
        /**
         * None of these fields is read in this class; invokeSuspend writes only resultValue and
         * resumeLabel.
         */
        var stateA: Any? = null
        var stateB: Any? = null
        var stateC: Any? = null
        var stateD: Any? = null
        var stateE: Any? = null
        var loginResponse: LoginResponse? = null
        var stateG: Any? = null
        var resultValue: Any? = null
        var resumeLabel: Int = 0
        val repository: UserAuthManager = repository

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            this.resultValue = result.value;
            // Or-ing with Integer.MIN_VALUE sets only the sign bit, so a label of 2 becomes
            // 0x80000002 and the lower bits stay as they were.
            this.resumeLabel = this.resumeLabel or Integer.MIN_VALUE;
            val loginResponse = (repository::loginWithSms as (Any?, Any?, Continuation<Any?>) -> Any?)(null, null, this)
            if (loginResponse === COROUTINE_SUSPENDED) {
                return loginResponse
            }
            return Result.success(loginResponse)
        }
    }
