package unnamed

/** What a film intro screen reports back to its host. */
sealed class HomeItemSelection {
    /** A roll's status changed there (a roll was created or edited), so the home rolls reload. */
    object StatusUpdated : HomeItemSelection()
}
