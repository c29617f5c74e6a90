package unnamed

/** The activity base of the screens; R8 merged the androidx activity chain into it. */
typealias BaseActivity = androidx.activity.ComponentActivity
