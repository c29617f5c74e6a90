package unnamed

/** Alipay resultStatus 8000 or 6004: still being processed. */
typealias PayPending = ApiResult.PendingMessage
