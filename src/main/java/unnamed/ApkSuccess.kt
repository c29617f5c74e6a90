/*
 * Carries the APK file of a successful result as a UiEvent, printed as Success.
 */
package unnamed

import java.io.File

data class ApkSuccess(val apkFile: File) : UiEvent() {
    override fun toString(): String = "Success(apkFile=$apkFile)"
}
