package unnamed

import android.content.Context

/** The display density a context draws with. */
interface DensityProvider {
    fun density(context: Context): Float
}
