package unnamed

/** What the film model favourites sync decided to do with the local change. */
abstract class PushAction
