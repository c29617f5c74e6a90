/*
 * An empty class that only declares several Hilt component interfaces and adds no members of its
 * own.
 */
package unnamed;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class HiltComponents implements ServiceComponent, GeneratedComponent, ViewComponent, ViewWithFragmentComponent {
}
