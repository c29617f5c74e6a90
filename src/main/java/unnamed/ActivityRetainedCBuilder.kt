/*
 * Hilt must pass a SavedStateHandleHolder before build, which combines it with the application
 * component into an ActivityRetainedCImpl.
 */
package unnamed

import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder

/** Builds the component that lives as long as an activity across configuration changes. */
class ActivityRetainedCBuilder(private val singletonComponent: ApplicationComponentImpl) : ActivityRetainedComponentBuilder {
    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    /**
     * Returns this builder so the calls chain.
     */
    override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder = apply { savedStateHandleHolder = holder }

    /**
     * Throws NullPointerException if savedStateHandleHolder was never called.
     */
    override fun build(): ActivityRetainedComponent = ActivityRetainedCImpl(singletonComponent, savedStateHandleHolder!!)
}
