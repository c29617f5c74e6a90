package unnamed

/** What the home cameras sync decided to do after comparing local and cloud. */
abstract class SyncAction
