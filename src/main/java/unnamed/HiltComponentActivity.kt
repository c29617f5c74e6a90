package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Hilt wiring for the screens that [HiltNativeActivity] does not serve: [injectorVariant] picks
 * their branch of [ActivityInjector], which runs once the context is available.
 */
abstract class HiltComponentActivity(injectorVariant: Byte) : FragmentActivity(), GeneratedComponentManagerHolder {
    /** The run-once flag of [ActivityInjector]. */
    @JvmField
    var injected: Boolean = false

    private val activityComponentManager by lazy { ActivityComponentManager(this) }

    init {
        addOnContextAvailableListener(ActivityInjector(this, injectorVariant))
    }

    override fun componentManager(): GeneratedComponentManager<*> = activityComponentManager

    override fun generatedComponent(): Any = activityComponentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
