package unnamed

/** The stage of a loading step; [START] until it has begun. */
enum class Stage {
    START,
}
