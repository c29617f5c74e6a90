package unnamed

/** A shown dialog, as the app's dialog builders create it. */
typealias AlertDialogHandle = androidx.appcompat.app.AlertDialog
