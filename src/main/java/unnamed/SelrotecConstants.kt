/*
 * Holds one compile-time string constant, which Kotlin inlines wherever it is used.
 */
package unnamed

object SelrotecConstants {
    const val PREFS_USER_DEVICE = "selrotec_user_device"
}
