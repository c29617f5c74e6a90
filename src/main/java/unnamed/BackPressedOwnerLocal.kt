/*
 * Exposes a composition local for an mm2 and a composable getter that resolves one by falling back
 * through three sources. The getter first uses a value provided through local. If there is none,
 * it walks a view chain that starts at LocalView. If that also fails, it unwraps LocalContext. It
 * returns null when all three find nothing.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import com.selrotec.R

object BackPressedOwnerLocal {
    /** 显式提供的 back-pressed dispatcher owner，默认不提供 (null). */
    @JvmField
    val local: ProvidableCompositionLocal<mm2?> = compositionLocalOf { null }

    /**
     * 依次查找：显式提供的 owner → View 树上 tag 标记的 owner → Context 包装链中的 owner.
     */
    val current: mm2?
        @Composable
        get() {
            var owner = local.current
            if (owner == null) {
                var ownerView: View? = LocalView.current
                while (ownerView != null) {
                    // Each view is checked for an mm2 stored under the owner tag id. A tag of any
                    // other type counts as a miss, and the walk continues.
                    owner = ownerView.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner) as? mm2
                    if (owner != null) break
                    // The walk steps to whatever q34.w returns for this view. It ends as soon as
                    // that result is null or not a View.
                    ownerView = q34.w(ownerView) as? View
                }
            }
            if (owner == null) {
                var localContext: Context? = LocalContext.current
                // The loop runs only while the context is a ContextWrapper. A base context that is
                // not a wrapper ends the search without being checked against mm2.
                while (localContext is ContextWrapper) {
                    if (localContext is mm2) {
                        owner = localContext
                        break
                    }
                    localContext = localContext.baseContext
                }
            }
            // Null is a normal result here, so callers must handle the case where no source
            // supplied an owner.
            return owner
        }
}
