package unnamed

/** Tags of the WorkManager-style log lines. */
object LogTag {
    @JvmField
    val NETWORK_CONSTRAINT = LogHelper.tagWithPrefix("NetworkRequestConstraintController")

    @JvmField
    val TAG = NETWORK_CONSTRAINT
}
