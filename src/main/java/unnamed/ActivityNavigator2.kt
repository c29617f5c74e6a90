package unnamed

/** ActionTask kind 27 opens a content Uri through the sync engine for an upload body. */
typealias ActivityNavigator2 = ActionTask
