package unnamed

/** The promotion banner at the top of the film list. */
object SearchBannerItem : ErrorDisplayState()
