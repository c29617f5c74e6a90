/*
 * A Hilt service component builder that ignores the service passed in and returns a new
 * HiltComponents on each build call.
 */
package unnamed

import android.app.Service
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder

/** Builds the (binding-free) service component. */
class ServiceCBuilder : ServiceComponentBuilder {
    override fun service(service: Service): ServiceComponentBuilder = this

    override fun build(): ServiceComponent = HiltComponents()
}
