/*
 * A suspend callable that reloads the owner's models, passing false for mode 0 and true for any
 * other mode.
 */
package unnamed

class FlagInvokeLambda(
    private val mode: Byte,
    private val owner: CameraPickerView
) {
    
    suspend operator fun invoke() {
        when (mode) {
            0.toByte() -> {
                owner.loadModels(false)
            }
            else -> {
                owner.loadModels(true)
            }
        }
    }
}
