/*
 * Keeps the application component and the saved-state holder for as long as an activity is
 * retained. It gives each new activity instance an ActivityComponentImpl that points back to it.
 */
package unnamed

import android.app.Activity
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent

/** The activity-retained component: hands out activity components and its retained lifecycle. */
class ActivityRetainedCImpl(
    @JvmField val singletonComponent: ApplicationComponentImpl,
    @JvmField val savedStateHandleHolder: SavedStateHandleHolder,
) : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    /**
     * One lifecycle per retained component, so every caller of getActivityRetainedLifecycle gets
     * the same instance.
     */
    private val lifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle

    /**
     * Each call yields a new builder. Its build makes a fresh ActivityComponentImpl from the
     * application component and this retained component.
     */
    override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
        private var activity: Activity? = null

        override fun activity(activity: Activity): ActivityComponentBuilder = apply { this.activity = activity }

        override fun build(): ActivityComponent = ActivityComponentImpl(singletonComponent, this@ActivityRetainedCImpl)
    }
}
