/*
 * When the owner is enabled, hands its progress events to the onProgress callback as a guarded
 * flow. After the callback returns, it throws IllegalStateException unless that flow was
 * collected.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ProgressFlowCollector(private val owner: SettingsToggle) {
    suspend fun collect() {
        if (!owner.isEnabled()) {
            return
        }

        // Set once the handed-out flow has been collected to completion
        val hasRegistered = Ref.BooleanRef()
        val collector = SessionEventQueue(owner.progressEvents, true)
        val wrapper = SetFlagOnCompletion(hasRegistered, null)
        val guardedCollector = CatchingFlow(collector, wrapper)
        owner.onProgress.invoke(guardedCollector)

        if (!hasRegistered.element) {
            throw IllegalStateException("You must collect the progress flow")
        }
    }
}
