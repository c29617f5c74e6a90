package unnamed

import android.view.Window

/** Sets the system bars' icon appearance on API 30 to 34. */
class ApiR30InsetsController(window: Window, adapter: WindowInsetsAdapter) : LegacyInsetsController(window, adapter)
