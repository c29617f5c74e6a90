package unnamed

/** Any failed Alipay outcome, with the text shown to the user. */
typealias PayFailed = FailedState
