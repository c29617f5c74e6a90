// Stand-in for the device vendor's identifier service worker (the OAID/VAID/AAID query thread),
// which exists only on that vendor's phones. It answers every query at once with no identifier.
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message

class WorkHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        synchronized(SharedUtils.lock) {
            SharedUtils.pendingId = null
            (SharedUtils.lock as Object).notifyAll()
        }
    }
}
