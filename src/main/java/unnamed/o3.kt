/*
 * Resolves the Activity behind a context at construction. f finishes that Activity, and c always
 * throws.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

@ui2("activity")
open class o3(context: Context) : vi2<vg2>() {
    @JvmField
    val activity: Activity?

    init {
        // Follows ContextWrapper base contexts and stays null if no Activity appears in the chain.
        activity = generateSequence(context) { if (it is ContextWrapper) it.baseContext else null }
            .firstOrNull { it is Activity } as? Activity
    }

    final override fun c(wrapper: vg2): vg2 {
        throw IllegalStateException(
            ("Destination " + (wrapper as ActivityDestination).b.a
                    + " does not have an Intent set.")
        )
    }

    /**
     * Returns false when no Activity was found.
     */
    final override fun f(): Boolean {
        if (activity != null) {
            activity.finish()
            return true
        }
        return false
    }
}
