package unnamed

/** The bottom-sheet form builder under the name the sheet helpers use. */
typealias DetailFormBuilder = SheetBuilder
