package unnamed

import android.content.Context
import com.baidu.location.LocationClient
import com.selrotec.data.model.LocationInfo
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app's one Baidu location client: [start] and [stop] turn fixes on and off, and each usable
 * fix arrives on [locationFlow].
 */
class FontCache private constructor(context: Context) {
    /** Builds the single instance. */
    object Creator {
        @Volatile
        private var created: FontCache? = null

        fun create(context: Context): FontCache = created ?: synchronized(this) {
            created ?: FontCache(context.applicationContext ?: context).also { created = it }
        }
    }

    companion object {
        @JvmField
        val instance = Creator
    }

    val locationFlow = MutableSharedFlow<LocationInfo>(replay = 1, extraBufferCapacity = 8)

    private val client = LocationClient(context).apply { registerLocationListener(BaiduLocationListener(this@FontCache)) }

    fun start() {
        client.start()
    }

    fun stop() {
        client.stop()
    }
}
