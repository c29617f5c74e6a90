/*
 * Wraps a Kotlin Ref.ObjectRef in a BaseCallback subclass that holds it.
 */
package unnamed

import kotlin.jvm.internal.Ref

class RefHolder(val ref: Ref.ObjectRef<*>) : BaseCallback()
