/*
 * Runs the boot reveal once a preview bitmap exists and the reveal has not yet started, first
 * waiting out any remaining minimum boot and placeholder time. It then sets loadingVisible, plays
 * a sound, snaps the three animatables to their start values and calls onRevealDone. The shell
 * scale and shell alpha fades are launched on the given scope, while the chrome fade to 1 runs in
 * this coroutine, so the call returns only after those 460 ms.
 */
package unnamed

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.selrotec.R

import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun BootRevealCoroutine(bootStart: Long, viewModel: FilmRollViewModel, shellScale: Animatable<Float, *>, shellAlpha: Animatable<Float, *>, chromeAlpha: Animatable<Float, *>, onRevealDone: () -> Unit, previewBitmap: MutableState<Bitmap?>, loadingVisible: MutableState<Boolean>, loadingStart: MutableLongState, scope: CoroutineScope) {
    // Without a preview there is nothing to reveal.
    if (previewBitmap.value == null) return
    // A true value means a reveal has already begun, so a repeat call does nothing.
    if (loadingVisible.value) return
    val now = SystemClock.elapsedRealtime()
    // An unset bootStart (0 or less) counts as 1000 ms elapsed, so the boot wait becomes 0.
    val elapsed = if (bootStart > 0L) now - bootStart else 1000L
    // An unset loading start counts as 0 ms elapsed, so the full 550 ms placeholder wait applies.
    val loadingElapsed = if (loadingStart.longValue > 0L) now - loadingStart.longValue else 0L
    // Wait until at least 1000 ms since boot and 550 ms since loading started have passed
    val waitForBoot = (1000L - elapsed).coerceAtLeast(0L)
    val waitForPlaceholder = (550L - loadingElapsed).coerceAtLeast(0L)
    // Example: 700 ms since boot and 400 ms since loading gives waits of 300 and 150, so the delay
    // is 300 ms.
    val waitDuration = max(waitForBoot, waitForPlaceholder)
    if (waitDuration > 0) delay(waitDuration)
    // This is set only after the delay, which makes the guard above reject later calls.
    loadingVisible.value = true
    val revealNow = SystemClock.elapsedRealtime()
    val revealBootElapsed = if (bootStart > 0L) revealNow - bootStart else 1000L
    val revealLoadingElapsed = if (loadingStart.longValue > 0L) revealNow - loadingStart.longValue else 550L
    Log.i("ContactSheetIndex", "bootReveal bootElapsed=$revealBootElapsed loadingVisible=$revealLoadingElapsed waited=$waitDuration")
    CloudSyncState.playRawSound(R.raw.light_on, viewModel.soundContext)
    shellScale.snapTo(0.94f)
    shellAlpha.snapTo(1.0f)
    chromeAlpha.snapTo(0.0f)
    onRevealDone()
    Log.i("ContactSheetIndex", "chromeReveal phase=shell_lift previewAlpha=${chromeAlpha.value} chromeAlpha=${chromeAlpha.value}")
    // Both fades run concurrently with the chrome fade below, not one after the other.
    CoroutineBuilders.async(scope, null, null, FadeAnimationCoroutine(shellScale, null, 0), 3)
    CoroutineBuilders.async(scope, null, null, FadeAnimationCoroutine(shellAlpha, null, 1), 3)
    chromeAlpha.animateTo(1.0f, tween(460))
    Log.i("ContactSheetIndex", "chromeReveal phase=reveal_done previewAlpha=${chromeAlpha.value} chromeAlpha=${chromeAlpha.value}")
}
