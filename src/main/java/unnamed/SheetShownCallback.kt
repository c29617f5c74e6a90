package unnamed

import android.os.SystemClock

/** Logs how long a gallery sheet took from the tap to its first layout. */
class SheetShownCallback(val kind: Byte, val startedAt: Long, val view: MediaStoreGalleryView) : Runnable {
    override fun run() {
        MediaStoreGalleryView.logPerf("albumSheet shown took=${SystemClock.elapsedRealtime() - startedAt}ms")
    }
}
