package unnamed

import android.view.View

/** The view whose window's system bars an insets controller drives. */
class WindowInsetsAdapter(val view: View)
