package unnamed

/**
 * The navigation controller as the back-press side sees it. ActivityBackCallback kind 21 hands a
 * system back press to [intercept], which pops the controller's back stack.
 */
interface BackInterceptor {
    fun intercept()
}
