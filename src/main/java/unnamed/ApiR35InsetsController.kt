package unnamed

import android.view.Window

/** Sets the system bars' icon appearance on API 35 and later. */
class ApiR35InsetsController(window: Window, adapter: WindowInsetsAdapter) : LegacyInsetsController(window, adapter)
