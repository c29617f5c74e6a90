package unnamed

import android.content.Context

/** Thumbnails of the user's own cameras kept on this device. */
class LocalCameraThumbnailStore(val context: Context)
