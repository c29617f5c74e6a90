/*
 * Lists root's direct children and walks each one in preorder with the shared walker, passing the
 * deep flag and a stack that starts with root.
 */
package unnamed

import kotlin.sequences.SequenceScope
import okio.FileSystem
import okio.Path

/** 以 root 为栈底，从 root 的每个子项开始遍历目录树。 */
suspend fun SequenceScope<Path>.treeWalkSequence(
    root: Path,
    childProvider: FileSystem,
    deep: Boolean,
) {
    val stack = ArrayDeque<Path>()
    stack.addLast(root)
    for (next in childProvider.list(root)) {
        with(SelrotecUtils) { walkDirectoryTree(childProvider, stack, next, deep, postorder = false) }
    }
}
