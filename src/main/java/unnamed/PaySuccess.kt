package unnamed

/** Alipay resultStatus 9000. */
typealias PaySuccess = ApiResult.Success
