package unnamed

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat

/** Whether the app may read the device's photos. */
object MediaPermissions {
    /**
     * API 34 and later accept full image access or user-selected partial access, API 33 image
     * access, older levels external storage.
     */
    @JvmStatic
    fun hasReadPermission(context: Context): Boolean {
        fun granted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == 0
        val sdk = Build.VERSION.SDK_INT
        return when {
            sdk >= 34 -> granted("android.permission.READ_MEDIA_IMAGES") || granted("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
            sdk >= 33 -> granted("android.permission.READ_MEDIA_IMAGES")
            else -> granted("android.permission.READ_EXTERNAL_STORAGE")
        }
    }
}
