package unnamed

import android.content.Context

/** Measures the window a context draws into. */
interface WindowMetricsSource {
    fun computeWindowMetrics(context: Context, densityProvider: DensityProvider): WindowMetricsInfo
}
