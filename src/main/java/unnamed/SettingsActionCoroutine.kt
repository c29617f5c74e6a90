/*
 * Runs one of three settings-screen actions chosen by actionCode, against the
 * NativeSettingsActivity it holds. Code 0 restores a purchase and reports the result by toast.
 * Code 1 logs out. Any other code polls migration preferences until they report completion.
 * Restoring and polling suspend, so run must be called from a coroutine; invoking the object as a
 * suspend lambda simply delegates to run.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SettingsActionCoroutine(
    private val actionCode: Byte,
    private val containerView: NativeSettingsActivity,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The continuation argument is accepted but dropped; only the activity and code are kept.
     */
    constructor(containerView: NativeSettingsActivity, continuation: Any?, actionCode: Byte) : this(actionCode, containerView)

    /**
     * The supplied scope is not used; all work happens inside run.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        when (actionCode.toInt()) {
            0 -> {
                try {
                    val status = containerView.commerceManager.restorePurchase()
                    when {
                        status.isPro -> {
                            Toast.makeText(
                                containerView,
                                containerView.getString(R.string.pro_restore_success_toast),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }

                        // Reached only when the status is not pro, so a failure message is shown
                        // together with the scheduled follow-up below.
                        status.error != null -> {
                            Toast.makeText(
                                containerView,
                                containerView.getString(R.string.pro_restore_failed_toast, status.error),
                                Toast.LENGTH_SHORT,
                            ).show()
                            // The same call with the same arguments is repeated in the catch
                            // block, so an error result and a thrown exception end the same way.
                            FilmRollViewModel.scheduleDownload(
                                containerView.getSettingsViewModel(),
                                containerView,
                                "pro 恢复",
                                12,
                            )
                        }

                        else -> {
                            Toast.makeText(
                                containerView,
                                containerView.getString(R.string.pro_restore_none_toast),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                } catch (ex: Exception) {
                    Toast.makeText(
                        containerView,
                        containerView.getString(R.string.pro_restore_failed_toast, ex.message),
                        Toast.LENGTH_SHORT,
                    ).show()
                    FilmRollViewModel.scheduleDownload(
                        containerView.getSettingsViewModel(),
                        containerView,
                        "pro 恢复",
                        12,
                    )
                } finally {
                    containerView.isProRestoreStarted = false
                    containerView.rebuildList()
                }
            }

            1 -> {
                containerView.userAuthManager.logout()
                Toast.makeText(
                    containerView,
                    containerView.getString(R.string.account_logged_out_toast),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            else -> {
                val prefs =
                    containerView.getSharedPreferences("reference_to_copy_migration", Context.MODE_PRIVATE)
                // Polls every 500 ms while in_progress stays true. If the flag is never cleared,
                // the loop only ends when the coroutine is cancelled, because delay throws on
                // cancellation. If the flag is already false, the completion callback runs at
                // once.
                while (prefs.getBoolean("in_progress", false)) {
                    delay(500)
                    containerView.refreshMigrationStatus()
                }
                containerView.onMigrationComplete()
            }
        }
    }
}
