/*
 * Content lambda for a NavHost. Under a trace it emits start and end events around its work. It
 * opens one of two replace groups, depending on whether an entry remains after the lookup, and
 * always closes it. A non-null entry is rendered through provideEntryOwners with the saveable
 * state holder and a remembered composable that wraps EntryContentLambda.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * NavHost 的内容 composable。
 *
 * - 未在 popping 且过渡当前状态不是 [targetEntry] 时，用 backStackEntries 中最后一个与传入 entry 相等的项替换它，
 *   找不到则为 null；
 * - null 时不渲染内容；否则用 `rememberComposableLambda` 包一层 composable，交给 saveableStateHolder 渲染。
 */
class NavHostContentLambda(
    val transitionState: SeekableTransitionState<BackStackEntry>,
    val targetEntry: BackStackEntry,
    val saveableStateHolder: SaveableStateHolder,
    val isPopping: MutableState<Boolean>,
    val backStackEntries: State<List<BackStackEntry>>,
) : Function4<AnimatedContentScope, BackStackEntry?, Composer, Int, Unit> {

    override fun invoke(
        p1: AnimatedContentScope,
        cg: BackStackEntry?,
        composer: Composer,
        intValue: Int,
    ) {
        var localCg = cg
        if (isTraceInProgress()) {
            traceEventStart(
                820763100, intValue, -1,
                "androidx.navigation.compose.NavHost.<anonymous> (NavHost.kt:697)",
            )
        }
        // When a pop is in progress, or the transition has already settled on targetEntry, the
        // entry that was passed in is used unchanged.
        val areEqual = transitionState.currentState == targetEntry
        if (!isPopping.value && !areEqual) {
            val progressBackStackEntry = backStackEntries.value.lastOrNull {
                localCg == it
            }
            localCg = progressBackStackEntry
        }
        if (localCg == null) {
            // Different group keys for the null and non-null branches keep them in separate
            // groups, so switching between them replaces the slot content.
            composer.startReplaceGroup(105930796)
        } else {
            composer.startReplaceGroup(-1520603531)
            // The remembered lambda captures the resolved entry and the AnimatedContentScope, and
            // provideEntryOwners renders it with the saveable state holder.
            EmptyTables.provideEntryOwners(
                localCg, saveableStateHolder,
                ComposableLambdaKt.rememberComposableLambda(-1263531443, true, EntryContentLambda(localCg, p1), composer, 54),
                composer,
                384,
            )
        }
        // A single endReplaceGroup closes whichever group was started, so each branch must start
        // exactly one.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
