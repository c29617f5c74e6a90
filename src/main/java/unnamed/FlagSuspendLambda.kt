package unnamed

class FlagSuspendLambda(
    val owner: LensPickerView,
    val mode: Byte,
) {
    suspend operator fun invoke() {
        // Static read; makes sure the owner class is initialized before the call.
        val initialMode = LensPickerView.INITIAL_MODE
        // Any nonzero mode byte means true.
        owner.loadLenses(mode.toInt() != 0)
    }
}
