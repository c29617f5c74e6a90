package unnamed

import dagger.internal.DoubleCheck
import dagger.internal.Provider

/** Scoped providers of the singleton component: each id's binding is built once. */
object ComponentProviders {
    @JvmStatic
    fun <T> create(component: ApplicationComponentImpl, id: Int): Provider<T> = DoubleCheck.provider(SwitchingProvider<T>(component, id))
}
