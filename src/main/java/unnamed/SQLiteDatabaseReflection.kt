package unnamed

import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Method

/** Hidden SQLiteDatabase members, looked up once; null where the platform lacks them. */
object SQLiteDatabaseReflection {
    @JvmField
    val threadSessionMethod: Lazy<Method?> = lazy(LazyThreadSafetyMode.NONE) {
        runCatching {
            SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession").also { it.isAccessible = true }
        }.getOrNull()
    }
}
