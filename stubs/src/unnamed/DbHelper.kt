// Stand-in for the device vendor's identifier database helper, which exists only on that vendor's
// phones; it holds the application context that the identifier queries would use.
package unnamed

import android.content.Context

class DbHelper {
    var context: Context? = null
}
