package unnamed

typealias SheetDialog = androidx.activity.ComponentDialog
