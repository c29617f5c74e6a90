package unnamed

import java.util.concurrent.atomic.AtomicInteger
import java.util.function.IntUnaryOperator

/** How many photo info sheets are open: the photo screen's 信息 counts one in, the sheet's close (ModelStateRefresher 20) one out. */
object SheetCounter {
    @JvmField val count = AtomicInteger()
}

/** The same count, under the name that the sheet's close uses. */
object PhotoEditTracker {
    val state: AtomicInteger get() = SheetCounter.count
}

/** Counts one sheet out, never below none. */
class PhotoEditTrackerUpdate : IntUnaryOperator {
    override fun applyAsInt(operand: Int): Int = (operand - 1).coerceAtLeast(0)
}
