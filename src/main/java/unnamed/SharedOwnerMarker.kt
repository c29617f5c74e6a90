package unnamed

/** A marker object compared by identity: the owner of a lock held shared. */
class SharedOwnerMarker {
    override fun toString(): String = "SHARED_OWNER"
}
