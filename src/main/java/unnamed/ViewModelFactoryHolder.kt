package unnamed

import androidx.lifecycle.ViewModelProvider

/** Builds view models that take no constructor arguments. */
object ViewModelFactoryHolder {
    @JvmField
    val factory: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
}
