/*
 * Supplies a stable device UUID kept in two SharedPreferences files. getDeviceUuid reads the
 * primary file first. If that is empty it falls back to the backup file and copies the value back.
 * Only when both are empty does it derive a UUID from ANDROID_ID, or draw a random one, and write
 * it to both.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject

class UserDeviceManager @Inject constructor(
    @ApplicationContext val context: Context
) {
    /**
     * Both preference files are opened lazily, on the first getDeviceUuid call that needs them.
     */
    val primary by lazy {
        context.getSharedPreferences(SelrotecConstants.PREFS_USER_DEVICE, Context.MODE_PRIVATE)
    }
    val backup by lazy {
        context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)
    }

    fun getDeviceUuid(): String {
        // Check primary first
        val stored = primary.getString("device_uuid", null)
        if (!stored.isNullOrEmpty()) {
            return stored
        }

        // Recover from backup if primary was cleared
        val backedUp = backup.getString("device_uuid", null)
        if (!backedUp.isNullOrEmpty()) {
            // Restore to primary
            primary.edit().putString("device_uuid", backedUp).apply()
            android.util.Log.d("UserDeviceManager", "Restored deviceUuid from backup")
            return backedUp
        }

        // Derive a deterministic UUID from ANDROID_ID
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (_: Exception) { null }

        // A null or empty ANDROID_ID, or the one listed value, falls back to a random UUID, which
        // cannot be reproduced once both files are cleared.
        val uuid = if (androidId != null && androidId != "9774d56d682e549c" && androidId.isNotEmpty()) {
            // nameUUIDFromBytes builds a name-based UUID, so the same ANDROID_ID always gives the
            // same UUID after both stores are wiped.
            UUID.nameUUIDFromBytes("selrotec:${androidId}".toByteArray()).toString()
        } else {
            UUID.randomUUID().toString()
        }

        // Store in both
        primary.edit().putString("device_uuid", uuid).apply()
        backup.edit().putString("device_uuid", uuid).apply()
        // Only the first 8 characters go to the log.
        android.util.Log.d("UserDeviceManager", "Generated new deviceUuid: ${uuid.take(8)}...")
        return uuid
    }
}
