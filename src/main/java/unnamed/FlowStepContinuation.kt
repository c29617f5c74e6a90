package unnamed

/**
 * Resumes [UserAuthManager.flow] and returns its result.
 */
internal suspend fun UserAuthManager.resumeRegisterAndroidUser(): Any? = flow()
