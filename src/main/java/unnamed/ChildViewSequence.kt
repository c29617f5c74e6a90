package unnamed

import android.view.View
import android.view.ViewGroup

/** The views of [group] and of every group nested in it, each parent before its children. */
fun ChildViewSequence(group: ViewGroup): Sequence<View> = sequence {
    for (index in 0 until group.childCount) {
        yieldAll(ViewTreeSequence(group.getChildAt(index)))
    }
}
