// Stand-in for the blur library's target container (the layout whose content a BlurView blurs);
// the library is not served here. It is a plain FrameLayout.
package unnamed

import android.content.Context
import android.widget.FrameLayout

class BlurContainer(context: Context) : FrameLayout(context)
