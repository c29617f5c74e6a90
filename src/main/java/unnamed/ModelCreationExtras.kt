/*
 * Holds an empty CreationExtras for view model factories that need no extras.
 */
package unnamed

import androidx.lifecycle.viewmodel.CreationExtras

object ModelCreationExtras {
    @JvmField
    val DEFAULT: CreationExtras = CreationExtras.Empty
}
