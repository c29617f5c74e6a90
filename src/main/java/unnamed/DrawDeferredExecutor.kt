/*
 * Holds a task until the activity's decor view next draws, acting as an Executor whose work runs
 * from its own draw listener. execute stores the task and forces a redraw, and onDraw takes the
 * task and runs it once. The listener detaches itself through a posted run when the draw state
 * reports finished, or when no task is waiting after the deadline. attach must register the
 * listener first; until then execute posts a DispatchRunnable2 on the next animation frame
 * instead.
 */
package unnamed

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import java.util.concurrent.Executor

class DrawDeferredExecutor(val activity: ComponentActivity) : ViewTreeObserver.OnDrawListener, Runnable, Executor {
    // Stop waiting for a draw ten seconds after creation.
    val deadline: Long = SystemClock.uptimeMillis() + 10000
    var pendingTask: Runnable? = null
    var listening: Boolean = false

    fun attach(view: View) {
        if (!listening) {
            listening = true
            view.getViewTreeObserver().addOnDrawListener(this)
        }
    }

    override fun execute(task: Runnable) {
        // Only the latest task is kept, so a second execute before a draw replaces the first.
        synchronized(this) {
            pendingTask = task
        }
        val decor = activity.getWindow().getDecorView()
        if (listening) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decor.invalidate()
            } else {
                decor.postInvalidate()
            }
        } else {
            decor.postOnAnimation(DispatchRunnable2(7, this))
        }
    }

    override fun onDraw() {
        val runnable: Runnable?
        synchronized(this) {
            runnable = pendingTask
            pendingTask = null
        }
        if (runnable != null) {
            runnable.run()
            val ext = activity.drawStateLazy.value as DrawState
            val pending: Boolean
            synchronized(ext.lock) {
                pending = ext.finished
            }
            if (pending) {
                listening = false
                // ViewTreeObserver does not allow removing an OnDrawListener from inside onDraw,
                // so run is posted to remove it later.
                activity.getWindow().getDecorView().post(this)
            }
            return
        }
        // With no task pending, a draw after the ten-second deadline also detaches the listener.
        if (SystemClock.uptimeMillis() > deadline) {
            listening = false
            activity.getWindow().getDecorView().post(this)
        }
    }

    override fun run() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this)
    }
}
