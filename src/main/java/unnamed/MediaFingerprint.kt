package unnamed

/** What the header bytes of a media file say it is (format, MIME type, extension). */
typealias MediaFingerprint = Detection
