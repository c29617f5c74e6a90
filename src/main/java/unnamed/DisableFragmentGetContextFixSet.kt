package unnamed

/** No binding disables Hilt's fragment getContext fix, so the set is empty. */
object DisableFragmentGetContextFixSet : Set<Boolean> by emptySet()
