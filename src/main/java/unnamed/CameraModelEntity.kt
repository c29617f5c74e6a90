package unnamed

/** A camera model as the create-roll sections list it. */
typealias CameraModelEntity = com.selrotec.data.model.CameraModelDto
