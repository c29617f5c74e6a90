package unnamed

/** The loading row at the end of the film list, which asks for the next page. */
object ProUpsellItem : ErrorDisplayState()
