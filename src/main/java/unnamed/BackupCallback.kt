package unnamed

/** The photo screen's rotation ends through this name (mode 0 marks the photo). */
typealias BackupCallback = PhotoDetailAction2
