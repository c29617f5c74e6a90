package unnamed

/** The thumbnail source base under the name [LocalFileSource] uses. */
typealias ImageSource = ImageSource2
