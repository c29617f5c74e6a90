package unnamed

import android.view.View
import android.view.ViewGroup

// The view itself first, then the views inside it when it is a group.
fun ViewTreeSequence(view: View): Sequence<View> = sequence {
    yield(view)
    // A view that is not a group yields only itself.
    if (view is ViewGroup) {
        yieldAll(ChildViewSequence(view))
    }
}
