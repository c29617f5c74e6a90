package unnamed

import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Pauses between upload retries, and the plain-weight text of a styled row. */
object DelayHelper {
    suspend fun pause(ms: Long) = kotlinx.coroutines.delay(ms)

    /** [pause] for a caller that drives its own continuation; returns COROUTINE_SUSPENDED while waiting. */
    @JvmStatic
    fun delay(ms: Long, completion: Continuation<Unit>): Any? =
        suspend { kotlinx.coroutines.delay(ms) }.startCoroutineUninterceptedOrReturn(completion)

    @JvmStatic
    fun setRegularText(styler: TextTypefaceHelper, textView: TextView, text: String) =
        styler.setStyledText(textView, text, FontWeight2.Regular)
}
