/*
 * Gives Hilt's view-model factory the map of view-model providers, taken from the activity
 * component, through a component built on request. The saved-state handle and lifecycle handed to
 * the builder are dropped, so every built component returns the same providers.
 */
package unnamed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap
import javax.inject.Provider

/** Builds the per-view-model component that Hilt's view-model factory asks for the providers. */
class ViewModelCBuilder(private val activityComponent: ActivityComponentImpl) : ViewModelComponentBuilder {
    /**
     * Ignores the handle and returns this builder, so chained builder calls still work.
     */
    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = this

    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

    override fun build(): ViewModelComponent = object : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        // The activity component's providers, keyed by view-model class.
        override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = LazyClassKeyMap.of(activityComponent.viewModelProviders())

        // No assisted view models here, so this map is empty.
        override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
    }
}
