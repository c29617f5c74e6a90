/*
 * Carries resume state for the suspending FileTreeUtils.walkDirectoryTree, with fields for its
 * sequence scope, file system, work queue and iteration position. invokeSuspend records the
 * incoming result and calls walkDirectoryTree again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.ArrayDeque
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.sequences.SequenceScope
import okio.FileSystem
import okio.Path

internal class TreeWalkContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion)
   {
      var scope: SequenceScope<Any?>? = null
      var childFinder: FileSystem? = null
      var queue: ArrayDeque<Any?>? = null
      var currentSource: Path? = null
      var iterator: Iterator<Any?>? = null
      var firstFlag = false
      var secondFlag = false
      var result: Any? = null
      var label: Int = 0

      public override fun invokeSuspend(
      `$result`: Result<Any?>
      ): Any? {
         result = `$result`.value
         // ORing in the sign bit leaves the low bits of label, which hold the resume point,
         // unchanged.
         label = label or Int.Companion.MIN_VALUE
         return FileTreeUtils.walkDirectoryTree(null, null, null, null,
             false, false, this)
      }
   }
