/*
 * Lazily produces one object or action tied to a ComponentActivity, picked by a kind byte, and is
 * invoked as a no-argument function. Kind 1 hands DrawState a kind-0 instance, whose invocation
 * calls reportFullyDrawn.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

internal class ActivityInitializer(private val activity: ComponentActivity, private val kind: Byte) : () -> Any {
    override fun invoke(): Any =
        when (kind.toInt()) {
            0 -> activity.reportFullyDrawn()
            1 -> DrawState(activity.fullyDrawnExecutor, ActivityInitializer(activity, 0))
            2 -> {
                val defaultRouteHolder = DefaultRouteHolder()
                activity.onBackPressedDispatcher.b.b(defaultRouteHolder)
                defaultRouteHolder
            }
            // The extras are null when the activity has no intent.
            3 -> ActivityStateFactory(activity.application, activity, activity.intent?.extras)
            else -> {
                val dispatcher = DeferredDispatcher(OwnerRunnable(activity, 0))
                // Below API 33 the dispatcher is returned without any lifecycle observer attached.
                if (Build.VERSION.SDK_INT >= 33) {
                    // The lifecycle observer has to be registered on the main thread
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post(UuidRunnable(activity, dispatcher, 2))
                    } else {
                        activity.lifecycleRegistry.addObserver(DispatcherLifecycleObserver(dispatcher, activity, 0))
                    }
                }
                dispatcher
            }
        }
}
