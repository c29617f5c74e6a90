package unnamed

import android.content.Context

// One-argument callback of a [LocationPickerView] whose body is chosen by [kind].
class ScreenCallbackLambda(
    val controller: LocationPickerView,
    val kind: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val view = controller
        return when (kind.toInt()) {
            0 -> {
                view.setListTopPadding(p1 as Int)
                Unit
            }
            1 -> {
                // Result of the location permission request.
                @Suppress("UNCHECKED_CAST") val results = p1 as Map<String, Boolean>
                // Either fine or coarse location counts as granted. A missing key counts as
                // denied.
                val granted =
                    results["android.permission.ACCESS_FINE_LOCATION"] == true ||
                        results["android.permission.ACCESS_COARSE_LOCATION"] == true
                if (granted) {
                    // Re-read, so the store that starts the fixes sees the grant.
                    view.locationStore.refreshPermission()
                    view.locationFailed = false
                    view.requestLocation()
                } else {
                    // On denial the list is refreshed without requesting a location.
                    view.refreshList()
                }
                Unit
            }
            else -> {
                // The cast requires p1 to be a Context, although only topBar is returned.
                p1 as Context
                view.topBar
            }
        }
    }
}
