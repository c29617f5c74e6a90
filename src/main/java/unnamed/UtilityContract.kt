package unnamed

/** Marker of the helper bag [AlertDialogs]. */
interface UtilityContract
