package unnamed

import androidx.compose.runtime.Composer

/** Re-runs PrivacyPolicyDialog with the same callbacks when its restart scope is invalidated. */
class ComposableRestartLambda(
    private val onFinish: () -> Unit,
    private val onExit: () -> Unit,
    private val changed: Int,
    private val kind: Byte,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        PrivacyPolicyDialogKt.PrivacyPolicyDialog(onFinish, onExit, composer, changed or 1)
    }
}
