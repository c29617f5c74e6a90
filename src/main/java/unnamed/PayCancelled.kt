package unnamed

/** Alipay resultStatus 6001: the user left the checkout. */
typealias PayCancelled = ApiResult.ApiRejected
