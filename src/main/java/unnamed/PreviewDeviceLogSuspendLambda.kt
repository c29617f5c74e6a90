/*
 * Coroutine body that logs one info line under the tag ContactSheetIndex about the device and the
 * preview layout. The line covers whether the build looks like an emulator, the display density
 * and dpi, the screen width in dp, the preview and strip widths in whole pixels, and the isPro and
 * securePreview flags. create copies the captured values into a new instance and invoke runs it at
 * once. It never suspends and always returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.compose.ui.unit.Density
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlin.text.StringsKt

internal class PreviewDeviceLogSuspendLambda(
    @JvmField val density: Density,
    @JvmField val context: Context,
    @JvmField val configuration: Configuration,
    @JvmField val previewWidth: Float,
    @JvmField val stripWidth: Float,
    @JvmField val isPro: Boolean,
    @JvmField val securePreview: Boolean,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    override fun create(any: Any?, cont: Continuation<*>): PreviewDeviceLogSuspendLambda {
        return PreviewDeviceLogSuspendLambda(density, context, configuration, previewWidth, stripWidth, isPro, securePreview, cont as Continuation<Any?>)
    }

    override fun invoke(any1: Any?, any2: Any?): Any? {
        return (create(any1, any2 as Continuation<*>) as PreviewDeviceLogSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(any: Result<Any?>): Any? {
        val fingerprint = Build.FINGERPRINT
        // emulator is true as soon as any of the four StringsKt.o checks on fingerprint, hardware
        // or model succeeds; the checks after it are skipped.
        val emulator = StringsKt.o(fingerprint, "generic") ||
                StringsKt.o(Build.HARDWARE, "goldfish") ||
                StringsKt.o(Build.HARDWARE, "ranchu") ||
                StringsKt.o(Build.MODEL, "sdk_gphone")
        val d = density.density
        val dpi = context.getResources().getDisplayMetrics().densityDpi
        val screenWidthDp = configuration.screenWidthDp
        val screenWidthOverlayHeight = previewWidth
        val f = stripWidth
        val sb = StringBuilder("previewDevice emulator=")
        sb.append(emulator)
        sb.append(" density=")
        sb.append(d)
        sb.append(" dpi=")
        TextAppender.append(sb, dpi, " screen=", screenWidthDp, "dp/")
        // toInt truncates the float widths toward zero, so a width of 1079.9 is logged as 1079.
        TextAppender.append(sb, screenWidthOverlayHeight.toInt(), "px stripWidthPx=", f.toInt(), " isPro=")
        val value = sb.append(isPro).append(" securePreview=").append(securePreview).toString()
        Log.i("ContactSheetIndex", value)
        return Unit
    }
}
