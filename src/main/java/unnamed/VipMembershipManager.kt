package unnamed

/** Records why device authentication was refused, for the diagnostic log. */
object VipMembershipManager {
    @JvmStatic
    fun fail(message: String) {
        AppLogger.log(LogCategory.ERROR, "Auth: 设备认证被拒绝", message)
    }
}
