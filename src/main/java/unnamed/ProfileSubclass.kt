package unnamed

/** Marks the helper subclasses that stand for a profile. */
interface ProfileSubclass
