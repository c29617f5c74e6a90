package unnamed

/** Where a thumbnail comes from: a local file, a remote address or a cloud-drive file id. */
abstract class ImageSource2
