package unnamed

/**
 * Resumes [UserAuthManager.registerAndroidUser] and returns its result.
 */
internal suspend fun UserAuthManager.resumeRegisterAndroidUser(): Any? = registerAndroidUser()
