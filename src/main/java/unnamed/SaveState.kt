package unnamed

/** Whether a bitmap save is running. */
enum class SaveState {
    Idle,
    Saving,
}
