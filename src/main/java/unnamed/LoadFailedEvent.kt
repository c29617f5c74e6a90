package unnamed

/** Download progress of the update APK, in percent. */
data class LoadFailedEvent(val error: Int) : UiEvent() {
    /**
     * Prints as Progress(...), like the other update events.
     */
    override fun toString(): String = "Progress(progress=$error)"
}
