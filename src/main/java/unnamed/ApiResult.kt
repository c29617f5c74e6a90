package unnamed

/** Outcome of an Alipay checkout, read from the SDK's resultStatus; [FailedState] is the failure. */
sealed class ApiResult {
    /** resultStatus 9000: paid; [resultStr] holds the signed result with the trade number. */
    data class Success(val resultStr: String) : ApiResult()

    /** resultStatus 8000 or 6004: the outcome is still being processed. */
    data class PendingMessage(val resultStr: String) : ApiResult()

    /** resultStatus 6001: the user left the checkout. */
    object ApiRejected : ApiResult()
}
