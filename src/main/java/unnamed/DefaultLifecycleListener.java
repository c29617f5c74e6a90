/*
 * A lifecycle observer whose six callbacks, one per lifecycle event, all default to doing nothing,
 * so an implementer overrides only the events it needs.
 */
package unnamed;

public interface DefaultLifecycleListener extends androidx.lifecycle.LifecycleObserver {
    default void onCreate(androidx.lifecycle.LifecycleOwner owner) {
    }

    default void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
    }

    default void onPause(androidx.lifecycle.LifecycleOwner owner) {
    }

    default void onResume(androidx.lifecycle.LifecycleOwner owner) {
    }

    default void onStart(androidx.lifecycle.LifecycleOwner owner) {
    }

    default void onStop(androidx.lifecycle.LifecycleOwner owner) {
    }
}
