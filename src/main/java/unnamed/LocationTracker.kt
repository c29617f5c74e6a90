package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Keeps location updates running while at least one screen holds a session ([acquire] with a
 * tag, [release] with the same tag), so a recent fix is at hand for the roll's shooting place.
 */
class LocationTracker(context: Context) : LocationListener {
    private val appContext = context.applicationContext
    private val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private val sessions = LinkedHashSet<String>()
    private var permitted = false
    private var listening = false

    /** The latest fix, or null before the first one. */
    var lastLocation: Location? = null
        private set

    fun refreshPermission() {
        permitted = ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0 ||
            ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == 0
    }

    fun acquire(tag: String) {
        sessions.add(tag)
        update()
    }

    fun release(tag: String) {
        sessions.remove(tag)
        update()
    }

    @SuppressLint("MissingPermission")
    private fun update() {
        val lm = manager ?: return
        val want = permitted && sessions.isNotEmpty()
        if (want && !listening) {
            val provider = lm.getProviders(true).firstOrNull { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER } ?: return
            lastLocation = runCatching { lm.getLastKnownLocation(provider) }.getOrNull()
            runCatching { lm.requestLocationUpdates(provider, 10_000L, 10f, this, Looper.getMainLooper()) }.onSuccess { listening = true }
        } else if (!want && listening) {
            lm.removeUpdates(this)
            listening = false
        }
    }

    override fun onLocationChanged(location: Location) {
        lastLocation = location
    }
}
